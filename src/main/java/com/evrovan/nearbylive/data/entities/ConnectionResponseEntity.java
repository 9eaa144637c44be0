/*
 * Gson-mapped result of connecting to the service: a validity flag, account and privacy status,
 * the user's own profile, new messages, favourites, settings and several nested objects such as
 * service details and ad configuration. Short JSON keys like "fb", "srv" and "more" are bound
 * through @SerializedName, so a field can be renamed freely but changing an annotation value stops
 * that key from being read.
 */
package com.evrovan.nearbylive.data.entities;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.messaging.MessageEntity;
import com.evrovan.nearbylive.data.entities.notifications.NotificationSettingsEntity;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.entities.profile.extensions.ProfileExtensionFieldEntity;
import com.evrovan.nearbylive.data.entities.profile.extensions.ProfileLanguageEntity;
import com.evrovan.nearbylive.data.entities.virtualextras.UserPointsEntity;

import java.util.ArrayList;

public class ConnectionResponseEntity {
    @SerializedName("valid")
    public boolean valid;
    @SerializedName("email")
    public String emailAddress;
    @SerializedName("fb")
    public boolean isFacebookAct;
    @SerializedName("ban")
    public boolean isBanned;
    @SerializedName("ip")
    public String ipAddress;
    /**
     * Primitive ints and booleans read as 0 or false when their key is absent, so a reply missing
     * "valid" looks the same as an invalid connection.
     */
    @SerializedName("status")
    public int statusID;
    @SerializedName("privacy")
    public int messagePrivacy;
    @SerializedName("genderPrivacy")
    public int genderPrivacy;

    /**
     * No initializer, so this list stays null when "msgs" is absent from the reply.
     */
    @SerializedName("msgs")
    public ArrayList<MessageEntity> newMessages;

    @SerializedName("profile")
    public ProfileEntity profile;

    @SerializedName("more")
    public LoginDetailsEntity loginDetails;


    @SerializedName("notif")
    public NotificationSettingsEntity notificationSettings;

    @SerializedName("favs")
    public ArrayList<ProfileEntity> favoritesList;


    @SerializedName("lang")
    public ProfileLanguageEntity language;


    @SerializedName("kin_token")
    public String KinJwtToken;

    @SerializedName("srv")
    public ServiceDetailsEntity serviceDetails;

    @SerializedName("points")
    public UserPointsEntity points;


    @SerializedName("gold")
    public boolean isGoldMember;


    @SerializedName("extfields")
    public ArrayList<ProfileExtensionFieldEntity> profileExtensionFields;


    @SerializedName("ads")
    public AdProviderConfiguration adProviderConfiguration;
}
