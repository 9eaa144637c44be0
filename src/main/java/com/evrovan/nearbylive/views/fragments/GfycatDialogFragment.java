package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.gfycat.picker.GfycatPickerFragment;
import com.evrovan.nearbylive.R;

public class GfycatDialogFragment  extends DialogFragment {
    private GfycatPickerFragment gfycatPickerFragment;
    public GfycatDialogFragment(){}

    /**
     * The picker is kept in a field, not in arguments, so an instance recreated by the system has
     * none.
     */
    public static GfycatDialogFragment newInstance(GfycatPickerFragment fragment) {
        GfycatDialogFragment frag = new GfycatDialogFragment();
        frag.gfycatPickerFragment = fragment ;
        return frag;
    }

    // Fires whenever the fragment needs to be drawn.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An instance recreated by the system has no picker to show, so it closes.
        if (gfycatPickerFragment == null) {
            dismiss();
            return;
        }

        try {
            // The picker is added as a child fragment on the back stack. Any failure here, such as
            // a null dialog, is printed and the dialog stays open without it.
            getChildFragmentManager().beginTransaction().add(R.id.fragment, gfycatPickerFragment).addToBackStack("gfycat").commit();
            getDialog().setTitle("Gfycat Browser");
            // Keeps the soft keyboard hidden when the dialog opens.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
