/*
 * Tests the sale screen, which the account page offers only while the server has a sale running. A
 * sale package goes through the same order and checkout path as normal points, and the screen
 * links back to the normal prices.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.stubserver.Model;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BuyPointsSaleActivityTest extends AppTestBase {

    @Test
    public void theSaleOpensFromTheAccountPageWhileTheServerHasOne() {
        String id = newUser("Rita", 3, 27, 51.5, -0.12);
        server().setSale(true);
        signIn(id);
        ProfileActivity account = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.pointSale).getVisibility());
        account.findViewById(R.id.getSalePoints).performClick();
        Intent open = nextStarted();
        assertEquals(BuyPointsSaleActivity.class.getName(), open.getComponent().getClassName());

        BuyPointsSaleActivity sale = Robolectric.buildActivity(BuyPointsSaleActivity.class, open).setup().get();
        Spinner packages = sale.findViewById(R.id.packages);
        assertEquals(3, packages.getCount());
        packages.setSelection(1);
        // Position 1 is the 5000-point package at 49.99, the same price as the 500-point package
        // on the normal screen, so the sale gives ten times the points.
        waitFor("the selection", () -> "points_5000".equals(sale.getSelectedPackage().getSKu()));
        Intent page = BuyPointsActivityTest.buyAndOpenedPage(sale);
        Model.Purchase order = BuyPointsActivityTest.purchasesOf(id).get(0);
        assertEquals(5000, order.points);
        assertEquals(49.99, order.amount, 0.001);
        assertTrue(page.getDataString().endsWith("/api/paypal/checkout/" + order.id));
        // Opening checkout credits nothing, so available points stay at zero.
        assertEquals(0, server().user(id).available);

        sale.findViewById(R.id.viewNormalPrices).performClick();
        assertEquals(BuyPointsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutASaleTheAccountPageHidesIt() {
        // The sale is switched off on the server before sign-in, so the account page is built
        // without one.
        server().setSale(false);
        signIn(newUser("Sam", 2, 45, 51.5, -0.12));
        ProfileActivity account = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(View.GONE, account.findViewById(R.id.pointSale).getVisibility());
    }
}
