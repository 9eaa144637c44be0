/*
 * A bottom sheet greets a signed-in user, offers a video link, and lets them pick distance and
 * gender message privacy from two spinners. ShouldShowDialog gates it: a session with a profile
 * must exist, and the stored welcome-shown flag must be unset. newInstance sets that flag
 * immediately, so once an instance has been created, ShouldShowDialog returns false. Each spinner
 * choice is written straight into the current session's profile through a string array aligned
 * with the spinner positions. setupDialog preselects both spinners from the profile's one-based
 * numeric values.
 */
package com.evrovan.nearbylive.views.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.utils.Settings;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;

public class WelcomeDialogFragment extends BottomSheetDialogFragment {

    private NavigationDrawersBaseActivity navigationDrawersBaseActivity;

    /**
     * Checks the session before the profile, so getCurrent() is only dereferenced when a session
     * exists; either being absent returns false.
     */
    public static boolean ShouldShowDialog()
    {
        if (!Session.getHasSession())
        {
            return false;
        }

        if (Session.getCurrent().profile == null)
        {
            return false;
        }

        return !Settings.getCurrent().getHasShownWelcomeDialog();
    }

    public static WelcomeDialogFragment newInstance(NavigationDrawersBaseActivity navigationDrawersBaseActivity) {
        WelcomeDialogFragment fragment = new WelcomeDialogFragment();
        fragment.navigationDrawersBaseActivity = navigationDrawersBaseActivity;

        // The flag is set when the fragment is built, not when it is shown or dismissed, so
        // creating the instance alone stops ShouldShowDialog from returning true again.
        Settings.getCurrent().setHasShownWelcomeDialog(true);

        return fragment;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with a null parent because the view is set directly as the dialog's content.
        View contentView = View.inflate(getContext(), R.layout.fragment_welcome_dialog, null);
        dialog.setContentView(contentView);

        dialog.setTitle("Welcome to Nearby");

        Button done = contentView.findViewById(R.id.done);
        // Done only dismisses; the spinner choices have already been written to the profile as
        // they changed.
        done.setOnClickListener(v -> dismiss());

        Button videoButton = contentView.findViewById(R.id.watchVideo);
        videoButton.setOnClickListener(v -> {

            // Opens a fixed video link in whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=bn7D_8Xm_0Y"));
            startActivity(intent);
        });

        Spinner distancePrivacy = contentView.findViewById(R.id.distancePrivacy);
        distancePrivacy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // on change event fired when first showing dialog.
                if (Session.getHasSession() && Session.getCurrent().profile != null)
                {
                    // The privacy array must list its entries in the same order as the spinner
                    // items, because position indexes it directly; for example, position 2 sends
                    // the third entry to setMessagePrivacy.
                    String[] privacySettings = getResources().getStringArray(R.array.privacy);
                    Session.getCurrent().profile.setMessagePrivacy(privacySettings[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Spinner genderPrivacy = contentView.findViewById(R.id.genderPrivacy);
        genderPrivacy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                if (Session.getHasSession() && Session.getCurrent().profile != null)
                {
                    // Uses the same position-to-entry mapping as the distance spinner, but with
                    // the gender_privacy array.
                    String[] privacySettings = getResources().getStringArray(R.array.gender_privacy);
                    Session.getCurrent().profile.setGenderMessagePrivacy(privacySettings[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Starts from the account's current choices, so the first selection event sends them back
        // unchanged instead of resetting them to the first entries.
        if (Session.getHasSession() && Session.getCurrent().profile != null) {
            // The stored values are one-based, so a stored value of 1 selects spinner position 0.
            distancePrivacy.setSelection(Session.getCurrent().profile.messagePrivacy - 1);
            genderPrivacy.setSelection(Session.getCurrent().profile.genderPrivacy - 1);
        }
    }
}
