/*
 * Gson-mapped invitation to a group: short JSON keys fill the group's id, name and photo id, the
 * invite date and the inviting user's profile.
 */
package com.evrovan.nearbylive.data.entities.groups;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.ObservableObject;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;

import java.util.Date;

public class GroupInviteEntity extends ObservableObject {
    @SerializedName("id")
    public String groupID;

    @SerializedName("name")
    public String groupName;

    @SerializedName("iDate")
    public Date inviteDate;

    @SerializedName("img")
    public String groupPhotoID;

    @SerializedName("by")
    public ProfileEntity invitedBy;
}
