/*
 * Shows an editable list of additional profile fields, filled by an
 * AdditionalProfileFieldEditorAdapter. A new adapter is created each time the view is created.
 * Refresh, required by RefreshableFragment, is empty, so the list only changes when the view is
 * rebuilt.
 */
package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.adapters.AdditionalProfileFieldEditorAdapter;

public class EditProfileAdditionalFieldsFragment extends BaseFragment implements RefreshableFragment{
    public static EditProfileAdditionalFieldsFragment newInstance(){
        return new EditProfileAdditionalFieldsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile_additional_fields, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView fieldsList = view.findViewById(R.id.additionalFieldsList);
        // Lets the list take part in nested scrolling with its scrolling parent.
        ViewCompat.setNestedScrollingEnabled(fieldsList, true);

        AdditionalProfileFieldEditorAdapter listAdapter = new AdditionalProfileFieldEditorAdapter(getActivity());
        fieldsList.setAdapter(listAdapter);
    }

    @Override
    public void Refresh() {

    }
}
