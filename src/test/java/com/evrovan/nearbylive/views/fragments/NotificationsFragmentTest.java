package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.evrovan.nearbylive.views.activities.ViewStreamPostActivity;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class NotificationsFragmentTest extends AppTestBase {

    private static <T> DataCallback<T> ignore() {
        return new DataCallback<T>() {
            @Override
            public void onData(T data) {
            }

            @Override
            public void onError() {
            }
        };
    }

    private static Fragment alertsPage(FragmentActivity activity, int position) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("notifications");
        return pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    @Test
    public void giftsFollowsViewsPropsAndCommentsArriveAsAlertsAndATapDoesWhatItsButtonSays() {
        String me = newUser("Alice", 3, 28, 51.5, -0.12);
        String bob = newUser("Bob", 2, 31, 51.51, -0.12);
        server().setPoints(bob, 100, 100);
        actAs(me, () -> Stream.post(ignore(), "Sunny day", "", ""), "my post", () -> !server().posts(me).isEmpty());
        int post = server().posts(me).get(0).id;
        actAs(bob, () -> {
            Account.follow(me, true);
            People.getProfile(ignore(), me, false);
            People.sendGift(me, 1);
            Stream.giveProps(ignore(), post);
            Stream.postComment(ignore(), post, "Lovely", "");
        }, "five alerts", () -> server().alerts(me).size() == 5);
        signIn(me);

        NavigationDrawersBaseActivity activity = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        BottomNavigationView bar = activity.findViewById(R.id.bottomBar);
        waitFor("the unread count", () -> Session.getCurrent().getUnreadSystemMessageCount() == 5);
        waitFor("the badge", () -> bar.getBadge(R.id.tab_notifications) != null && bar.getBadge(R.id.tab_notifications).isVisible());

        activity.findViewById(R.id.tab_notifications).performClick();
        waitFor("the alert pages", () -> alertsPage(activity, 1) != null && alertsPage(activity, 1).getView() != null);
        ListView all = alertsPage(activity, 0).getView().findViewById(R.id.listView);
        waitFor("the alerts", () -> all.getCount() == 5);
        assertEquals(List.of("Bob commented on your post", "Lovely", "moments ago", "New"), texts(all.getChildAt(0)));
        ListView gifts = alertsPage(activity, 1).getView().findViewById(R.id.listView);
        waitFor("the gifts tab", () -> gifts.getCount() == 1);
        assertEquals("Bob sent you a gift: Rose", texts(gifts.getChildAt(0)).get(0));
        waitFor("the badge to clear", () -> !bar.getBadge(R.id.tab_notifications).isVisible());

        all.getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals(ViewStreamPostActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(post, open.getIntExtra("postId", 0));
        assertEquals(View.GONE, all.getChildAt(0).findViewById(R.id.unread).getVisibility());
        gifts.getChildAt(0).performClick();
        open = nextStarted();
        assertEquals(ViewProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bob, open.getStringExtra("profileId"));
    }

    @Test
    public void probePaging() {
        String me = newUser("Alice", 3, 28, 51.5, -0.12);
        String bob = newUser("Bob", 2, 31, 51.51, -0.12);
        actAs(me, () -> Stream.post(ignore(), "Sunny day", "", ""), "my post", () -> !server().posts(me).isEmpty());
        int post = server().posts(me).get(0).id;
        actAs(bob, () -> {
            for (int i = 1; i <= 25; i++) Stream.postComment(ignore(), post, "Comment " + i, "");
        }, "25 alerts", () -> server().alerts(me).size() == 25);
        signIn(me);
        NavigationDrawersBaseActivity activity = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        activity.findViewById(R.id.tab_notifications).performClick();
        waitFor("the alert pages", () -> alertsPage(activity, 0) != null && alertsPage(activity, 0).getView() != null);
        ListView all = alertsPage(activity, 0).getView().findViewById(R.id.listView);
        waitFor("the first page", () -> all.getCount() >= 20);
        System.out.println("DBG first " + all.getCount());
        all.setSelection(all.getCount() - 1);
        waitFor("the next page", () -> all.getCount() >= 25);
        for (int i = 0; i < 20; i++) { waitFor("x", () -> true); all.setSelection(all.getCount() - 1); try { Thread.sleep(50); } catch (Exception e) {} }
        System.out.println("DBG after " + all.getCount());
        activity.recreate();
        System.out.println("DBG recreated");
    }
}
