/*
 * Decides when to offer a rate-the-app prompt and shows that prompt as a bottom sheet.
 * ShouldShowDialog counts launches in Settings, and newInstance marks the prompt as shown. The
 * sheet's buttons either open the store listing or close the sheet.
 */
package com.evrovan.nearbylive.views.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.utils.Settings;

public class RateAppDialogFragment extends BottomSheetDialogFragment {
    /**
     * Each call while the prompt is still unshown adds one to the stored launch count. With a
     * stored count of 3, the call saves 4 and returns true. Once the shown flag is set, counting
     * stops and the result is false.
     */
    public static boolean ShouldShowDialog() {
        if (!Settings.getCurrent().getHasShownRateDialog()) {
            int launchCount = Settings.getCurrent().getLaunchCount() + 1;
            Settings.getCurrent().setLaunchCount(launchCount);
            if (launchCount > 3) {
                return true;
            }
        }
        return false;
    }

    public static RateAppDialogFragment newInstance() {
        RateAppDialogFragment fragment = new RateAppDialogFragment();
        // The prompt is marked as shown when it is created, not when it is displayed, so
        // ShouldShowDialog returns false from then on.
        Settings.getCurrent().setHasShownRateDialog(true);
        return fragment;
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        //get the Contents view
        View contentView = View.inflate(getContext(), R.layout.activity_review_app, null);


        //Set the Contents view to the Dialog
        dialog.setContentView(contentView);
        dialog.setTitle("Rate App");

        Button yesButton = contentView.findViewById(R.id.rateApp);
        yesButton.setOnClickListener(v -> launchMarket());

        Button noButton = contentView.findViewById(R.id.no);
        noButton.setOnClickListener(v -> {
            // Exceptions from dismiss are ignored rather than crashing the click.
            try {
                dismiss();
            } catch (Exception ex) {
            }
        });
    }

    private void launchMarket() {
        // Builds a market URI from this app's package name.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // If no app handles the market URI, the exception is ignored and the sheet is still
        // dismissed below.
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
        }
        try {
            dismiss();
        } catch (Exception ex) {
        }
    }
}
