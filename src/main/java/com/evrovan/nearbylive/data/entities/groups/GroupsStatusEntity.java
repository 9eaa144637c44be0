/*
 * Gson-mapped batch of group statuses from the "Groups" key, along with the count read from
 * "InviteCount".
 */
package com.evrovan.nearbylive.data.entities.groups;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.ObservableObject;

import java.util.ArrayList;

public class GroupsStatusEntity extends ObservableObject {
    @SerializedName("Groups")
    public ArrayList<GroupStatusEntity> groupsstatus;

    @SerializedName("InviteCount")
    public int inviteCount;
}
