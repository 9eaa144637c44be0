package com.evrovan.nearbylive.data;

import com.evrovan.nearbylive.data.entities.ServiceDetailsEntity;
import com.evrovan.nearbylive.data.entities.notifications.NotificationSettingsEntity;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.entities.profile.extensions.ProfileExtensionFieldEntity;
import com.evrovan.nearbylive.data.entities.virtualextras.UserPointsEntity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the raw Session data, so it can easily be saved/restored
 */
public class SessionData {
  //Does NOT store any login credentials, these are the variables that are related directly to the logged in user.
  public String emailAddress;
  public ProfileEntity profile = null;
  public ServiceDetailsEntity serviceDetails;
  public NotificationSettingsEntity notificationSettings;
  public int statusID = 0;
  public boolean isAdmin = false;
  public boolean isGoldMember;
  public UserPointsEntity points;
  public boolean isStaff = false;

  /**
   * Package-private, but Session is in this package and copies it like the public fields.
   */
  boolean isFacebookAct;
  ArrayList<ProfileEntity> favoritesList;

  public ArrayList<ProfileExtensionFieldEntity> profileExtensionFields;
  /**
   * Set by Session.saveSession on every save.
   */
  public Date lastSaved;
}
