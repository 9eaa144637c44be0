package com.evrovan.nearbylive.data.models;

import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.entities.profile.ProfileOnlineStatus;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.transport.GsonGetRequest;
import com.evrovan.nearbylive.data.transport.GsonPostRequest;
import com.evrovan.nearbylive.data.transport.RequestQueryParam;
import com.evrovan.nearbylive.data.transport.WebRequestQueue;

public class People {
    /**
     * Gets a page of people matching the filters, sorted by distance.
     *
     * @param offset the number of people already loaded
     */
    public static void getPeople(DataCallback<ProfileEntity[]> callback, int genderPreferenceId, int minAge, int maxAge, boolean onlyWithPhotos, boolean onlyWithName, String name, int lastConnected, int offset) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("people",
                ProfileEntity[].class,
                callback,
                new RequestQueryParam("gender", Integer.toString(genderPreferenceId)),
                new RequestQueryParam("minAge", Integer.toString(minAge)),
                new RequestQueryParam("maxAge", Integer.toString(maxAge)),
                new RequestQueryParam("photos", Boolean.toString(onlyWithPhotos)),
                new RequestQueryParam("named", Boolean.toString(onlyWithName)),
                new RequestQueryParam("q", name),
                new RequestQueryParam("lastOnline", Integer.toString(lastConnected)),
                new RequestQueryParam("start", Integer.toString(offset))));
    }

    /**
     * Gets the profiles the current member follows.
     */
    public static void getFavorites(DataCallback<ProfileEntity[]> callback) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("account/favorites",
                ProfileEntity[].class,
                callback));
    }

    /**
     * Gets the match candidates the current member has not yet liked or passed.
     */
    public static void getMatches(DataCallback<ProfileEntity[]> callback, int genderPreferenceId, int minAge, int maxAge, boolean onlyWithPhotos, boolean onlyWithName, String name, int lastConnected) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("people/match",
                ProfileEntity[].class,
                callback,
                new RequestQueryParam("gender", Integer.toString(genderPreferenceId)),
                new RequestQueryParam("minAge", Integer.toString(minAge)),
                new RequestQueryParam("maxAge", Integer.toString(maxAge)),
                new RequestQueryParam("photos", Boolean.toString(onlyWithPhotos)),
                new RequestQueryParam("named", Boolean.toString(onlyWithName)),
                new RequestQueryParam("q", name),
                new RequestQueryParam("lastOnline", Integer.toString(lastConnected))));
    }

    /**
     * Likes or passes a match candidate. The callback gets true when the like is mutual.
     */
    public static void resolveMatch(DataCallback<Boolean> callback, String profileId, boolean liked) {

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("people/match/" + profileId,
                Boolean.class,
                callback,
                "",
                new RequestQueryParam("like", Boolean.toString(liked))));
    }

    /**
     * Gets the full profile of the specified member.
     *
     * @param adminPhotos true to include photos awaiting moderation (admin only)
     */
    public static void getProfile(DataCallback<ProfileEntity> callback, String profileId, boolean adminPhotos) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("people/" + profileId,
                ProfileEntity.class,
                callback,
                new RequestQueryParam("adminPhotos", Boolean.toString(adminPhotos))));
    }

    /**
     * Gets the display name of the specified member.
     */
    public static void getProfileName(DataCallback<String> callback, String profileId) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("people/" + profileId + "/name",
                String.class,
                callback));
    }

    /**
     * Gets whether the specified member is online.
     */
    public static void getProfileOnlineStatus(DataCallback<ProfileOnlineStatus[]> callback, String profileId) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("people/online",
                ProfileOnlineStatus[].class,
                callback,
                new RequestQueryParam("ids", profileId)));
    }

    /**
     * Reports the specified member.
     */
    public static void report(String profileId, int reportType, String body) {

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("people/" + profileId + "/report",
                Void.class,
                null,
                body,
                new RequestQueryParam("type", Integer.toString(reportType))));
    }

    /**
     * Sends a gift to the specified member, paid with the current member's points.
     */
    public static void sendGift(String profileId, int giftId) {

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("people/" + profileId + "/gifts/" + giftId,
                Void.class,
                null,
                ""));
    }

    /**
     * Gives some of the current member's points to the specified member.
     */
    public static void sendPoints(String profileId, int points) {

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("people/" + profileId + "/points",
                Void.class,
                null,
                "",
                new RequestQueryParam("amount", Integer.toString(points))));
    }
}
