/*
 * With a saved session, onCreate starts a background reconnect using whatever location
 * LocationHelper holds and goes straight to the main screen. Otherwise it shows the form and
 * starts a location lookup that falls back from Google Play services to the platform providers to
 * the stored value, saving each found fix to LocationHelper. Log in, registration and external
 * sign-in all read that location and finish in signedIn, which saves the token, connects and
 * builds the Session. openMainScreen then reads the current intent, so a notification tap
 * delivered through onNewIntent decides where the user lands.
 */
package com.evrovan.nearbylive.views.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evrovan.nearbylive.AnalyticsManager;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.AuthToken;
import com.evrovan.nearbylive.data.LocationHelper;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.ConnectionResponseEntity;
import com.evrovan.nearbylive.data.entities.EnhancedAccountCreationResponse;
import com.evrovan.nearbylive.data.entities.EnhancedLoginResponse;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.location.GooglePlayLocationProvider;
import com.evrovan.nearbylive.data.location.LegacyLocationProvider;
import com.evrovan.nearbylive.data.location.LocationProvider;
import com.evrovan.nearbylive.data.location.LocationResultListener;
import com.evrovan.nearbylive.data.location.LocationResultStatus;
import com.evrovan.nearbylive.data.location.StoredValueLocationProvider;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.transport.GsonGetRequest;
import com.evrovan.nearbylive.data.transport.RequestQueryParam;
import com.evrovan.nearbylive.data.transport.WebRequestQueue;
import com.evrovan.nearbylive.data.utils.Settings;
import com.evrovan.nearbylive.views.CaptchaView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * The launcher. With a restored session it reconnects in the background and opens the main
 * screen; otherwise it offers log in, registration, password reset and third-party sign-in.
 * Notification taps arrive here and are handed on once a session exists.
 */
public class LoginActivity extends BaseActivity implements LocationResultListener {
    /**
     * The request code passed to requestPermissions; onRequestPermissionsResult does not check it.
     */
    private static final int LOCATION_REQUEST = 1;
    /**
     * The provider number sent with the external token. It is unrelated to LOCATION_REQUEST
     * although both are 1.
     */
    private static final int EXTERNAL_PROVIDER = 1;

    private EditText email;
    private EditText password;
    private EditText captchaAnswer;
    private CaptchaView captcha;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return after openMainScreen matters: setContentView and the findViewById calls never
        // run, so the view fields stay null on this path.
        if (Session.getHasSession()) {
            Session.getCurrent().DoBackgroundConnect(LocationHelper.getCurrent().getLocation());
            openMainScreen();
            return;
        }

        setContentView(R.layout.activity_login);
        email = findViewById(R.id.login_email);
        password = findViewById(R.id.login_password);
        captchaAnswer = findViewById(R.id.register_captcha_answer);
        captcha = findViewById(R.id.register_captcha);
        status = findViewById(R.id.login_status);
        View loginGroup = findViewById(R.id.login_group);
        View registerGroup = findViewById(R.id.register_group);

        findViewById(R.id.login_button).setOnClickListener(v -> logIn());
        findViewById(R.id.register_button).setOnClickListener(v -> register());
        findViewById(R.id.forgot_password_button).setOnClickListener(v -> forgotPassword());
        findViewById(R.id.external_login_button).setOnClickListener(v -> askExternalAccount());
        findViewById(R.id.show_register_button).setOnClickListener(v -> {
            loginGroup.setVisibility(View.GONE);
            registerGroup.setVisibility(View.VISIBLE);
            // Each switch to the registration form loads a fresh captcha.
            captcha.getCaptchaImage(false);
        });
        findViewById(R.id.show_login_button).setOnClickListener(v -> {
            registerGroup.setVisibility(View.GONE);
            loginGroup.setVisibility(View.VISIBLE);
        });

        // If permission is already granted, the lookup starts now. Otherwise it starts in
        // onRequestPermissionsResult, whatever the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationLookup();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The newest notification tap decides where to go after sign-in.
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without the permission the providers report failure and the stored location is used.
        startLocationLookup();
    }

    private void startLocationLookup() {
        // Picks the first provider only; gotLocation moves down the chain when a provider fails.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            new GooglePlayLocationProvider(this).Start();
        } else {
            new LegacyLocationProvider(this).Start();
        }
    }

    /**
     * Tries Google Play services (when present), then the platform providers, then the stored
     * value; a found fix is stored, so every request below reads LocationHelper.
     */
    @Override
    public void gotLocation(LocationResultStatus status, LocationProvider provider, Location location) {
        // Failure from Play services starts the platform providers, and failure from those starts
        // the stored-value provider. Any other failure ends the chain with nothing saved, so
        // LocationHelper keeps its earlier value.
        if (status == LocationResultStatus.LocationFound) {
            LocationHelper.getCurrent().setLocation(location);
        } else if (provider == LocationProvider.GooglePlayServices) {
            new LegacyLocationProvider(this).Start();
        } else if (provider == LocationProvider.Legacy) {
            new StoredValueLocationProvider(this).Start();
        }
    }

    @Override
    public AppCompatActivity getAppCompatActivity() {
        return this;
    }

    private void logIn() {
        // Does not wait for the lookup; it reads whatever fix LocationHelper holds when the button
        // is pressed.
        Location location = LocationHelper.getCurrent().getLocation();
        status.setText("Logging in…");
        // The e-mail is trimmed but the password is not, so leading or trailing spaces in the
        // password are sent.
        Account.getAuthToken(loginCallback("Email"), email.getText().toString().trim(),
                password.getText().toString(), location.getLatitude(), location.getLongitude());
    }

    private void register() {
        Location location = LocationHelper.getCurrent().getLocation();
        status.setText("Creating your account…");
        // The last argument joins the captcha problem and the trimmed answer with a colon, so
        // problem "p" with answer " x " sends "p:x".
        Account.register(new DataCallback<EnhancedAccountCreationResponse>() {
            @Override
            public void onData(EnhancedAccountCreationResponse response) {
                // Any refused attempt clears the answer and loads a new picture, so the next try
                // answers a fresh captcha.
                if (response != null && response.IsSuccess) {
                    signedIn(response.Token, "Register");
                    return;
                }
                captchaAnswer.setText("");
                captcha.getCaptchaImage();
                // The flags are checked in this order and the first true one picks the message; if
                // none is set, the server's ErrorText is shown.
                if (response == null) status.setText("The server gave no answer.");
                else if (response.IsCaptchaIncorrect) status.setText("The characters do not match the picture. Try this one.");
                else if (response.IsEmailInUse) status.setText("An account with this e-mail address exists already.");
                else if (response.IsSuspendedEmail) status.setText("This e-mail address has been suspended.");
                else status.setText(response.ErrorText);
            }

            @Override
            public void onError() {
                // A network failure keeps the current captcha and the typed answer, so the user
                // can press register again.
                status.setText("Could not reach the server.");
            }
        }, email.getText().toString().trim(), location.getLatitude(), location.getLongitude(),
                captcha.getProblem() + ":" + captchaAnswer.getText().toString().trim());
    }

    private void forgotPassword() {
        String address = email.getText().toString().trim();
        // Only an empty address is refused. Any other text is sent as typed after trimming.
        if (address.length() == 0) {
            status.setText("Enter your e-mail address first.");
            return;
        }
        Account.forgotPassword(address);
        // Account.forgotPassword takes no callback, so this message shows whether or not the
        // request reached the server.
        status.setText("If an account uses " + address + ", a new password is on its way.");
    }

    /**
     * The provider's sign-in service is not available here: the user names the provider account
     * and the server's stand-in provider hands out its token.
     */
    private void askExternalAccount() {
        EditText account = new EditText(this);
        account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        account.setHint("Provider account e-mail");
        // An empty entry is not blocked, and externalLogIn then sends an empty email parameter.
        new AlertDialog.Builder(this)
                .setTitle("Sign in with another account")
                .setView(account)
                .setPositiveButton("Sign in", (dialog, which) -> externalLogIn(account.getText().toString().trim()))
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void externalLogIn(String providerAccount) {
        status.setText("Signing in…");
        // Two steps: a GET to external/provider/token with the email query returns a token string,
        // which is then exchanged for the app's own login response.
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("external/provider/token", String.class,
                new DataCallback<String>() {
                    @Override
                    public void onData(String token) {
                        // The location is read when the token arrives, so a fix saved during the
                        // first request is used.
                        Location location = LocationHelper.getCurrent().getLocation();
                        Account.getAuthTokenUsingThirdPartyToken(loginCallback("External"), token,
                                location.getLatitude(), location.getLongitude(), EXTERNAL_PROVIDER, new ProfileEntity());
                    }

                    @Override
                    public void onError() {
                        status.setText("The provider did not accept this account.");
                    }
                }, new RequestQueryParam("email", providerAccount)));
    }

    /**
     * The method name, "Email", "Register" or "External", is passed through to the analytics
     * sign-in event.
     */
    private DataCallback<EnhancedLoginResponse> loginCallback(String method) {
        return new DataCallback<EnhancedLoginResponse>() {
            @Override
            public void onData(EnhancedLoginResponse response) {
                // The flags follow the same first-true-wins order as in registration, with
                // ErrorText as the fallback.
                if (response != null && response.IsSuccess) signedIn(response.Token, method);
                else if (response == null) status.setText("The server gave no answer.");
                else if (response.IsWrongEmail) status.setText("No account uses this e-mail address.");
                else if (response.IsWrongPassword) status.setText("The password is wrong.");
                else if (response.IsDeactivatedAccount) status.setText("This account has been deactivated.");
                else if (response.IsSuspendedEmail) status.setText("This e-mail address has been suspended.");
                else status.setText(response.ErrorText);
            }

            @Override
            public void onError() {
                status.setText("Could not reach the server.");
            }
        };
    }

    /**
     * The token and isLoggedIn must be saved before connecting: requests carry the token only
     * when both are set.
     */
    private void signedIn(String token, String method) {
        AuthToken.setCurrent(token);
        // The value is stored as the string "true" through saveSetting, and Account.connect can
        // read it at once because apply() updates memory first.
        Settings.saveSetting("isLoggedIn", "true");
        Location location = LocationHelper.getCurrent().getLocation();
        Account.connect(new DataCallback<ConnectionResponseEntity>() {
            @Override
            public void onData(ConnectionResponseEntity response) {
                try {
                    // An exception from creating the session, logging it or opening the main
                    // screen lands in the catch. There isLoggedIn goes back to "false", but
                    // AuthToken is not cleared.
                    Session session = Session.createSession(response);
                    AnalyticsManager.getInstance().logUserSignin(session.profile.deviceProfileID, method);
                    openMainScreen();
                } catch (Exception ex) {
                    Settings.saveSetting("isLoggedIn", "false");
                    status.setText("This account cannot sign in.");
                }
            }

            @Override
            public void onError() {
                // A failed connect also sets isLoggedIn back, so the next attempt starts from the
                // same state.
                Settings.saveSetting("isLoggedIn", "false");
                status.setText("Could not reach the server.");
            }
        }, location.getLatitude(), location.getLongitude());
    }

    /**
     * Opens the main screen, and on top of it the conversation or point sale that a notification
     * asked for.
     */
    private void openMainScreen() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing main screen and removes the activities
        // above it instead of stacking another copy.
        Intent main = new Intent(this, NavigationDrawersBaseActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // After onNewIntent this is the newest notification tap, not the intent that first
        // launched the activity.
        Intent intent = getIntent();
        String profileId = intent.getStringExtra(ViewConversationActivity.PROFILE_ID);

        // The point sale extra is a string compared with "true", and it wins over a conversation
        // profile id when both are present.
        if ("true".equals(intent.getStringExtra(BuyPointsSaleActivity.POINT_SALE_TAG))) {
            // startActivities builds a back stack, so Back from the sale or conversation returns
            // to the main screen.
            startActivities(new Intent[]{main, new Intent(this, BuyPointsSaleActivity.class)});
        } else if (profileId != null) {
            // IMAGE_ID is passed on as read and is null when the notification carried none.
            startActivities(new Intent[]{main, new Intent(this, ViewConversationActivity.class)
                    .putExtra(ViewConversationActivity.PROFILE_ID, profileId)
                    .putExtra(ViewConversationActivity.IMAGE_ID, intent.getStringExtra(ViewConversationActivity.IMAGE_ID))});
        } else {
            startActivity(main);
        }
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }
}
