/*
 * Robolectric tests of the gift screen. open builds SendGiftActivity for a recipient's profile id
 * and waits for the gift list; pick sets a spinner and idles the main looper so the screen reacts
 * before the next step; sendPoints switches the gift type to points, types an amount and taps
 * send. Balances, gifts and alerts are then read from the server behind server(), where each
 * sender starts from setPoints(..., 20, 20) with an available balance of 20.
 */
package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.activities.SendGiftActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class SendGiftFragmentTest extends AppTestBase {

    private static SendGiftActivity open(String profileId) {
        Intent intent = new Intent().putExtra(SendGiftActivity.PROFILE_ID, profileId);
        SendGiftActivity activity = Robolectric.buildActivity(SendGiftActivity.class, intent).setup().get();
        RecyclerView gifts = activity.findViewById(R.id.giftList);
        // Rows appear only after the gift catalogue has loaded.
        waitFor("the gifts", () -> gifts.getChildCount() > 0);
        return activity;
    }

    private static void pick(SendGiftActivity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Idling runs the selection callbacks queued on the main looper, which swap the visible
        // controls or the gift list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sendPoints(String profileId, String points) {
        SendGiftActivity activity = open(profileId);
        // Position 1 of the gift type spinner sends points instead of a gift.
        pick(activity, R.id.giftType, 1);
        ((EditText) activity.findViewById(R.id.points)).setText(points);
        activity.findViewById(R.id.send_gift).performClick();
    }

    @Test
    public void sendingAGiftPaysForItAndTheRecipientGetsIt() {
        String me = newUser("Zed", 2, 33, 26.0, 10.0);
        String amy = newUser("Amy", 3, 30, 26.01, 10.0);
        server().setPoints(me, 20, 20);
        signIn(me);
        SendGiftActivity activity = open(amy);
        assertEquals("20", ((TextView) activity.findViewById(R.id.available_points)).getText().toString());
        RecyclerView gifts = activity.findViewById(R.id.giftList);
        // The first category lists Rose at 5 points and Heart at 10.
        assertEquals(List.of("Rose", "5 points", "Heart", "10 points"), texts(gifts));
        gifts.getChildAt(0).performClick();
        activity.findViewById(R.id.send_gift).performClick();
        // The screen finishes on the tap, before the server has answered.
        assertTrue(activity.isFinishing());
        // 20 − 5 for the Rose leaves 15.
        waitFor("the payment", () -> server().user(me).available == 15);
        assertEquals("Rose", server().user(amy).gifts.get(0).name);
        assertEquals(1, server().alerts(amy).get(0).type);
    }

    @Test
    public void tooFewPointsAreRefusedForGiftsAndPoints() {
        String me = newUser("Yan", 2, 33, 28.0, 10.0);
        String bo = newUser("Bo", 3, 30, 28.01, 10.0);
        server().setPoints(me, 20, 20);
        signIn(me);
        SendGiftActivity activity = open(bo);
        // Category position 2 loads a list whose first gift costs more than the 20 points held,
        // shown by the send button being hidden.
        pick(activity, R.id.category, 2);
        RecyclerView gifts = activity.findViewById(R.id.giftList);
        waitFor("the Fun gifts", () -> texts(gifts).contains("Trophy"));
        gifts.getChildAt(0).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.send_gift).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_enough_points).getVisibility());

        // 30 is more than the 20 held and is refused; 7 is accepted, so Bo ends with 7 and Yan
        // with 20 − 7 = 13.
        sendPoints(bo, "30");
        sendPoints(bo, "7");
        waitFor("the points", () -> server().user(bo).available == 7);
        assertEquals(13, server().user(me).available);
        assertEquals(2, server().alerts(bo).get(0).type);
        // A single points alert shows that the refused 30 created none.
        assertEquals(1, server().alerts(bo).stream().filter(a -> a.type == 2).count());
    }

    @Test
    public void aTapWithNoGiftOrNoWholeAmountSendsNothingAndStays() {
        String me = newUser("Xia", 2, 33, 30.0, 10.0);
        String cy = newUser("Cy", 3, 30, 30.01, 10.0);
        server().setPoints(me, 20, 20);
        signIn(me);
        SendGiftActivity activity = open(cy);
        // With no gift picked yet, the tap must not finish the screen.
        activity.findViewById(R.id.send_gift).performClick();
        assertFalse(activity.isFinishing());
        pick(activity, R.id.giftType, 1);
        // An empty amount and a fractional one are both refused, and the balance stays at 20.
        for (String amount : new String[]{"", "1.5"}) {
            ((EditText) activity.findViewById(R.id.points)).setText(amount);
            activity.findViewById(R.id.send_gift).performClick();
            assertFalse(activity.isFinishing());
        }
        assertEquals(20, server().user(me).available);
    }

    @Test
    public void eachGiftScreenSendsToItsOwnProfileAlsoAfterARestart() {
        String me = newUser("Wes", 2, 33, 32.0, 10.0);
        String dee = newUser("Dee", 3, 30, 32.01, 10.0);
        String eli = newUser("Eli", 3, 30, 32.02, 10.0);
        server().setPoints(me, 20, 20);
        signIn(me);
        // The first screen, for Dee, is kept as a controller so it can be recreated after a second
        // screen, for Eli, is opened.
        ActivityController<SendGiftActivity> first = Robolectric.buildActivity(SendGiftActivity.class,
                new Intent().putExtra(SendGiftActivity.PROFILE_ID, dee)).setup();
        SendGiftActivity second = open(eli);
        first.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the fragment's arguments still name Dee, not the later screen's
        // profile.
        assertEquals(dee, first.get().getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getString("profileId"));
        pick(second, R.id.giftType, 1);
        ((EditText) second.findViewById(R.id.points)).setText("3");
        second.findViewById(R.id.send_gift).performClick();
        // 3 points leave 17 and reach Eli, the second screen's own recipient.
        waitFor("the points", () -> server().user(me).available == 17);
        assertEquals(3, server().user(eli).available);
    }
}
