/*
 * This Gson-mapped button pairs a label with a destination string, and click decides from that
 * string what to open. A destination starting with "MSG:" shows its text in a dialog, and a
 * gold-page destination opens the membership screen. A destination with an id after "=" opens a
 * profile, a post or the edit-profile screen. Any other destination gets a not-supported dialog.
 * getDestinationId supplies the id for both the branch test and the intent extras.
 */
package com.evrovan.nearbylive.data.entities.notifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.views.activities.BuyGoldMembershipActivity;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.evrovan.nearbylive.views.activities.ViewStreamPostActivity;

public class SystemNotficiationButton {

    @SerializedName("text")
    public String text;

    @SerializedName("destination")
    public String destination;

    /**
     * Used when building a button in code rather than from JSON; Gson uses the empty constructor
     * below.
     */
    public SystemNotficiationButton(String text, String destination) {
        this.text = text;
        this.destination = destination;
    }

    public SystemNotficiationButton() {
    }

    /**
     * Three server labels are replaced by longer display text, any other label is returned as is,
     * and a null label gives an empty string so callers can set it directly.
     */
    public String getText() {
        if (text == null) {
            return "";
        }
        if (text.equals("Profile")) {
            return "View Profile";
        } else if (text.equals("View")) {
            return "View Post";
        } else if (text.equals("Try Gold")) {
            return "Upgrade to Gold Membership";
        } else {
            return text;
        }
    }

    /**
     * Branches are tested in order, so a destination that starts with "MSG:" and also mentions a
     * page is still shown as a message. The id branches are reached only when something follows
     * "=". The activity argument is not read, and destination is expected to be non-null.
     */
    public void click(Context context, FragmentActivity activity) {

        if (destination.startsWith("MSG:")) {
            // substring(4) drops the four characters of "MSG:", for example "MSG:Welcome" displays
            // "Welcome".
            new AlertDialog.Builder(context).setTitle("Notification Message").setMessage(destination.substring(4))
                    .setPositiveButton("OK", null).create().show();
        } else if (destination.contains("GoldMemberPage.xaml")) {
            Intent myIntent = new Intent(context, BuyGoldMembershipActivity.class);
            context.startActivity(myIntent);
        } else if (getDestinationId().length() > 0) {

            // "EditProfile" also contains "Profile", so it is excluded here to keep its own branch reachable
            if (destination.contains("Profile") && !destination.contains("EditProfile")) {
                Log.i("Alert", getDestinationId());
                // For this one id the branch only logs and no screen is opened.
                if (!getDestinationId().equals("119414")) {
                    Intent profileIntent = new Intent(context, ViewProfileActivity.class);
                    // The profile id is passed as a String extra, while the post id below is
                    // passed as an int.
                    profileIntent.putExtra("profileId", getDestinationId());
                    context.startActivity(profileIntent);
                }
            } else if (destination.contains("Post")) {
                Intent streamIntent = new Intent(context, ViewStreamPostActivity.class);
                // The id is parsed as an int, so it must be numeric; for "Post?id=42" the extra
                // postId is 42.
                streamIntent.putExtra("postId", Integer.parseInt(getDestinationId()));
                context.startActivity(streamIntent);
            } else if (destination.contains("EditProfile")) {
                ((NavigationDrawersBaseActivity) context).gotoEditProfile();
            }
        } else {
            new AlertDialog.Builder(context).setTitle("Notification Message")
                    .setMessage("Sorry, this notification type is not yet supported for this platform.")
                    .setPositiveButton("OK", null).create().show();
        }
    }

    /**
     * Returns everything after the first "=", for example "Profile?id=7" gives "7" and "a=b=c"
     * gives "b=c". It returns an empty string for a null destination or one without "=".
     */
    public String getDestinationId() {
        if (destination == null || !destination.contains("=")) {
            return "";
        }

        return destination.substring(destination.indexOf("=") + 1);
    }
}
