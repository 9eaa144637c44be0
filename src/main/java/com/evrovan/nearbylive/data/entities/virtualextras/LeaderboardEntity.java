/*
 * Package-private leaderboard row holding a profile's display data, lifetime points, rank and row
 * number.
 */
package com.evrovan.nearbylive.data.entities.virtualextras;

class LeaderboardEntity {
    public String deviceProfileID;
    public String displayName;
    public String displayImageID;
    public long rowNumber;
    public int lifetimePoints;
    public int ranking;
}
