/*
 * Compound view that holds a four-step distance slider, a search button and a new-message field.
 * The constructor's init only finds the child views, so setup must run before the view is used.
 * setup sets the slider to the stored maximum distance, attaches the listeners and ties them to
 * the stream list adapter. Moving the slider saves the matching distance to Settings and calls
 * getPosts on the adapter.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.utils.Settings;
import com.evrovan.nearbylive.views.activities.StreamSearchActivity;
import com.evrovan.nearbylive.views.adapters.StreamListAdapter;

public class DistanceControlView extends FrameLayout {

    private AppCompatSeekBar distance;
    private TextView new_messaage_view;
    private ImageButton searchBtn;
    private StreamListAdapter adapter;
    /**
     * Set while setup moves the slider itself, so the change listener does not save that position
     * or call getPosts.
     */
    private boolean binding = false;
    /**
     * Records that the slider listener is attached, so repeated setup calls add it only once.
     */
    private boolean bound = false;

    public DistanceControlView(Context context) {
        super(context);

        init();
    }

    public void setup(StreamListAdapter adapter) {
        this.adapter = adapter;

        binding = true;

        // Maps the stored distance to a slider step: 25 gives 0, 250 gives 1, 2500 gives 2.
        switch(Settings.getCurrent().getStreamMaxDistanceSetting()) {
            case 25:
                distance.setProgress(0);
                break;
            case 250:
                distance.setProgress(1);
                break;
            case 2500:
                distance.setProgress(2);
                break;
            // Any other stored value, such as 15000 or 5000, shows as the last step and stays
            // stored unchanged until the slider moves.
            default:
                distance.setProgress(3);
                break;
        }

        binding = false;

        // On the first setup the listener is not yet attached when setProgress runs above. On
        // later calls it is attached, and the binding flag is what keeps those calls from being
        // treated as user changes.
        if(!bound) {
            distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(!binding) {
                        switch (progress) {
                            case 0:
                                Settings.getCurrent().setStreamMaxDistanceSetting(25);
                                break;
                            case 1:
                                Settings.getCurrent().setStreamMaxDistanceSetting(250);
                                break;
                            case 2:
                                Settings.getCurrent().setStreamMaxDistanceSetting(2500);
                                break;
                            // Step 3 and any progress other than 0 to 2 save 15000. For example,
                            // dragging from step 2 to step 3 changes the setting from 2500 to
                            // 15000.
                            default:
                                Settings.getCurrent().setStreamMaxDistanceSetting(15000);
                                break;
                        }
                        // Runs for every change made outside setup, whether fromUser is true or
                        // not.
                        adapter.getPosts();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            bound = true;
        }

        // Unlike the slider listener, the click listeners are set again on each setup call and
        // replace the earlier ones.
        searchBtn.setOnClickListener((v) -> {
            Intent i = new Intent(getContext(), StreamSearchActivity.class);
            i.putExtra("keyword", " ");
            getContext().startActivity(i);
        });

        new_messaage_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.showNewPostDialog(new_messaage_view); //show input messaage dialog
            }
        });

    }

    /**
     * Called once from the constructor. The ids must exist in distance_view, or the fields stay
     * null.
     */
    private void init() {
        inflate(getContext(), R.layout.distance_view, this);

        distance = findViewById(R.id.distanceBar);
        searchBtn = findViewById(R.id.search);
        new_messaage_view = findViewById(R.id.new_message_text);

    }

}
