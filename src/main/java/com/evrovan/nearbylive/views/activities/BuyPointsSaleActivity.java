/*
 * Sale version of the point purchase screen. It handles purchases the same way as
 * BuyPointsActivity, but with larger sale packages and a button that opens the normal-price
 * screen. A completed purchase credits the session with the point count parsed from the SKU. The
 * alternative path opens a payment URL fetched from Gift for the selected count and price.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.virtualextras.IPurchasePackage;
import com.evrovan.nearbylive.data.entities.virtualextras.PointPackage;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Gift;

public class BuyPointsSaleActivity extends IabBaseActivity {


    public static String POINT_SALE_TAG = "point_sale";

    @Override
    public void onPurchaseComplete() {
        // Credits points by parsing the SKU after its first seven characters. For example, a
        // package whose SKU tail is '750' adds 750 points, while a non-numeric tail throws
        // NumberFormatException.
        Session.getCurrent().points.AvailablePoints += Integer.parseInt(getSelectedPackage().getSKu().substring(7));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_buy_points_sale);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Points Sale");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button viewNormalPrices = this.findViewById(R.id.viewNormalPrices);
        // Starts BuyPointsActivity on top of this screen, which stays in the back stack beneath
        // it.
        viewNormalPrices.setOnClickListener(v -> startActivity(new Intent(v.getContext(), BuyPointsActivity.class)));

        addPackages(
                PointPackage.getPointPackage(750, 29.99),
                PointPackage.getPointPackage(5000, 49.99),
                PointPackage.getPointPackage(75000, 99.99));

        // Runs after the layout, the button listener and the packages are set up, in the same
        // order as the other purchase screens.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPackageChange(IPurchasePackage newPackage) {

    }

    @Override
    protected void performAlternativePurchase() {
        // The cast holds because only PointPackage instances are added in onCreate.
        PointPackage selected = (PointPackage)getSelectedPackage();

        Gift.getPaymentUrl(
                new DataCallback<String>() {
                    @Override
                    public void onData(String data) {
                        // The payment URL comes back through this callback. On error nothing opens
                        // and the screen stays as it was.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                        BuyPointsSaleActivity.this.startActivity(i);
                    }

                    @Override
                    public void onError() {

                    }
                },
                selected.pointCount,
                selected.price);
    }
}
