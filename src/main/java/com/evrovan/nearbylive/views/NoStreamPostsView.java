/*
 * Shows an empty-state panel for a stream list when its adapter has no items, and hides itself
 * otherwise. setup must supply the adapter before update is called, and each update checks the
 * count again. For the recent view of the world stream, the panel also holds a distance control
 * bound to the same adapter.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.StreamViews;
import com.evrovan.nearbylive.views.adapters.StreamListAdapter;

public class NoStreamPostsView extends FrameLayout {

    private StreamListAdapter adapter;
    private FrameLayout placeholder;

    public NoStreamPostsView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Every constructor calls this, so placeholder is set however the view is created.
        inflate(getContext(), R.layout.no_posts, this);
        placeholder = findViewById(R.id.placeholder);
    }


    public NoStreamPostsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoStreamPostsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NoStreamPostsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setup(StreamListAdapter adapter) {
        this.adapter = adapter;
    }

    public void update() {

        if (adapter.getItemCount() == 0) {
            setVisibility(VISIBLE);
            // Clearing first stops repeated updates from stacking one distance control per call.
            if (placeholder.getChildCount() > 0)
                placeholder.removeAllViews();

            // Any other stream type or view gets an empty placeholder.
            if (adapter.getStreamType() == StreamListAdapter.StreamType.WorldStream) {
                if (adapter.getStreamView() == StreamViews.Recent) {
                    DistanceControlView distanceControlView = new DistanceControlView(getContext());
                    distanceControlView.setup(adapter);
                    placeholder.addView(distanceControlView);
                }
            }
        } else {
            // GONE also gives up the view's layout space.
            setVisibility(GONE);
        }

    }

}
