/*
 * Runs one account or moderation action, chosen by the type fixed at construction, and confirms it
 * with a snackbar anchored to anchorView. Some types also close the host activity. The first
 * show_alert handles every supported type. The overload with a Refreshable handles only the three
 * post actions and refreshes the caller after each. show_alert_report_user is separate: it builds
 * a report dialog whose spinner writes report_type and whose text field is kept in report_body,
 * and the Report button reads both.
 */
package com.evrovan.nearbylive.views.activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.livestream.PostEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.models.Conversations;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.views.fragments.Refreshable;

public class Alerts {
    private final View anchorView;
    /**
     * Selects the branch of show_alert and holds one of the constants below. A value with no case
     * there, such as USER_REPORT or GROUP_LEAVE, makes show_alert do nothing except return true.
     */
    private final int type;
    private Activity activity;

    //Alert Constants
    public static final int USER_BLOCK = 0;
    public static final int USER_REPORT = 1;
    private static final int USER_SENDGIFT = 2;
    public static final int DELETE_CONVERSATION = 3;
    public static final int POST_FEATURE = 4;
    public static final int POST_DELETE = 5;
    public static final int POST_REPORT = 6;
    public static final int LOGOUT = 7;
    public static final int GROUP_LEAVE = 8;

    private boolean flag = true;
    /**
     * The spinner listener stores the chosen position plus one here, and the Report button reads
     * it. It stays 0 until the listener first fires. It is shared by every dialog built from the
     * same instance.
     */
    private int report_type;
    private EditText report_body;

    public Alerts(Activity activity, View anchorView, int type) {
        this.anchorView = anchorView;
        this.type = type;
        this.activity = activity;
    }

    /**
     * Both show_alert overloads return true in every case, including types they do not handle.
     */
    public boolean show_alert(String title, String body, final String id) {
        switch (type) {
            case USER_BLOCK: {
                // The block is issued, the snackbar is anchored to anchorView, and then the host
                // activity closes.
                Account.block(id);
                Snackbar.make(anchorView, "User blocked", Snackbar.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
            case LOGOUT: {
                // Logs out the current session and then closes only this activity.
                Session.getCurrent().logout();
                activity.finish();
                break;
            }
            case POST_REPORT: {
                // Unlike delete and feature, the snackbar appears only after the report call
                // returns data. On error nothing is shown.
                Stream.report(new DataCallback<PostEntity>() {
                    @Override
                    public void onData(PostEntity entity) {
                        Snackbar.make(anchorView, "Post reported", Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError() {

                    }
                }, id);
                break;
            }
            case POST_DELETE: {
                Stream.delete(id);
                Snackbar.make(anchorView, "Post deleted", Snackbar.LENGTH_SHORT).show();
                break;
            }
            case POST_FEATURE: {

                Stream.feature(id);
                Snackbar.make(anchorView, "Post featured", Snackbar.LENGTH_SHORT).show();
                break;
            }
            case DELETE_CONVERSATION: {
                // Closes the activity after deleting, as the block branch does.
                Conversations.deleteConversation(id);
                Snackbar.make(anchorView, "Conversation deleted", Snackbar.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
        }
        return true;
    }

    /**
     * parent must be non-null for the three handled types, since each of them calls
     * parent.refresh().
     */
    public boolean show_alert(final String title, final String body, final String id, final Refreshable parent) {
        switch (type) {
            case POST_REPORT: {
                Stream.report(new DataCallback<PostEntity>() {
                    @Override
                    public void onData(PostEntity entity) {
                        Snackbar.make(anchorView, "Post reported", Snackbar.LENGTH_SHORT).show();
                        parent.refresh();
                    }

                    @Override
                    public void onError() {

                    }
                }, id);
                break;
            }
            case POST_DELETE: {
                Stream.delete(id);
                Snackbar.make(anchorView, "Post deleted", Snackbar.LENGTH_SHORT).show();
                parent.refresh();
                break;
            }
            case POST_FEATURE: {

                Stream.feature(id);
                Snackbar.make(anchorView, "Post featured", Snackbar.LENGTH_SHORT).show();
                parent.refresh();
                break;
            }
        }
        return true;
    }

    public void show_alert_report_user(final Activity activity, final String userId) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent, so the dialog's setView supplies its container.
        final View view = inflater.inflate(R.layout.report_user_layout, null);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Report")
                .setNegativeButton("Cancel", null)
                .setView(view)
                .setPositiveButton("Report", (dialogInterface, i) -> {
                    // report_body is assigned below, after the dialog is built but before it is
                    // shown, so it is set by the time this button can be pressed.
                    People.report(userId,report_type,report_body.getText().toString());
                    Toast.makeText(activity,"This user has been reported",Toast.LENGTH_SHORT).show();
                }).create();

        Spinner spinner = view.findViewById(R.id.spinner_reporttype);
        report_body = view.findViewById(R.id.report_user_body);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps spinner positions to report types starting at one. For example, the third
                // entry (position 2) sends 3.
                report_type = i + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dialog.show();
    }
}
