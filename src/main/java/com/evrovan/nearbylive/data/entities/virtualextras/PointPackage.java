/*
 * Purchasable bundle of points, built by Gson from JSON or by getPointPackage in code. It is
 * exposed through IPurchasePackage with a name derived from the point count and a SKU taken from
 * the iaid key.
 */
package com.evrovan.nearbylive.data.entities.virtualextras;

import com.google.gson.annotations.SerializedName;

public class PointPackage implements IPurchasePackage {
    @SerializedName("id")
    public int packageID;

    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("count")
    public int pointCount;

    @SerializedName("iaid")
    public String inAppPurchaseID;

    @SerializedName("ppid")
    public String payPalId;

    @SerializedName("cb")
    public String coinbaseID;

    @SerializedName("price")
    public double price;

    @Override
    public double getPrice() {
        return price; }

    @Override
    public String getName(){
        // Built from the count, e.g. 500 gives "500" followed by the fixed points label.
        return Integer.toString(pointCount) + " Nearby Live Points";
    }

    @Override
    public String getSKu(){
        return inAppPurchaseID;
    }

    public String getFormattedPrice(){
        return String.format("%.2f USD", price);
    }

    @Override
    public String toString(){
        return getName();
    }

    public static PointPackage getPointPackage(int pointCount, double price){
        PointPackage pp = new PointPackage();
        pp.pointCount = pointCount;
        pp.price = price;
        // The SKU is derived from the count, e.g. 500 yields "points_500"; packageID, enabled,
        // payPalId and coinbaseID stay at their defaults.
        pp.inAppPurchaseID = "points_" + Integer.toString(pointCount);
        return pp;
    }

    @Override
    public String getType() {
        return "points";
    }
}
