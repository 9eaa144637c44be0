/*
 * Gold membership purchase screen built on IabBaseActivity. It registers three membership packages
 * and shows or hides the free-trial text as the selected package changes. When a purchase
 * completes it marks the session as a gold member, and it offers a browser payment page as an
 * alternative. The layout, views and packages are all set up before super.onCreate is called.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.virtualextras.GoldMembershipPackage;
import com.evrovan.nearbylive.data.entities.virtualextras.IPurchasePackage;

public class BuyGoldMembershipActivity extends IabBaseActivity {
    private TextView trial2;

    @Override
    public void onPurchaseComplete() {
        Session.getCurrent().setIsGoldMember();
    }

    private TextView trial;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView, the view lookups and addPackages all run before super.onCreate, so the
        // trial views and the packages exist by the time the base class's onCreate runs.
        setContentView(R.layout.activity_buy_gold_membership);
        trial = findViewById(R.id.trial);
        trial2 = findViewById(R.id.trial2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Upgrade");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addPackages(
                GoldMembershipPackage.getPackage(
                        "Monthly Subscription",
                        "gold_membership_monthly",
                        4.99,
                        true),
                GoldMembershipPackage.getPackage(
                        "1 Month Membership",
                        "gold_membership_month",
                        7.99,
                        false),
                GoldMembershipPackage.getPackage(
                        "1 Year Membership",
                        "gold_membership_yearly",
                        39.99,
                        false)
        );

        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPackageChange(IPurchasePackage newPackage) {

        // Skips the update when no package is given or the trial views have not been looked up
        // yet.
        if (newPackage ==null || trial == null)
            return;

        // The cast holds because every package added in onCreate is a GoldMembershipPackage.
        if (((GoldMembershipPackage)newPackage).hasFreeTrial){
            trial.setVisibility(View.VISIBLE);
            trial2.setVisibility(View.VISIBLE);
        }
        else{
            trial.setVisibility(View.GONE);
            trial2.setVisibility(View.GONE);
        }
    }


    @Override
    protected void performAlternativePurchase() {
        // Opens the payment page in any ACTION_VIEW handler. The query passes a fixed tag and the
        // device profile id, joined by '|'.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/pay-using-stripe?d=gold_monthly|" + Session.getCurrent().profile.deviceProfileID));
        startActivity(i);
    }
}
