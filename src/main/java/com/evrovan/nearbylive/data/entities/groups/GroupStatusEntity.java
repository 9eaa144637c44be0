/*
 * Gson-mapped status of one group that also serves as an IGroup: getIsUnread returns areNewPosts,
 * and the id, name and photo getters return the matching fields.
 */
package com.evrovan.nearbylive.data.entities.groups;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.ObservableObject;

public class GroupStatusEntity extends ObservableObject implements IGroup {
    @Override
    public boolean getIsUnread() {
        return areNewPosts;
    }

    @Override
    public String getId() {
        return groupID;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPhotoId() {
        return groupPhotoID;
    }

    @SerializedName("groupID")
    public String groupID;

    @SerializedName("img")
    public String groupPhotoID;

    @SerializedName("areNewPosts")
    public boolean areNewPosts;

    @SerializedName("name")
    public String name;

    /**
     * Filled from the JSON key "invite", not a key named after the field.
     */
    @SerializedName("invite")
    public boolean canInvite;
}
