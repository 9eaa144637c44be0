/*
 * One page of trending images and the cursor returned with it; the list starts empty if its key is
 * absent.
 */
package com.evrovan.nearbylive.data.entities.gfycat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrendingResponse {
    @SerializedName("cursor")
    @Expose
    public String cursor;
    @SerializedName("gfycats")
    @Expose
    public List<GfycatImage> gfycats = new ArrayList<GfycatImage>();
}
