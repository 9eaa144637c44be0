package com.evrovan.nearbylive.data.models;

import com.android.volley.Request;
import com.google.gson.GsonBuilder;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.BlockedProfileEntity;
import com.evrovan.nearbylive.data.entities.ConnectionResponseEntity;
import com.evrovan.nearbylive.data.entities.EnhancedAccountCreationResponse;
import com.evrovan.nearbylive.data.entities.EnhancedLoginResponse;
import com.evrovan.nearbylive.data.entities.messaging.MessageDirection;
import com.evrovan.nearbylive.data.entities.notifications.SystemMessage;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.transport.DateDeserializer;
import com.evrovan.nearbylive.data.transport.GsonGetRequest;
import com.evrovan.nearbylive.data.transport.GsonPostRequest;
import com.evrovan.nearbylive.data.transport.MessageDirectionDeserializer;
import com.evrovan.nearbylive.data.transport.RequestQueryParam;
import com.evrovan.nearbylive.data.transport.WebRequestQueue;

import java.util.Date;
import java.util.Locale;

public class Account {
    //  Region: Account information

    /**
     * Gets the current member's information.
     *
     * @param callback the callback
     * @param latitude the latitude
     * @param longitude the longitude
     */
    public static void connect(DataCallback<ConnectionResponseEntity> callback, double latitude, double longitude) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("account/connect",
                ConnectionResponseEntity.class,
                callback,
                new RequestQueryParam("lat", String.format(Locale.US, "%.5f", latitude)),
                new RequestQueryParam("long", String.format(Locale.US, "%.5f", longitude)),
                new RequestQueryParam("modern", "true"),
                new RequestQueryParam("wlang", Locale.getDefault().getLanguage())));
    }

    //  End Region

    //  Region: Login/Registration

    /**
     * Gets the authentication token.
     *
     * @param callback the callback
     * @param email the email
     * @param password the password
     * @param latitude the latitude
     * @param longitude the longitude
     */
    public static void getAuthToken(DataCallback<EnhancedLoginResponse> callback, String email, String password, double latitude, double longitude) {
        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("token",
                EnhancedLoginResponse.class,
                callback,
                password,
                new RequestQueryParam("enhanced", "true"),
                new RequestQueryParam("email", email),
                new RequestQueryParam("lat", String.format(Locale.US, "%.5f", latitude)),
                new RequestQueryParam("long", String.format(Locale.US, "%.5f", longitude))));
    }

    /**
     * Gets a new CAPTCHA to use when registering.
     *
     * @param callback the callback
     */
    public static void getCaptcha(DataCallback<String> callback) {
        GsonGetRequest<String> request = new GsonGetRequest<>("captcha",
                String.class,
                callback);
        request.isRegistration = true;

        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Registers a new account with the specified parameters.
     *
     * @param callback the callback
     * @param email the email
     * @param latitude the latitude
     * @param longitude the longitude
     * @param captcha the captcha
     */
    public static void register(DataCallback<EnhancedAccountCreationResponse> callback, String email, double latitude, double longitude, String captcha) {
        GsonGetRequest<EnhancedAccountCreationResponse> request = new GsonGetRequest<>("account/register",
                EnhancedAccountCreationResponse.class,
                callback,
                new RequestQueryParam("enhanced", "true"),
                new RequestQueryParam("email", email),
                new RequestQueryParam("captcha_response", captcha),
                new RequestQueryParam("lat", String.format(Locale.US, "%.5f", latitude)),
                new RequestQueryParam("long", String.format(Locale.US, "%.5f", longitude)));
        request.isRegistration = true;

        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Registers this device's push notification token with the server.
     *
     * @param deviceToken the push notification device token
     */
    public static void registerForPushNotifications(String deviceToken) {

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/notifications/push",
                Void.class,
                null,
                deviceToken,
                new RequestQueryParam("deviceTypeId", "4"),
                new RequestQueryParam("deviceVersionId", "11")));
    }

    /**
     * Sets this user's privacy flags.
     *
     * @param newValue the new privacy flags
     */
    public static void setPrivacy(Integer newValue) {

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/privacy",
                Void.class,
                null,
                "",
                new RequestQueryParam("value", newValue.toString())));
    }

    /**
     * Sets this user's gender privacy flags.
     *
     * @param newValue the new gender privacy flags
     */
    public static void setGenderPrivacy(Integer newValue) {

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/privacy/gender",
                Void.class,
                null,
                "",
                new RequestQueryParam("value", newValue.toString())));
    }

    /**
     * Gets the authentication token using a third party provider.
     *
     * @param callback the callback
     * @param accessToken the access token provided by the authenticator
     * @param latitude the latitude
     * @param longitude the longitude
     * @param provider the provider
     * @param profile the profile
     */
    public static void getAuthTokenUsingThirdPartyToken(DataCallback<EnhancedLoginResponse> callback, String accessToken, double latitude, double longitude, int provider, ProfileEntity profile) {

        String body = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeAdapter(MessageDirection.class, new MessageDirectionDeserializer())
                .create()
                .toJson(profile);

        GsonPostRequest<EnhancedLoginResponse> request = new GsonPostRequest<>("external/token",
                EnhancedLoginResponse.class,
                callback,
                body,
                new RequestQueryParam("token", accessToken),
                new RequestQueryParam("enhanced", "true"),
                new RequestQueryParam("provider", Integer.valueOf(provider).toString()),
                new RequestQueryParam("lat", String.format(Locale.US, "%.5f", latitude)),
                new RequestQueryParam("long", String.format(Locale.US, "%.5f", longitude)));
        request.isRegistration = true;

        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Logout.
     *
     * @param callback the callback
     */
    public static void logout(DataCallback<Void> callback) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("account/logout",
                Void.class,
                callback));
    }

    /**
     * Deactivates the account.
     *
     * @param callback the callback
     */
    public static void deactivate(DataCallback<Void> callback) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>(Request.Method.DELETE, "account",
                Void.class,
                callback));
    }

    /**
     * Requests a password reset for the specified email address.
     *
     * @param email the email
     */
    public static void forgotPassword(String email){

        GsonPostRequest<Void> request = new GsonPostRequest<>("account/forgotpw",
                Void.class,
                null,
                "",
                new RequestQueryParam("email", email));

        request.isRegistration = true;

        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Changes the current account password.
     *
     * @param newPassword the new password
     */
    public static void changePassword(String newPassword){

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/changepw",
                Void.class,
                null,
                newPassword));
    }

    //  End Region

    //  Region: Profile Management

    /**
     * Saves this device's language settings.
     *
     * @param saveOnServer true to also send the current language as the account language
     */
    public static void saveLanguage(Boolean saveOnServer){
        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/language",
                Void.class,
                null,
                "",
                new RequestQueryParam("wlang", Locale.getDefault().getLanguage()),
                new RequestQueryParam("lang", saveOnServer? Locale.getDefault().getLanguage() : "")));
    }

    /**
     * Saves the changes to this user's profile.
     *
     * @param callback the callback
     */
    public static void saveProfile(DataCallback<Void> callback) {

        String body = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeAdapter(MessageDirection.class, new MessageDirectionDeserializer())
                .create()
                .toJson(Session.getCurrent().getProfile());

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/profile",
                Void.class,
                callback,
                body));
    }

    /**
     * Favorites or unfavorites the specified profile.
     *
     * @param targetId the ID of the profile to favorite/unfavorite
     * @param follow true if the profile is being favorited, false if unfavorited
     */
    public static void follow(String targetId, boolean follow) {
        if (follow)
            WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/favorites/" + targetId,
                    Void.class,
                    null,
                    ""));
        else
            WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/favorites/" + targetId + "/delete",
                    Void.class,
                    null,
                    ""));
    }

    /**
     * Blocks the specified profile.
     *
     * @param targetId the ID of the profile to block
     */
    public static void block(String targetId) {

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/blocks/" + targetId,
                Void.class,
                null,
                ""));
    }

    /**
     * Gets the list of blocked users for the current member.
     *
     * @param callback the callback
     */
    public static void getBlockedUsers(DataCallback<BlockedProfileEntity[]> callback) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("account/blocks",
                BlockedProfileEntity[].class,
                callback));
    }

    /**
     * Unblocks the specified profile.
     *
     * @param targetId the ID of the profile to unblock
     */
    public static void unblock(String targetId) {

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/blocks/" + targetId + "/delete",
                Void.class,
                null,
                ""));
    }

    //  End Region

    //  Region: System Notifications

    /**
     * Gets the system notifications relative to the specified system message ID.
     *
     * @param callback the callback
     * @param last the last system message ID received
     * @param latest the value of the "latest" flag sent to the server
     * @param type1 the first notification type filter
     * @param type2 the second notification type filter
     */
    public static void getSystemNotifications(DataCallback<SystemMessage[]> callback, int last, boolean latest, int type1, int type2) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("system-messages",
                SystemMessage[].class,
                callback,
                new RequestQueryParam("type1", Integer.valueOf(type1).toString()),
                new RequestQueryParam("type2", Integer.valueOf(type2).toString()),
                new RequestQueryParam("last", Integer.valueOf(last).toString()),
                new RequestQueryParam("latest", Boolean.valueOf(latest).toString())));
    }
    //  End Region

    /**
     * Posts an additional photo to this member's profile.
     *
     * @param photoId the ID of the photo to add
     */
    public static void postAdditionalPhoto(String photoId) {

        if (photoId.length() == 0)
            photoId = "-1";

        Session.getCurrent().profile.photos.add(0, photoId);
        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/profile/photos/" + photoId,
                Void.class,
                null,
                ""));
    }

    /**
     * Removes the specified additional photo from this member's profile.
     *
     * @param photoId the ID of the photo to remove from the profile
     */
    public static void removeAdditionalPhoto(String photoId) {

        if (photoId.length() == 0)
            photoId = "-1";

        for (int i = 0; i < Session.getCurrent().profile.photos.size(); i ++) {
            if (Session.getCurrent().profile.photos.get(i).equals(photoId)) {
                Session.getCurrent().profile.photos.remove(i);
                break;
            }
        }

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("account/profile/photos/" + photoId + "/remove",
                Void.class,
                null,
                ""));
    }
}
