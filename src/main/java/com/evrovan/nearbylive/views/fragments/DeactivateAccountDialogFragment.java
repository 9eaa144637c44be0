/*
 * Shows a bottom sheet with one button that asks the server to deactivate the current account
 * through Account.deactivate. On success the session is logged out through Session.processLogout.
 * On error a toast appears if the fragment still has a context. The sheet opens fully expanded and
 * cannot be hidden by dragging.
 */
package com.evrovan.nearbylive.views.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Account;

public class DeactivateAccountDialogFragment extends BottomSheetDialogFragment {
    public static DeactivateAccountDialogFragment newInstance(){
        return new DeactivateAccountDialogFragment();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.deactivate_account_dialog, null);
        dialog.setContentView(contentView);

        dialog.setTitle("Deactivate Account");

        // The behavior is taken from the parent that setContentView placed the content in.
        // Skipping the collapsed state and turning off hiding keeps the sheet fully expanded, so a
        // swipe down cannot dismiss it.
        BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setSkipCollapsed(true);
            mBottomSheetBehavior.setHideable(false);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        Button saveBtn = contentView.findViewById(R.id.saveBtn);
        // A successful deactivation logs the session out. On error a message shows and the sheet
        // stays open.
        saveBtn.setOnClickListener(view -> Account.deactivate(new DataCallback<Void>() {
            @Override
            public void onData(Void data) {
                Session.processLogout();
            }

            @Override
            public void onError() {
                // The context is null if the fragment was detached before the callback arrived;
                // then no toast is shown.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Unable to deactivate the account.", Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
