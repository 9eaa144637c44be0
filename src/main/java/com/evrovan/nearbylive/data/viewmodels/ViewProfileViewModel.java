/*
 * Fetches one profile through People.getProfile and exposes it as LiveData that survives
 * configuration changes. Each fragment can call getProfile(id, adminPhotos) while subscribing, and
 * only the first call starts a request. The argument-less getProfile returns the same holder
 * without fetching.
 */
package com.evrovan.nearbylive.data.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.People;

/**
 * Holds the viewed profile for ViewProfileActivity and its tab fragments. It is loaded once per
 * model, on the first getProfile(id, adminPhotos) call.
 */
public class ViewProfileViewModel extends ViewModel {
    private final MutableLiveData<ProfileEntity> profile = new MutableLiveData<>();
    /**
     * Set before the request goes out so later callers do not start a second one, and cleared on
     * failure so the next call retries.
     */
    private boolean requested = false;

    /**
     * Once a request is in flight or has succeeded, later calls return the same LiveData and
     * ignore their arguments, even a different profileId.
     */
    public LiveData<ProfileEntity> getProfile(String profileId, boolean adminPhotos) {
        if (!requested) {
            requested = true;
            People.getProfile(new DataCallback<ProfileEntity>() {
                @Override
                public void onData(ProfileEntity data) {
                    profile.setValue(data);
                }

                @Override
                public void onError() {
                    // No value is posted on failure, so observers keep what they had until a later
                    // getProfile(id, adminPhotos) call fetches again.
                    requested = false;
                }
            }, profileId, adminPhotos);
        }
        return profile;
    }

    public LiveData<ProfileEntity> getProfile() {
        return profile;
    }
}
