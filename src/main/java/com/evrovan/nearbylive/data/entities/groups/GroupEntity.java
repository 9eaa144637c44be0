/*
 * Holds one group as Gson maps it from JSON keys such as "GroupID" and "LastActivity", and turns
 * two of its fields into display text. getMembership maps the numeric membership code to a label,
 * and getTimestampString turns lastActivity into a relative time measured against the current
 * clock.
 */
package com.evrovan.nearbylive.data.entities.groups;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.GeographicalCordinates;
import com.evrovan.nearbylive.data.entities.ObservableObject;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class GroupEntity extends ObservableObject {
    @SerializedName("Created")
    public Date created;

    @SerializedName("Membership")
    public int membership;

    @SerializedName("Category")
    public GroupCategoryEntity category;

    @SerializedName("Distance")
    public int distance;

    @SerializedName("Description")
    public String description;

    @SerializedName("GroupID")
    public String groupID;

    @SerializedName("Visibility")
    public VisibilityType visibility;

    @SerializedName("Keywords")
    public String keywords;

    @SerializedName("MemberCount")
    public int memberCount;

    @SerializedName("Name")
    public String name;

    @SerializedName("OwnerID")
    public String ownerID;

    @SerializedName("GroupPhotoID")
    public String groupPhotoID;

    @SerializedName("OwnerName")
    public String ownerName;

    @SerializedName("LastActivity")
    public Date lastActivity;

    @SerializedName("HasLiveStream")
    public boolean hasLiveStream;

    @SerializedName("IsMember")
    public boolean isMember;

    @SerializedName("Location")
    public GeographicalCordinates location;

    @SerializedName("OwnerDisplayImageId")
    public String ownerDisplayImageId;

    /**
     * Uses the same numbering as MembershipType: 0 gives "Open Group", 1 gives "By Owner Invite
     * Only", and any other value, including 2 or a negative, gives "By Member Invite Only".
     */
    public String getMembership() {
        String nMembership;

        if (membership == 0) {
            nMembership = "Open Group";
        } else if (membership == 1) {
            nMembership = "By Owner Invite Only";
        } else {
            nMembership = "By Member Invite Only";
        }

        return nMembership;
    }

    public String getTimestampString() {
        // Prints days, hours and minutes with their suffixes and comma separators, then " ago";
        // weeks and seconds are not printed, so 1 day 3 hours 5 minutes gives "1 day, 3 hr, 5 mins
        // ago".
        PeriodFormatter tPeriod = new PeriodFormatterBuilder()
                .appendDays()
                .appendSuffix(" day", " days")
                .appendSeparator(", ")
                .appendHours()
                .appendSuffix(" hr", " hr")
                .appendSeparator(", ")
                .appendMinutes()
                .appendSuffix(" min", " mins")
                .appendLiteral(" ago")
                .toFormatter();

        DateTime mStartDate = new DateTime(lastActivity, DateTimeZone.UTC);
        DateTime tNowDate = new DateTime();

        // Removing years and months folds long spans into weeks and days, so a gap of 40 days
        // becomes 5 weeks 5 days.
        Period tDisplayPeriod = new Period(
                mStartDate,
                tNowDate,
                PeriodType.standard().withYearsRemoved().withMonthsRemoved());

        String tDisplayTime = tPeriod.print(tDisplayPeriod);

        // Weeks are not in the formatter, so any span of seven days or more is replaced by this
        // fixed text.
        if (tDisplayPeriod.getWeeks() >= 1) tDisplayTime = "over a week ago";

        // A negative period, as when lastActivity is later than now, prints with a minus sign;
        // that and text starting with "ago" both become "moments ago".
        if (tDisplayTime.trim().startsWith("ago") || tDisplayTime.trim().startsWith("-")) {
            tDisplayTime = "moments ago";
        }

        return "Last Activity was " + tDisplayTime;
    }
}
