package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.stubserver.Model;
import com.evrovan.nearbylive.views.activities.GroupStreamActivity;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class GroupsFragmentTest extends AppTestBase {

    /** The page of the Groups tab at this position (0 my groups, 1 search). */
    private static Fragment groupsPage(FragmentActivity activity, int position) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("groups");
        return pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    private static NavigationDrawersBaseActivity openGroupsTab() {
        NavigationDrawersBaseActivity activity = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        activity.findViewById(R.id.tab_groups).performClick();
        waitFor("the group pages", () -> groupsPage(activity, 1) != null && groupsPage(activity, 1).getView() != null);
        return activity;
    }

    @Test
    public void myGroupsAndSearchListGroupsAndARowOpensItsStreamWhereAPostGoesToThatGroup() {
        String me = newUser("Gina", 3, 30, 51.5, -0.12);
        server().addMember("hikers", me);
        signIn(me);
        NavigationDrawersBaseActivity activity = openGroupsTab();

        View mine = groupsPage(activity, 0).getView();
        waitFor("my groups", () -> texts(mine).contains("Hikers"));
        assertEquals(List.of("Hikers"), texts(mine.findViewById(R.id.listView)));

        View search = groupsPage(activity, 1).getView();
        waitFor("all groups", () -> texts(search).contains("Foodies"));
        EditText box = search.findViewById(R.id.searchBox);
        box.setText("recipes");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> !texts(search).contains("Hikers"));
        RecyclerView list = search.findViewById(R.id.listView);
        assertEquals(List.of("Foodies"), texts(list));

        list.getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals(GroupStreamActivity.class.getName(), open.getComponent().getClassName());
        GroupStreamActivity group = Robolectric.buildActivity(GroupStreamActivity.class, open).setup().get();
        group.findViewById(R.id.fab).performClick();
        waitFor("the compose dialog", () -> group.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = ((ComposeStreamPostDialogFragment) group.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.new_post_text);
        ((EditText) dialog).setText("Best ramen in town?");
        ((View) dialog.getRootView().findViewById(R.id.button)).performClick();
        waitFor("the post", () -> !server().posts(me).isEmpty());
        Model.Post post = server().posts(me).get(0);
        assertEquals("foodies", post.groupId);
        waitFor("the group stream", () -> screenText(group).contains("Best ramen in town?"));
    }
}
