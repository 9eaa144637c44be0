/*
 * Tests the points purchase screen when no app store is available. The buy button has the server
 * create an order and then opens the server's checkout page in a browser. The two static helpers
 * are shared with the gold and sale tests. purchasesOf reads one user's records from the server,
 * and the second test uses it to show that neither an unpaid order nor a reused unpaid token adds
 * points.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Gift;
import com.evrovan.nearbylive.stubserver.Model;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

public class BuyPointsActivityTest extends AppTestBase {

    /** Taps the buy button and returns the page the app then opens. */
    static Intent buyAndOpenedPage(IabBaseActivity buy) {
        buy.findViewById(R.id.buy_btn).performClick();
        Intent[] page = new Intent[1];
        // The page opens only after the server answers, so nextStarted is polled inside the
        // condition and its result is kept in the array.
        waitFor("the payment page", () -> (page[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        return page[0];
    }

    /** The purchase records the server holds for this user, oldest first. */
    static List<Model.Purchase> purchasesOf(String id) {
        // Records of other users are dropped by comparing the user id with each record's by field.
        return server().purchases().stream().filter(p -> id.equals(p.by)).collect(Collectors.toList());
    }

    @Test
    public void buyingPointsWithoutAStoreOpensTheServersPaymentPage() {
        String id = newUser("Paula", 3, 30, 51.5, -0.12);
        signIn(id);
        ProfileActivity account = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        account.findViewById(R.id.getPoints).performClick();
        Intent open = nextStarted();
        assertEquals(BuyPointsActivity.class.getName(), open.getComponent().getClassName());

        BuyPointsActivity buy = Robolectric.buildActivity(BuyPointsActivity.class, open).setup().get();
        Spinner packages = buy.findViewById(R.id.packages);
        // Three packages are offered, and position 2 is the 500-point one at 49.99. Each label
        // joins the points, a name and a price.
        assertEquals(3, packages.getCount());
        packages.setSelection(2);
        waitFor("the selection", () -> "points_500".equals(buy.getSelectedPackage().getSKu()));
        assertEquals("500 Nearby Live Points - 49.99 USD", ((TextView) packages.getSelectedView()).getText().toString());
        assertEquals("10 Nearby Live Points - 4.99 USD",
                ((TextView) packages.getAdapter().getDropDownView(0, null, packages)).getText().toString());

        Intent page = buyAndOpenedPage(buy);
        Model.Purchase order = purchasesOf(id).get(0);
        assertEquals(500, order.points);
        assertEquals(49.99, order.amount, 0.001);
        // The page address ends with the order id, which ties the opened page to the stored order.
        assertTrue(page.getDataString().endsWith("/api/paypal/checkout/" + order.id));
    }

    @Test
    public void nothingIsCreditedWithoutPayment() throws Exception {
        String id = newUser("Quinn", 2, 33, 51.5, -0.12);
        signIn(id);
        BuyPointsActivity buy = Robolectric.buildActivity(BuyPointsActivity.class).setup().get();
        Intent page = buyAndOpenedPage(buy);
        // Fetching the checkout page directly shows that the server still reports the order as
        // unpaid.
        HttpURLConnection c = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("unpaid"));
        }

        boolean[] refused = new boolean[2];
        for (int i = 0; i < 2; i++) {
            // A copy of the loop index is needed because the anonymous callback can only capture
            // an effectively final variable.
            int n = i;
            Gift.processPointPurchase("token-never-paid", "points_100", new DataCallback<Object>() {
                @Override
                public void onData(Object data) {
                }

                @Override
                public void onError() {
                    refused[n] = true;
                }
            });
            waitFor("the refusal", () -> refused[n]);
        }
        // Record 0 is the checkout order. Record 1 is the first use of the token, refused as
        // unpaid, and record 2 is its second use, refused as already used.
        assertTrue(purchasesOf(id).get(1).state.startsWith("unpaid"));
        assertTrue(purchasesOf(id).get(2).state.contains("already used"));
        assertEquals(0, server().user(id).available);
        assertEquals(0, server().user(id).lifetime);
        assertEquals(0, Session.getCurrent().points.AvailablePoints);
        assertFalse(buy.isFinishing());
    }
}
