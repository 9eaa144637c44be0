/*
 * Shared view of a sellable package: display name, store SKU, price and a type tag.
 */
package com.evrovan.nearbylive.data.entities.virtualextras;

public interface IPurchasePackage {
    String getName();
    String getSKu();
    String getFormattedPrice();
    double getPrice();
    String getType();
}
