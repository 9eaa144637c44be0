package com.evrovan.nearbylive.data;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evrovan.nearbylive.AnalyticsManager;
import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.data.entities.ConnectionResponseEntity;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.entities.profile.extensions.ProfileExtensionFieldEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.utils.Settings;
import com.evrovan.nearbylive.data.utils.Storage;
import com.evrovan.nearbylive.views.activities.LoginActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps a single process-wide current session in _current; getCurrent() is null until one is
 * created or restored, and again after processSessionLogout.
 */
public class Session extends SessionData {
  public static final String POINT_SALE_CHANGED = "point-sale-changed";

  private static final String SESSION_STATE_FILENAME = "CurrentSessionState2";
  private static final String SESSION_STATE_FILENAME_OLD = "CurrentSessionState";
  private static Session _current;
  private static boolean _hasUpdatedNotificationToken;
  private NotificationStatusManager _notificationStatusManager = null;
  private int _unreadPostCount = 0;
  private int _unreadMessageCount = 0;
  private int _unreadSystemMessageCount = 0;
  private boolean _isPointSale = false;

  private Session() {
  }

  public NotificationStatusManager getNotificationStatusManager() {
    if (_notificationStatusManager == null) {
      _notificationStatusManager = NotificationStatusManager.loadManager();
    }

    return _notificationStatusManager;
  }

  public static Session getCurrent() {
    return _current;
  }

  public static boolean getHasSession() {
    // Both must hold: an in-memory session and the persisted isLoggedIn setting, so a restored
    // object alone is not enough.
    return _current != null && isLoggedIn();
  }

  public static boolean isLoggedIn() {
    String isLoggedIn = Settings.readSetting("isLoggedIn", "false");
    return Boolean.parseBoolean(isLoggedIn);
  }

  //Session Creation

  public static void InitSession() {
    updateNotificationToken();

    NearbyApplication.openSocketConnection();
  }

  public static Session createSession(ConnectionResponseEntity response) {
    // Banned or invalid responses never become the current session; callers get an unchecked
    // exception.
    if (!response.valid || response.isBanned) {
      throw new RuntimeException("Invalid connection response.");
    }

    Session session = new Session();

    session.emailAddress = response.emailAddress;
    session.favoritesList = response.favoritesList;
    session.isFacebookAct = response.isFacebookAct;
    session.notificationSettings = response.notificationSettings;
    session.points = response.points;
    // The response profile is assigned, not copied, and its sections value is overwritten here and
    // on every update.
    session.profile = response.profile;
    session.profile.sections = 29;

    session.profile.messagePrivacy = response.messagePrivacy;
    session.profile.genderPrivacy = response.genderPrivacy;

    session.profileExtensionFields = response.profileExtensionFields;
    session.serviceDetails = response.serviceDetails;
    session.statusID = response.statusID;
    session.isGoldMember = response.isGoldMember;

    session.isStaff = response.profile.isStaff();
    session.isAdmin = response.profile.isAdmin();

    // Set before setIsPointSale, saveSession and InitSession, since updateNotificationToken checks
    // getHasSession and only registers when a current session exists.
    _current = session;

    session.setIsPointSale(response.loginDetails.isSale);
    session.saveSession();

    InitSession();

    return session;
  }

  /**
   * Restore path: copies only SessionData fields, so point-sale state and unread counts start at
   * their defaults, and no broadcast or InitSession happens here.
   */
  private static void createSession(SessionData response) {
    Session session = new Session();

    session.emailAddress = response.emailAddress;
    session.favoritesList = response.favoritesList;
    session.isFacebookAct = response.isFacebookAct;
    session.notificationSettings = response.notificationSettings;
    session.points = response.points;
    session.profile = response.profile;
    session.profile.sections = 29;

    session.profileExtensionFields = response.profileExtensionFields;
    session.serviceDetails = response.serviceDetails;
    session.statusID = response.statusID;
    session.isGoldMember = response.isGoldMember;

    session.isStaff = response.profile.isStaff();
    session.isAdmin = response.profile.isAdmin();

    _current = session;
  }

  private static void updateNotificationToken() {
    Log.d("FCM ID", "UpdateNotificationToken");

    try {
      // The flag blocks overlapping runs; a call made while it is set only clears it, so the call
      // after that runs again.
      if (!_hasUpdatedNotificationToken) {
        _hasUpdatedNotificationToken = true;

        String storageId = Storage.readFromDisk("registration_id");
        if (storageId.length() == 0) {
          Log.d("FCM ID", "Storage ID empty");
          // Cleared before the async fetch so the re-entrant call from onComplete gets past the
          // guard and registers the new token.
          _hasUpdatedNotificationToken = false;
          FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
              if (!task.isSuccessful()) return;
              Log.d("FCM ID", "Saving to storage from UNT");
              Storage.saveToDisk("registration_id", task.getResult());
              updateNotificationToken();
            }
          });
        }else {

          Log.i("Nearby", "FCM ID2: " + storageId);

          if (Session.getHasSession()) {

            Account.registerForPushNotifications(storageId);

          } else {

            // No session yet, so the flag is cleared to let a later call register this token.
            _hasUpdatedNotificationToken = false;

          }
        }
      }else {
        _hasUpdatedNotificationToken = false;
      }
    } catch (Exception ex) {
      Log.e("FCM ID", ex.toString());
      _hasUpdatedNotificationToken = false;
    }
  }

  public static void restoreSession() {
    try {
      if (isLoggedIn()) {
        // A missing file or any read failure marks the user logged out, so getHasSession stays
        // false instead of running with no data.
        SessionData session = Storage.readFromDisk("SessionState.json", SessionData.class);
        if (session != null) createSession(session);
        else Settings.saveSetting("isLoggedIn", "false");
      }
    } catch (Exception e) {
      Settings.saveSetting("isLoggedIn", "false");
    }
  }

  public static void processLogout() {
    try {
      // Analytics failure must not stop the rest of logout.
      AnalyticsManager.getInstance().logUserSignout();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (getCurrent() != null) {
      getCurrent().processSessionLogout();
    }

    // Cleared so the next login registers the push token again.
    _hasUpdatedNotificationToken = false;

    tearDownSocket();

    Storage.deleteAll();
    AuthToken.setCurrent("");
    ((NotificationManager) NearbyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

    Intent intent = new Intent(NearbyApplication.getAppContext(), LoginActivity.class);
    // NEW_TASK is required when starting an activity from the application context; CLEAR_TOP drops
    // activities above LoginActivity.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    NearbyApplication.getAppContext().startActivity(intent);
  }

  private static void tearDownSocket() {
    NearbyApplication.closeSocketConnection();
  }

  public void setIsPointSale(boolean isPointSale) {
    // Broadcast only on an actual change; since the field starts false, a new session with isSale
    // false sends nothing.
    if (isPointSale != _isPointSale) {
      _isPointSale = isPointSale;
      sendPointSaleChangedBroadcast();
    }
  }

  public boolean isPointSale() {
    return _isPointSale;
  }

  public ProfileEntity getProfile() {
    // Returns a copy so callers can edit it freely; changes reach the session only through
    // updateProfile.
    return profile.clone();
  }

  public synchronized void updateProfile(ProfileEntity profile) {
    // Treated as changed unless the comparison completes and finds no difference
    boolean changed = true;

    try {
      boolean differs = !this.profile.additionalInformation.equals(profile.additionalInformation);

      if (!this.profile.deviceProfileID.equals(profile.deviceProfileID)) differs = true;
      if (!this.profile.displayImageID.equals(profile.displayImageID)) differs = true;
      if (!this.profile.displayName.equals(profile.displayName)) differs = true;
      if (!this.profile.interests.equals(profile.interests)) differs = true;
      if (this.profile.age != profile.age) differs = true;
      if (this.profile.messagePrivacy != profile.messagePrivacy) differs = true;
      if (this.profile.genderID != profile.genderID) differs = true;
      if (this.profile.genderPrivacy != profile.genderPrivacy) differs = true;

      // A null list on either side counts as a change and keeps the size check below from
      // dereferencing null.
      if (this.profile.profileFields == null || profile.profileFields == null)
        differs = true;

      if (!differs) {
        if (this.profile.profileFields.size() != profile.profileFields.size()) {
          differs = true;
        } else {
          // Fields are matched by name; only a same-named field with a different value counts, and
          // a name present on one side only is caught just when the sizes differ.
          for (int i = 0; i < this.profile.profileFields.size() && !differs; i++) {
            for (int c = 0; c < profile.profileFields.size(); c++) {
              if (this.profile.profileFields.get(i).name.equals(profile.profileFields.get(c).name)
                      && !this.profile.profileFields.get(i).value.equals(profile.profileFields.get(c).value)) {
                differs = true;
                break;
              }
            }
          }
        }
      }

      // Reached only if no comparison threw, so an exception such as a null string field leaves
      // changed true.
      changed = differs;
    } catch (Exception ex) {
      Log.e("SaveProfile", ex.toString());
    }

    // Replaced whether or not anything differs, and before saveProfile runs.
    this.profile = profile.clone();
    if (changed)
      Account.saveProfile(null);

    saveSession();
  }

  //Reconnects in the background and refreshes the session from the response
  public void DoBackgroundConnect(Location location) {
    Log.i("BackgroundConnect", "Begin");

    // Without a location the connect call is sent with 0, 0.
    double lat = 0, lon = 0;

    if (location != null) {
      lat = location.getLatitude();
      lon = location.getLongitude();
    }

    Account.connect(backgroundConnectionResponseCallback, lat, lon);
  }

  private final DataCallback<ConnectionResponseEntity> backgroundConnectionResponseCallback = new DataCallback<ConnectionResponseEntity>() {

    @Override
    public void onData(ConnectionResponseEntity response) {
      Log.i("BackgroundConnect", "Completed");

      // A null, banned or invalid reconnect response ends the session.
      if (response == null || response.isBanned || !response.valid) {
        processLogout();
        return;
      }

      try {
        Session.getCurrent().update(response);
      } catch (Exception ex) {
        processLogout();
        return;
      }

      try {
        NearbyApplication.checkForPurchases();
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      InitSession();
    }

    @Override
    public void onError() {

    }
  };

  private void update(ConnectionResponseEntity response) {
    this.emailAddress = response.emailAddress;
    this.favoritesList = response.favoritesList;
    this.isFacebookAct = response.isFacebookAct;
    this.notificationSettings = response.notificationSettings;
    this.points = response.points;
    this.profile = response.profile;
    this.profile.sections = 29;

    this.profile.messagePrivacy = response.messagePrivacy;
    this.profile.genderPrivacy = response.genderPrivacy;

    this.profileExtensionFields = response.profileExtensionFields;
    this.serviceDetails = response.serviceDetails;
    this.statusID = response.statusID;
    this.isGoldMember = response.isGoldMember;

    this.isStaff = response.profile.isStaff();
    this.isAdmin = response.profile.isAdmin();

    setIsPointSale(response.loginDetails.isSale);
    // Language filtering is turned on only when a preferred language is present.
    Settings.getCurrent().setFilterLanguage(response.language.preferred.length() > 0);

    updateNotificationToken();

    saveSession();
  }

  public ArrayList<ProfileExtensionFieldEntity> getProfileExtensions() {
    return profileExtensionFields;
  }

  public void logout() {
    Account.logout(new DataCallback<Void>() {
      @Override
      public void onData(Void data) {
        Settings.saveSetting("isLoggedIn", "false");
        processLogout();
      }

      @Override
      public void onError() {
        Log.e("Session", "Unable to cleanly logout!");
        Settings.saveSetting("isLoggedIn", "false");
        processLogout();
      }
    });
  }

  private void processSessionLogout() {
    _current = null;
    profile = null;
  }

  public void saveSession() {
    lastSaved = new Date();
    Storage.saveToDisk("SessionState.json", this);
  }

  public final int getUnreadPostCount() {
    return _unreadPostCount;
  }

  public final void setUnreadPostCount(int value) {
    if (_unreadPostCount != value) {
      _unreadPostCount = value;
      sendMessageCountChangedBroadcast();
    }
  }

  public final boolean getIsGoldMember() {
    // Always false on builds whose fingerprint starts with "generic", whatever the stored flag
    // says.
    return !Build.FINGERPRINT.startsWith("generic")
            ? isGoldMember
            : false;
  }

  public final void setIsGoldMember() {
    isGoldMember = true;
    // Persisted at once so the flag survives restoreSession.
    saveSession();
  }

  public final void setDebugSession() {
    // In memory only; not saved.
    isGoldMember = false;
  }

  public final int getUnreadSystemMessageCount() {
    return _unreadSystemMessageCount;
  }

  public final void setUnreadSsystemMessageCount(int value) {
    if (_unreadSystemMessageCount != value) {
      _unreadSystemMessageCount = value;
      sendMessageCountChangedBroadcast();
    }
  }

  public final int getUnreadMessageCount() {
    return _unreadMessageCount;
  }

  public final void setUnreadMessageCount(int messageCount) {
    if (_unreadMessageCount != messageCount) {
      _unreadMessageCount = messageCount;
      sendMessageCountChangedBroadcast();
    }
  }

  /**
   * Sends a broadcast due to a count changed event.
   * Send this whenever any of the unread message counts change.
   * (Unread Post, Unread Messages, or Unread System Messages)
   */
  private void sendMessageCountChangedBroadcast() {
    Intent intent = new Intent("message-count-changed");
    LocalBroadcastManager.getInstance(NearbyApplication.getAppContext()).sendBroadcast(intent);
  }

  private void sendPointSaleChangedBroadcast() {
    Intent intent = new Intent(POINT_SALE_CHANGED);
    LocalBroadcastManager.getInstance(NearbyApplication.getAppContext()).sendBroadcast(intent);
  }

  /**
   * One broadcast covers all three counts, sent only if at least one differs.
   */
  public void updateCounts(int unreadPostCount, int unreadSystemMessageCount, int unreadMessageCount) {
    if (_unreadSystemMessageCount != unreadSystemMessageCount
            || _unreadMessageCount != unreadMessageCount
            || _unreadPostCount != unreadPostCount) {
      _unreadMessageCount = unreadMessageCount;
      _unreadPostCount = unreadPostCount;
      _unreadSystemMessageCount = unreadSystemMessageCount;

      sendMessageCountChangedBroadcast();
    }
  }

  public boolean hasEmptyProfile() {
    // Needs a non-null profile. An image ID shorter than 3 characters counts as having no image.
    return profile.displayName.equals("Anonymous")
            || profile.displayImageID.length() < 3;
  }
}
