/*
 * Base for profile fragments, and its SetProfile does nothing unless a subclass overrides it.
 */
package com.evrovan.nearbylive.views.fragments;

import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;

public abstract class ProfileFragment extends BaseFragment {
    public void SetProfile(ProfileEntity profile) {

    }
}
