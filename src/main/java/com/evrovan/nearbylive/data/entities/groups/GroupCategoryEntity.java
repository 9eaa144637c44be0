/*
 * Gson-mapped category node; children holds nested categories of the same type, so categories form
 * a tree.
 */
package com.evrovan.nearbylive.data.entities.groups;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupCategoryEntity {
    @SerializedName("name")
    public String categoryName;

    @SerializedName("id")
    public int categoryID;

    @SerializedName("children")
    public ArrayList<GroupCategoryEntity> children;
}
