/*
 * Shows a swipeable stack of profile cards in a SwipePlaceHolderView, filled from
 * People.getMatches with the filters held in a PeopleSettings for the Match view. New profiles are
 * requested only when the stack is empty: on view creation, after the last card is swiped away, on
 * a global refresh, and on return from the search settings screen. Each MatchCardView reports back
 * through the Callback interface; onMatch keeps the matched profile id and image and shows an
 * overlay whose chat button opens a conversation using them.
 */
package com.evrovan.nearbylive.views.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.PeopleSettings;
import com.evrovan.nearbylive.data.PeopleViews;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.views.MatchCardView;
import com.evrovan.nearbylive.views.activities.BaseActivity;
import com.evrovan.nearbylive.views.activities.PeopleSearchSettingsActivity;
import com.evrovan.nearbylive.views.activities.ViewConversationActivity;

import java.util.List;

public class MatchFragment extends GlobalRefreshFragment implements MatchCardView.Callback {

    /**
     * Filter values read by loadProfiles; created in onCreateView and rebuilt in onResume after
     * the settings screen was opened.
     */
    private PeopleSettings _settings;

    @Override
    protected void onRefreshRequested() {
        try {
            // Cards are removed first because loadProfiles skips fetching while any card remains;
            // exceptions are swallowed, so a refresh before the view exists does nothing.
            if (mSwipeView != null) {
                mSwipeView.removeAllViews();
            }
            loadProfiles();
        }
        catch (Exception ex) {

        }
    }

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private SwipePlaceHolderView mSwipeView;
    private RelativeLayout matchView;
    private List<ProfileEntity> people;

    private String matchProfileId, matchProfilePhoto;
    /**
     * Set when the filter screen is launched so the next onResume reloads; cleared there so later
     * resumes leave the stack alone.
     */
    private boolean isChangingSettings = false;
    int countDownToAdShow = 3;

    public static MatchFragment newInstance() {
        return new MatchFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.filter:

                isChangingSettings = true;

                Intent i = new Intent(getActivity(), PeopleSearchSettingsActivity.class);
                i.putExtra("CURRENT_VIEW", PeopleViews.Match.name());
                startActivity(i);

                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a resume that follows opening the filter screen rebuilds the settings and clears
        // the stack, since loadProfiles would otherwise see existing cards and fetch nothing.
        if (isChangingSettings) {
            isChangingSettings = false;
            _settings = new PeopleSettings(PeopleViews.Match);

            if (mSwipeView != null) {
                mSwipeView.removeAllViews();
            }
            loadProfiles();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu, which adds the menu_people items including the filter entry
        // handled above.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_people, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_match, container, false);

        mSwipeView = rootView.findViewById(R.id.swipeView);
        matchView = rootView.findViewById(R.id.matchView);
        Button closeButton = rootView.findViewById(R.id.closeBtn);
        Button chatButton = rootView.findViewById(R.id.chatBtn);

        // Closing only hides the overlay; the stored match id and photo stay until the next match
        // replaces them.
        closeButton.setOnClickListener((View v) -> {
            matchView.setVisibility(View.GONE);
        });

        chatButton.setOnClickListener((View v) -> {
            matchView.setVisibility(View.GONE);
            Intent i = new Intent(getActivity(), ViewConversationActivity.class);
            i.putExtra("profileId", matchProfileId);
            i.putExtra("imageId", matchProfilePhoto);
            startActivity(i);
        });


        // Cards take the full screen width and the screen height minus 225 dp; at density 2.0 that
        // is 450 px, so a 1920 px tall screen gives 1470 px cards, with up to three stacked at
        // once.
        mSwipeView.getBuilder()
                .setSwipeType(2)
                .setDisplayViewCount(3)
                .setIsUndoEnabled(false)
                .setWidthSwipeDistFactor(4)
                .setSwipeDecor(new SwipeDecor()
                        .setViewWidth(getDeviceWidth())
                        .setViewHeight(getDeviceHeight() - dpToPx(225))
                        .setSwipeInMsgGravity(Gravity.LEFT)
                        .setSwipeOutMsgGravity(Gravity.RIGHT)
                        .setSwipeDistToDisplayMsg(100)
                        .setSwipeAnimFactor(0.75f)
                        .setSwipeRotationAngle(10)
                        .setViewGravity(Gravity.TOP)
                        .setPaddingTop(42)
                        .setSwipeAnimTime(200)
                        .setRelativeScale(0.001f)
                        .setSwipeInMsgLayoutId(R.layout.match_swipe_in)
                        .setSwipeOutMsgLayoutId(R.layout.match_swipe_out));

        // Fetch more profiles once the last card has been swiped away
        mSwipeView.addItemRemoveListener((int count) -> {

            if (mSwipeView.getAllResolvers().size() == 0) {
                loadProfiles();
            }
        });

        // Settings must exist before the first loadProfiles call, which reads every filter getter
        // from it.
        _settings = new PeopleSettings(PeopleViews.Match);
        loadProfiles();

        ((BaseActivity)getActivity()).SetCurrentScreen("People - Match", null);

        // Expands the app bar so the top of the cards is not hidden under a collapsed toolbar.
        AppBarLayout appBarLayout = getAppBarLayout();
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }

        return rootView;
    }

    /**
     * Raw pixel dimensions of the display, used to size the cards.
     */
    protected int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    protected int getDeviceHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Truncates rather than rounds: 225 dp at density 2.625 gives 590.625, stored as 590. The
     * float overload rounds and reads the system display metrics instead of this fragment's
     * resources.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * (displayMetrics.density));
    }

    public int dpToPx(float p){
        return Math.round(p * Resources.getSystem().getDisplayMetrics().density);
    }

    private void loadProfiles() {
        // Fetches only when no cards are left, so callers wanting fresh results must remove
        // existing views first. The fragment is captured in frag because inside the anonymous
        // callback this would refer to the callback.
        if (mSwipeView.getAllResolvers().size() == 0) {
            MatchFragment frag = this;

            People.getMatches(new DataCallback<ProfileEntity[]>() {
                @Override
                public void onData(ProfileEntity[] profiles) {
                    // One card is appended per returned profile, in the order the array gives
                    // them.
                    for (ProfileEntity profile : profiles) {
                        mSwipeView.addView(new MatchCardView(getContext(), profile, frag));
                    }
                }

                @Override
                public void onError() {
                    // On failure the stack is left as it was and no retry is scheduled.
                    Log.e("MATCHES", "Unable to load matches.");
                }
            }, _settings.getGenderPreferenceId(), _settings.getMinAge(), _settings.getMaxAge(), _settings.isOnlyWithPhotos(), _settings.isOnlyWithName(), _settings.getName(), _settings.getLastConnected());
        }
    }

    @Override
    public void onCardShown() {
    }

    @Override
    public void onMatch(String profileId, String imagePath) {
        // Stored before the overlay check, so the chat button opens the most recent match even if
        // the overlay was already visible.
        matchProfileId = profileId;
        matchProfilePhoto = imagePath;

        if (matchView != null) {
            Bundle params = new Bundle();
            params.putString("action", "matched");
            // Logging errors are swallowed so a failed analytics call still lets the overlay
            // appear.
            try {
                ((BaseActivity) getActivity()).LogEvent("swipe", params);
            } catch (Exception e) {

            }

            matchView.setVisibility(View.VISIBLE);
        }
    }
}
