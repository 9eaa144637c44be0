/*
 * Point purchase screen built on IabBaseActivity, with three point packages. A completed purchase
 * adds the point count, read from the SKU, to the session's available points. The alternative path
 * asks Gift for a payment URL for the selected package's count and price and opens it.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.virtualextras.IPurchasePackage;
import com.evrovan.nearbylive.data.entities.virtualextras.PointPackage;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Gift;

public class BuyPointsActivity extends IabBaseActivity {


    @Override
    public void onPurchaseComplete() {
        // substring(7) drops the first seven characters of the SKU and parses the rest. For
        // example, a tail of '100' adds 100 points, while a non-numeric tail throws
        // NumberFormatException.
        Session.getCurrent().points.AvailablePoints += Integer.parseInt(getSelectedPackage().getSKu().substring(7));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_buy_points);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Buy Points");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addPackages(
                PointPackage.getPointPackage(10, 4.99),
                PointPackage.getPointPackage(100, 29.99),
                PointPackage.getPointPackage(500, 49.99));

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPackageChange(IPurchasePackage newPackage) {

    }

    @Override
    protected void performAlternativePurchase() {
        // The cast holds because every package added in onCreate is a PointPackage.
        PointPackage selected = (PointPackage)getSelectedPackage();

        Gift.getPaymentUrl(
                new DataCallback<String>() {
                    @Override
                    public void onData(String data) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                        BuyPointsActivity.this.startActivity(i);
                    }

                    @Override
                    public void onError() {

                    }
                },
                selected.pointCount,
                selected.price);
    }
}
