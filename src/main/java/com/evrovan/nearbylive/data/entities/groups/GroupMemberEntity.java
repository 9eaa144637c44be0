/*
 * Describes one member of a group: role, join time, display name and image, device profile,
 * location and full profile details.
 */
package com.evrovan.nearbylive.data.entities.groups;

import com.evrovan.nearbylive.data.entities.GeographicalCordinates;
import com.evrovan.nearbylive.data.entities.ObservableObject;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;

import org.joda.time.LocalDateTime;

class GroupMemberEntity extends ObservableObject {
    /**
     * Defaults to Owner.
     */
    public MembershipLevelType level = MembershipLevelType.Owner;
    /**
     * Set to the device's local time when the object is built, with no time zone kept.
     */
    public LocalDateTime joinDate = LocalDateTime.now();
    public String displayName;
    public String displayImageID;
    public String deviceProfileID;
    public GeographicalCordinates location;
    public ProfileEntity profileDetails;
}
