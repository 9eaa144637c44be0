/*
 * Purchasable gold membership tier, built by Gson from JSON or by getPackage in code. It
 * implements IPurchasePackage so callers can handle it like point packages, with the SKU taken
 * from the iaid key and a fixed type tag.
 */
package com.evrovan.nearbylive.data.entities.virtualextras;

import com.google.gson.annotations.SerializedName;

public class GoldMembershipPackage implements IPurchasePackage {
    @SerializedName("id")
    public int packageID;

    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("name")
    public String name;

    @SerializedName("iaid")
    public String inAppPurchaseID;

    @SerializedName("price")
    public double price;

    @SerializedName("hasFreeTrial")
    public boolean hasFreeTrial;

    @SerializedName("sub")
    public boolean isSubscription;

    @Override
    public String getName(){
        return name;
    }

    @Override
    public String getSKu(){
        return inAppPurchaseID;
    }

    /**
     * Two decimals plus a USD suffix, e.g. 4.5 gives "4.50 USD"; String.format uses the default
     * locale, so the separator may be a comma.
     */
    public String getFormattedPrice(){
        return String.format("%.2f USD", price);
    }

    public double getPrice(){
        return price;
    }

    @Override
    public String toString(){
        return getName();
    }

    public static GoldMembershipPackage getPackage(String name, String inAppPurchaseID, double price, boolean isSubscription){
        GoldMembershipPackage gmp = new GoldMembershipPackage();
        gmp.name = name;
        gmp.price = price;
        gmp.inAppPurchaseID = inAppPurchaseID;
        gmp.isSubscription = isSubscription;
        // Only the monthly gold SKU is marked as having a free trial; packageID and enabled keep
        // their defaults of 0 and false.
        gmp.hasFreeTrial = inAppPurchaseID.equals("gold_membership_monthly");
        return gmp;
    }

    @Override
    public String getType() {
        return "gold_membership";
    }
}
