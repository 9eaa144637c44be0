/*
 * Plain holder pairing a gift category's numeric id with its display text.
 */
package com.evrovan.nearbylive.data.entities.virtualextras;

public class GiftCategoryEntity {
    public String Category;
    public int Id;
}
