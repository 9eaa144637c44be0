/*
 * A user's spendable and lifetime point totals and ranking, held in an ObservableObject subclass.
 */
package com.evrovan.nearbylive.data.entities.virtualextras;

import com.evrovan.nearbylive.data.entities.ObservableObject;

public class UserPointsEntity extends ObservableObject {
    public long AvailablePoints;
    public long LifetimePoints;
    public int Ranking;
}
