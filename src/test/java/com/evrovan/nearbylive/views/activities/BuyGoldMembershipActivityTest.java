/*
 * Tests the gold membership upgrade. The account page shows the tier and the upgrade button.
 * Without a store set up, the purchase screen opens a card payment page. A store purchase the
 * server does not confirm leaves the user without gold. For the store case the test puts in
 * PaidStore, which answers every purchase and every consume at once with an OK result, so only the
 * server decides the outcome.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.billing.util.IabHelper;
import com.evrovan.nearbylive.billing.util.IabResult;
import com.evrovan.nearbylive.billing.util.Purchase;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.stubserver.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class BuyGoldMembershipActivityTest extends AppTestBase {

    /** Test-only store that says every purchase is paid, with a token no real store issued. */
    static class PaidStore extends IabHelper {
        PaidStore(Activity a) {
            super(a, "");
        }

        @Override
        public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener l) {
            l.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "paid"), new Purchase() {
                @Override
                public String getToken() {
                    // The token is built from the SKU, so the server's record can be matched to
                    // the package that was bought, as the refusal test asserts.
                    return "token-of-" + sku;
                }
            });
        }

        @Override
        public void consumeAsync(Purchase p, OnConsumeFinishedListener l) {
            l.onConsumeFinished(p, new IabResult(BILLING_RESPONSE_RESULT_OK, "consumed"));
        }
    }

    @Test
    public void upgradingWithoutAStoreOpensTheCardPaymentPage() {
        String id = newUser("Tara", 3, 31, 51.5, -0.12);
        signIn(id);
        ProfileActivity account = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Standard", ((TextView) account.findViewById(R.id.membershipType)).getText().toString());
        account.findViewById(R.id.upgradeMembership).performClick();
        Intent open = nextStarted();
        assertEquals(BuyGoldMembershipActivity.class.getName(), open.getComponent().getClassName());

        BuyGoldMembershipActivity buy = Robolectric.buildActivity(BuyGoldMembershipActivity.class, open).setup().get();
        View trial = buy.findViewById(R.id.trial);
        // The trial note shows for the default package and hides when another one is chosen;
        // position 2 is the yearly package.
        waitFor("the trial note", () -> trial.getVisibility() == View.VISIBLE);
        ((Spinner) buy.findViewById(R.id.packages)).setSelection(2);
        waitFor("the yearly package", () -> trial.getVisibility() == View.GONE);
        assertEquals("gold_membership_yearly", buy.getSelectedPackage().getSKu());

        Intent page = BuyPointsActivityTest.buyAndOpenedPage(buy);
        // The expected address puts a plan tag and the user id, joined by a pipe, in its query.
        // Opening the page changes neither the server's gold flag nor the session's.
        assertEquals("https://www.app.example/pay-using-stripe?d=gold_monthly|" + id, page.getDataString());
        assertFalse(server().user(id).gold());
        assertFalse(Session.getCurrent().getIsGoldMember());
    }

    @Test
    public void aStorePurchaseTheServerRefusesGivesNoGold() {
        String id = newUser("Uma", 3, 26, 51.5, -0.12);
        signIn(id);
        BuyGoldMembershipActivity buy = Robolectric.buildActivity(BuyGoldMembershipActivity.class).setup().get();
        // Replacing the private helper and marking setup as done makes the buy button take the
        // store path instead of the card page.
        ReflectionHelpers.setField(IabBaseActivity.class, buy, "mHelper", new PaidStore(buy));
        ReflectionHelpers.setField(IabBaseActivity.class, buy, "iabSetupComplete", true);
        buy.findViewById(R.id.buy_btn).performClick();
        waitFor("the purchase record", () -> !BuyPointsActivityTest.purchasesOf(id).isEmpty());
        Model.Purchase p = BuyPointsActivityTest.purchasesOf(id).get(0);
        assertEquals("gold_membership_monthly", p.sku);
        assertEquals("token-of-gold_membership_monthly", p.token);
        // The server keeps a record for the token even though it refuses it, with a state that
        // starts with unpaid.
        assertTrue(p.state.startsWith("unpaid"));
        // Waits one second of wall-clock time, so any late server answer has had the chance to
        // show a dialog, finish the screen or grant gold before those are checked.
        long answered = System.currentTimeMillis() + 1000;
        waitFor("the server's answer", () -> System.currentTimeMillis() > answered);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(buy.isFinishing());
        assertFalse(server().user(id).gold());
        assertFalse(Session.getCurrent().getIsGoldMember());
    }

    @Test
    public void goldMembersSeeGoldAndNoUpgrade() {
        String id = newUser("Vera", 3, 35, 51.5, -0.12);
        // Gold is set on the server before sign-in, so the session starts as a gold member.
        server().setGold(id, true);
        signIn(id);
        ProfileActivity account = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Gold", ((TextView) account.findViewById(R.id.membershipType)).getText().toString());
        assertEquals(View.GONE, account.findViewById(R.id.upgradeMembership).getVisibility());
    }
}
