/*
 * Gift catalogue item that Gson fills from short JSON keys such as "cost" and "img", with toString
 * exposing only the name.
 */
package com.evrovan.nearbylive.data.entities.virtualextras;

import com.google.gson.annotations.SerializedName;

public class GiftEntity {

    /**
     * Returns the name alone, so any text rendering of a gift shows just its name.
     */
    @Override
    public String toString() {
        return name;
    }

    @SerializedName("id")
    public int giftId;

    @SerializedName("name")
    public String name;

    @SerializedName("desc")
    public String description;

    @SerializedName("cost")
    public int price;

    @SerializedName("img")
    public int imageId;

    @SerializedName("catId")
    public int categoryID;

    @SerializedName("cat")
    public String categoryName;


}
