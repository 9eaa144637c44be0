/*
 * Holds one user's profile as read through Gson, with helpers that turn its codes into display
 * text. Age, distance, gender and privacy codes become strings, and distance units follow
 * Settings.getCurrent().getIsKilometers(). Badges decide staff and admin status, and
 * lastContactAgo decides online status. The privacy setters map label strings back to codes and
 * also pass each code to Account. clone copies scalars and strings, shares most lists, and builds
 * new profile field entries.
 */
package com.evrovan.nearbylive.data.entities.profile;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.GeographicalCordinates;
import com.evrovan.nearbylive.data.entities.ObservableObject;
import com.evrovan.nearbylive.data.entities.groups.UsersGroupEntity;
import com.evrovan.nearbylive.data.entities.profile.extensions.ProfileFieldEntity;
import com.evrovan.nearbylive.data.entities.virtualextras.UserBadgeEntity;
import com.evrovan.nearbylive.data.entities.virtualextras.UserGiftEntity;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.utils.PrettyTimeHelper;
import com.evrovan.nearbylive.data.utils.Settings;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ProfileEntity extends ObservableObject {
    @SerializedName("id")
    public String deviceProfileID = "";

    @SerializedName("name")
    public String displayName = "";

    @SerializedName("img")
    public String displayImageID = "";

    @SerializedName("age")
    public int age;

    @SerializedName("dis")
    public int distance;

    @SerializedName("gender")
    public int genderID;

    @SerializedName("interest")
    public String interests = "";

    @SerializedName("info")
    public String additionalInformation = "";

    @SerializedName("device")
    public String deviceType = "";

    @SerializedName("sections")
    public int sections = 29;

    @SerializedName("rank")
    private int ranking;

    @SerializedName("photos")
    public ArrayList<String> photos = new ArrayList<>();

    @SerializedName("badges")
    public ArrayList<UserBadgeEntity> badges = new ArrayList<>();

    @SerializedName("gifts")
    public ArrayList<UserGiftEntity> gifts = new ArrayList<>();

    @SerializedName("fields")
    public ArrayList<ProfileFieldEntity> profileFields = new ArrayList<>();

    /**
     * Starts at construction time, so a profile whose JSON lacks "last" counts as online for the
     * next hour.
     */
    @SerializedName("last")
    private Date lastContactAgo = new Date();

    @SerializedName("fav")
    public boolean isFavorite;

    @SerializedName("favs")
    public ArrayList<ProfileEntity> favorites = new ArrayList<>();

    @SerializedName("favdby")
    public ArrayList<ProfileEntity> favoritedBy = new ArrayList<>();

    @SerializedName("groups")
    private ArrayList<UsersGroupEntity> groups = new ArrayList<>();

    @SerializedName("l")
    private GeographicalCordinates location = new GeographicalCordinates();

    @SerializedName("ul")
    private String userLabels = "";

    @SerializedName("privacy")
    public int messagePrivacy = 1;

    @SerializedName("gender_privacy")
    public int genderPrivacy = 1;

    /**
     * One hour in milliseconds; isOnline treats a last contact at most this old, inclusive, as
     * online.
     */
    private static final long MILLISECONDS_FOR_ONLINE = 3_600_000;

    @Override
    public final ProfileEntity clone() {
        ProfileEntity copy = new ProfileEntity();
        copy.age = this.age;
        copy.deviceProfileID = this.deviceProfileID;
        copy.displayImageID = this.displayImageID;
        copy.displayName = this.displayName;
        copy.distance = this.distance;
        copy.genderID = this.genderID;
        copy.additionalInformation = this.additionalInformation;
        copy.badges = this.badges;
        copy.deviceType = this.deviceType;
        copy.ranking = this.ranking;
        copy.photos = this.photos;
        copy.isFavorite = this.isFavorite;
        copy.gifts = this.gifts;
        copy.favorites = this.favorites;
        copy.favoritedBy = this.favoritedBy;
        copy.groups = this.groups;
        copy.interests = this.interests;
        copy.lastContactAgo = this.lastContactAgo;
        // The fields are copied one by one, so edits to the copy show up in Session.updateProfile.
        if (this.profileFields == null) copy.profileFields = null;
        else for (ProfileFieldEntity field : this.profileFields) {
            // Each entry gets a new ProfileFieldEntity added to the copy's own list from its field
            // initializer, so changing a copied entry's name or value leaves the original's
            // entries alone.
            ProfileFieldEntity fieldCopy = new ProfileFieldEntity();
            fieldCopy.name = field.name;
            fieldCopy.value = field.value;
            copy.profileFields.add(fieldCopy);
        }
        copy.location = this.location;
        copy.userLabels = this.userLabels;
        // sections is reset to 29 here rather than taken from this profile.
        copy.sections = 29;
        copy.messagePrivacy = this.messagePrivacy;
        copy.genderPrivacy = this.genderPrivacy;

        return copy;
    }

    /**
     * Ages of 12 or under give an empty string; for example, 12 gives "" and 13 gives "13".
     */
    public String getAge() {
        return (this.age > 12 ? Integer.toString(this.age) : "");
    }
    /**
     * A positive distance gives the number and unit with a space, such as "5 km"; zero or negative
     * gives "< 0mi" or "< 0km", with no space.
     */
    public String getDistance() {
        if (this.distance > 0)
            return String.format("%1$s %2$s", this.distance, (!Settings.getCurrent().getIsKilometers() ? "mi" : "km"));
        else
            return "< 0" + (!Settings.getCurrent().getIsKilometers() ? "mi" : "km");
    }

    /**
     * Joins age, gender and distance with ", " and skips any part that does not apply; age 30,
     * genderID 3 and distance 4 in miles give "30 years old, female, 4 miles away", and a profile
     * where nothing applies gives an empty string.
     */
    public String getOverviewText()
    {
        StringBuilder text = new StringBuilder();

        if(this.age > 12)
        {
            text.append(this.age).append(" years old");
        }

        // Only codes 2 and 3 add a word, matching getGenderText; any other genderID adds nothing.
        if(this.genderID == 2)
        {
            if(text.length() > 0)
            {
                text.append(", ");
            }

            text.append("male");
        }
        else if(this.genderID == 3)
        {
            if(text.length() > 0)
            {
                text.append(", ");
            }

            text.append("female");
        }

        if(this.distance > 0)
        {
            if(text.length() > 0)
            {
                text.append(", ");
            }

            text.append(String.format("%1$s %2$s", this.distance, (Settings.getCurrent().getIsKilometers() ? "kilometers away" : "miles away")));
        }

        return text.toString();
    }

    public String getGenderText()
    {
        switch (this.genderID) {
            case 2:
                return "Male";
            case 3:
                return "Female";
            default:
                return "Unspecified";
        }
    }

    /**
     * A lastContactAgo in the future gives a negative difference, so it also counts as online.
     */
    public boolean isOnline() {
        long difference = System.currentTimeMillis() - lastContactAgo.getTime();
        return difference <= MILLISECONDS_FOR_ONLINE;
    }

    /**
     * Returns an empty string while online; otherwise the UTC DateTime keeps the same instant, and
     * PrettyTimeHelper.format renders it.
     */
    public String getLastOnlineString(){
        DateTime dateTime = new DateTime(this.lastContactAgo, DateTimeZone.UTC);
        if(isOnline()) {
            return "";
        }

        return PrettyTimeHelper.format(dateTime.toDate());

    }

    /**
     * True if any badge has badgeID 2; a null or empty list gives false.
     */
    public boolean isStaff() {
        if(badges == null) return false;
        for(int i=0; i < badges.size(); i++) {
            if(badges.get(i).badgeID == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same scan as isStaff, but it looks for badgeID 1.
     */
    public boolean isAdmin() {
        if(badges == null) return false;
        for(int i=0; i < badges.size(); i++) {
            if(badges.get(i).badgeID == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Codes 1 to 5 map to their labels; any other code falls back to "Everyone", the same text as
     * code 1.
     */
    public String getMessagePrivacy() {

        switch (messagePrivacy) {
            case 1:
                return "Everyone";
            case 2:
                return "Within 5 Miles";
            case 3:
                return "Within 250 Miles";
            case 4:
                return "Within 2,500 Miles";
            case 5:
                return "Followers Only";
        }

        return "Everyone";
    }

    /**
     * Reverses getMessagePrivacy, so its labels round-trip to the same codes, and an unknown label
     * sets 1. A null value throws NullPointerException from the string switch. The field is
     * updated before Account.setPrivacy receives the code.
     */
    public void setMessagePrivacy(String value) {

        switch (value) {
            case "Everyone":
                messagePrivacy = 1;
                break;
            case "Within 5 Miles":
                messagePrivacy = 2;
                break;
            case "Within 250 Miles":
                messagePrivacy = 3;
                break;
            case "Within 2,500 Miles":
                messagePrivacy = 4;
                break;
            case "Followers Only":
                messagePrivacy = 5;
                break;
            default:
                messagePrivacy = 1;
                break;
        }

        Account.setPrivacy(messagePrivacy);
    }

    /**
     * Maps the three gender labels to codes 1 to 3, with unknown labels giving 1, then hands the
     * code to Account.setGenderPrivacy; a null value throws NullPointerException.
     */
    public void setGenderMessagePrivacy(String value) {

        switch (value) {
            case "Both Genders":
                genderPrivacy = 1;
                break;
            case "Males Only":
                genderPrivacy = 2;
                break;
            case "Females Only":
                genderPrivacy = 3;
                break;
            default:
                genderPrivacy = 1;
                break;
        }

        Account.setGenderPrivacy(genderPrivacy);
    }
}
