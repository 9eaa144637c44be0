package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NavigationDrawersBaseActivityTest extends AppTestBase {

    static void postAs(String author, String text) {
        signIn(author);
        boolean[] done = {false};
        Stream.post(new DataCallback<Void>() {
            public void onData(Void v) { done[0] = true; }
            public void onError() { throw new AssertionError("post refused"); }
        }, text, "", "");
        waitFor("the post", () -> done[0]);
    }

    @Test
    public void explore() {
        String me = newUser("Ann", 3, 30, 51.5, -0.12);
        String bob = newUser("Bob", 2, 30, 51.51, -0.12);
        postAs(bob, "Hello from the #park");
        signIn(me);
        NavigationDrawersBaseActivity activity = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        try { waitFor("x", () -> screenText(activity).contains("park")); } finally {
        System.out.println("SCREEN:\n" + screenText(activity));
        System.out.println("FRAGS:" + activity.getSupportFragmentManager().getFragments());
        }
    }
}
