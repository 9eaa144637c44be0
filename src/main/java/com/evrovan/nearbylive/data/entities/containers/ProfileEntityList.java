/*
 * An ArrayList of ProfileEntity that can fill itself from an array.
 */
package com.evrovan.nearbylive.data.entities.containers;

import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;

import java.util.ArrayList;

public class ProfileEntityList extends ArrayList<ProfileEntity> implements EntityContainer<ProfileEntity> {
    @Override
    public void loadData(ProfileEntity[] data) {
        // Each element is inserted at index i, so the array lands at the front, ahead of any
        // existing entries; an empty array adds nothing.
        for (int i = 0; i < data.length; ++i) {
            add(i, data[i]);
        }
    }
}
