/*
 * Shows an expanded bottom sheet with one password field and a save button. Saving passes the text
 * to Account.changePassword and closes the sheet, but only when the text has at least three
 * characters. Shorter input is ignored, and the sheet stays open with no message.
 */
package com.evrovan.nearbylive.views.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.models.Account;

public class ChangePasswordDialogFragment extends BottomSheetDialogFragment
{
    public static ChangePasswordDialogFragment newInstance()
    {
        return new ChangePasswordDialogFragment();
    }

    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        View view = View.inflate(getContext(), R.layout.change_password_dialog, null);
        dialog.setContentView(view);
        dialog.setTitle("Change Password");
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        if(mBehavior != null)
        {
            // Skipping the collapsed state and disabling hiding keep the sheet fully open while
            // the password is typed.
            mBehavior.setSkipCollapsed(true);
            mBehavior.setHideable(false);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        EditText newPassword = view.findViewById(R.id.newPassword);
        Button saveBtn = view.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener((v) -> {

            if(newPassword.getText().toString().length() >= 3) {
                Account.changePassword(newPassword.getText().toString());
                dismiss();
            }

        });

    }
}
