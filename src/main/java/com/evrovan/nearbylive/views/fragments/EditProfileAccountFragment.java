/*
 * Fills the account tab of profile editing from Session.getCurrent(), covering email, hidden
 * status, points, rank, membership and a point-sale banner. It fills views and attaches listeners
 * only when a session exists. Most buttons route to onClick, which opens a dialog fragment or
 * starts an activity, and logout first asks for confirmation. A debug label shows the websocket
 * state, read from NearbyApplication.socket, in onViewCreated and again on each resume; tapping
 * the label turns on a debug session.
 */
package com.evrovan.nearbylive.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.views.activities.BuyGoldMembershipActivity;
import com.evrovan.nearbylive.views.activities.BuyPointsActivity;
import com.evrovan.nearbylive.views.activities.BuyPointsSaleActivity;
import com.evrovan.nearbylive.views.activities.SettingsActivity;

public class EditProfileAccountFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned only inside the session branch of onViewCreated, so it stays null without a
     * session; onResume checks for that.
     */
    private TextView debug;
    private LinearLayout kinLayout;
    private Button learnMoreKin;

    public static EditProfileAccountFragment newInstance() {
        return new EditProfileAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile_account, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Checked on every resume because the socket state can change while the screen is
            // away. "WS: O" means open, "WS: C" means closed, and "WS: ?" covers a null socket or
            // any other state.
            if(debug != null){
                if(NearbyApplication.socket != null && NearbyApplication.socket.isOpen())
                    debug.setText("WS: O");
                else if(NearbyApplication.socket != null && NearbyApplication.socket.isClosed())
                    debug.setText("WS: C");
                else
                    debug.setText("WS: ?");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        kinLayout = view.findViewById(R.id.kinenabled);
        // Without a session nothing below runs: the views keep their layout defaults and no click
        // listeners are attached.
        if (Session.getHasSession()) {
            ((TextView)view.findViewById(R.id.email)).setText(Session.getCurrent().emailAddress);

            Switch hideProfile = view.findViewById(R.id.hideProfile);

            // status 3 marks a hidden profile
            boolean public_hidden = Session.getCurrent().statusID == 3;
            hideProfile.setChecked(public_hidden);

            // Hidden for every session; nothing in this code shows it again.
            kinLayout.setVisibility(View.GONE);

            TextView availablePoints = view.findViewById(R.id.availablePoints);
            TextView lifetimePoints = view.findViewById(R.id.lifetimePoints);
            TextView rank = view.findViewById(R.id.rank);

            // Points appear as raw numbers. A rank of zero or less shows "N/A", so rank 0 shows
            // "N/A" and rank 7 shows "7".
            availablePoints.setText(Long.toString(Session.getCurrent().points.AvailablePoints));
            lifetimePoints.setText(Long.toString(Session.getCurrent().points.LifetimePoints));
            if(Session.getCurrent().points.Ranking <= 0) rank.setText("N/A");
            else rank.setText(Integer.toString(Session.getCurrent().points.Ranking));

            view.findViewById(R.id.getPoints).setOnClickListener(this);

            TextView membershipType = view.findViewById(R.id.membershipType);
            // Gold members get the upgrade button hidden. The listener is still attached, but a
            // view set to GONE cannot be tapped.
            if(Session.getCurrent().getIsGoldMember()) {
                membershipType.setText("Gold");
                view.findViewById(R.id.upgradeMembership).setVisibility(View.GONE);
            }
            else membershipType.setText("Standard");
            view.findViewById(R.id.upgradeMembership).setOnClickListener(this);

            view.findViewById(R.id.accountSettings).setOnClickListener(this);
            view.findViewById(R.id.logoutBtn).setOnClickListener(this);
            view.findViewById(R.id.deactivateAccount).setOnClickListener(this);
            view.findViewById(R.id.changePassword).setOnClickListener(this);

            debug = view.findViewById(R.id.debug);
            try{
                if(NearbyApplication.socket != null && NearbyApplication.socket.isOpen())
                    debug.setText("WS: O");
                else if(NearbyApplication.socket != null && NearbyApplication.socket.isClosed())
                    debug.setText("WS: C");
                else
                    debug.setText("WS: ?");
            } catch(Exception e){
                e.printStackTrace();
            }

        // Turns on the debug session and replaces the label text; the next onResume overwrites
        // that text with the socket state again.
        debug.setOnClickListener(view1 -> {
            Session.getCurrent().setDebugSession();
            debug.setText("Debug Session Enabled Until App Restarts!");
        });

            // Hidden for every session, like the layout hidden above.
            view.findViewById(R.id.earnPoints).setVisibility(View.GONE);

            LinearLayout pointSale = view.findViewById(R.id.pointSale);
            // The banner shows only when the current session reports a point sale.
            if (Session.getHasSession() && Session.getCurrent().isPointSale())
                pointSale.setVisibility(View.VISIBLE);
            else
                pointSale.setVisibility(View.GONE);

            Button getSalePoints = view.findViewById(R.id.getSalePoints);
            getSalePoints.setOnClickListener(clickedView -> {
                startActivity(new Intent(clickedView.getContext(), BuyPointsSaleActivity.class));
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; an id that matches no case does nothing.
        switch (view.getId()) {
            case R.id.changePassword:
                showChangePasswordDialog();
                break;
            case R.id.deactivateAccount:
                showDeactivateAccountDialog();
                break;
            case R.id.getPoints:
                showBuyPointsDialog();
                break;
            case R.id.upgradeMembership:
                showGoldMembershipDialog();
                break;
            case R.id.accountSettings:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case R.id.logoutBtn:
                // Logout runs only after the user taps "Yes", and only if a session still exists
                // at that moment.
                new AlertDialog.Builder(getContext())
                        .setMessage("Are you sure you want to log out?")
                        .setPositiveButton("Yes", (dialog, which) -> {
                            if (Session.getHasSession())
                                Session.getCurrent().logout();
                        })
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();
                break;
        }
    }

    private void showBuyPointsDialog() {
        Intent intent = new Intent(getActivity(), BuyPointsActivity.class);
        startActivity(intent);
    }

    private void showChangePasswordDialog() {
        ChangePasswordDialogFragment dialog = ChangePasswordDialogFragment.newInstance();
        // Needs an attached activity, since getActivity returns null otherwise; both dialog
        // helpers show under the tag "dialog".
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    private void showDeactivateAccountDialog(){
        DeactivateAccountDialogFragment frag = DeactivateAccountDialogFragment.newInstance();
        frag.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    private void showGoldMembershipDialog(){
        Intent intent = new Intent(getActivity(), BuyGoldMembershipActivity.class);
        startActivity(intent);
    }
}
