package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;
import com.evrovan.nearbylive.views.activities.ViewConversationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ConversationsFragmentTest extends AppTestBase {

    private static String rows(Fragment page) {
        return String.join("|", texts(page.getView().findViewById(R.id.listView)));
    }

    @Test
    public void theListShowsAllOrActiveConversationsAndCanKeepUnreadOnes() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        String bob = newUser("Bob", 2, 32, 51.51, -0.12);
        String cat = newUser("Cat", 3, 28, 51.52, -0.12);
        String dan = newUser("Dan", 2, 40, 51.53, -0.12);
        server().sendMessage(cat, ann, "[PHOTO-MSG]abcd1234");
        server().conversation(ann, cat).get(0).date -= 2 * 24 * 3600_000L;
        server().sendMessage(dan, ann, "Seen it");
        server().conversation(ann, dan).get(0).read = true;
        server().sendMessage(bob, ann, "Hi Ann");
        server().sendMessage(bob, ann, "[VOICE-MSG]nope");
        signIn(ann);

        NavigationDrawersBaseActivity activity = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_conversations);
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("convos");
        waitFor("the pages", () -> pager.getChildFragmentManager().getFragments().size() == 2);
        List<Fragment> pages = pager.getChildFragmentManager().getFragments();
        Fragment all = pages.get(0).getArguments().getBoolean(ConversationsFragment.ARG_ACTIVE_ONLY) ? pages.get(1) : pages.get(0);
        Fragment active = all == pages.get(0) ? pages.get(1) : pages.get(0);
        waitFor("all rows", () -> rows(all).equals("Bob|[Voice Message]|2|Dan|Seen it|Cat|[Picture Message]|1"));
        waitFor("active rows", () -> rows(active).equals("Bob|[Voice Message]|2|Dan|Seen it"));

        MenuItem unread = shadowOf(activity).getOptionsMenu().findItem(R.id.menuUnread);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, unread);
        waitFor("unread rows", () -> rows(all).equals("Bob|[Voice Message]|2|Cat|[Picture Message]|1"));
        assertTrue(unread.isChecked());
        assertEquals("Bob|[Voice Message]|2|Dan|Seen it", rows(active));

        ListView list = all.getView().findViewById(R.id.listView);
        while (nextStarted() != null) ;
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = nextStarted();
        assertEquals(ViewConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(bob, opened.getStringExtra("profileId"));
    }
}
