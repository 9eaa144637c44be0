/*
 * Package-private result of a gift call: a success flag plus the user's points balance after it.
 */
package com.evrovan.nearbylive.data.entities.virtualextras;

class GiftResponseEntity {
    public boolean success;
    public UserPointsEntity updatedPoints;
}
