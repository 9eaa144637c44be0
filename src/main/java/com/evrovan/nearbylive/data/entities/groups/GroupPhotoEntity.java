/*
 * Gson-mapped photo reference pairing the JSON "id" with photoID and "pid" with postedBy.
 */
package com.evrovan.nearbylive.data.entities.groups;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.ObservableObject;

class GroupPhotoEntity extends ObservableObject {
    @SerializedName("id")
    public String photoID;

    @SerializedName("pid")
    public String postedBy;
}
