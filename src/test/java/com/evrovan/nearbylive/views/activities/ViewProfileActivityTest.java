/*
 * Robolectric tests of another user's profile screen, ViewProfileActivity, opened by profile ID.
 * open() waits until the profile is loaded and the collapsing toolbar has a title. list() and
 * tab() switch the view pager to a tab and wait until its RecyclerView has the needed rows laid
 * out, then return the list or its texts. The tests seed the stub server through server() and
 * Model.User, act through widgets and the options menu, and check server state, started intents
 * and toasts.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.stubserver.Model;
import com.evrovan.nearbylive.views.fragments.RecyclerViewTabFragment;
import com.evrovan.nearbylive.views.fragments.ViewProfileRecentActivityTabFragment;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@Config(qualifiers = "h1200dp")
public class ViewProfileActivityTest extends AppTestBase {

    static ViewProfileActivity open(String profileId) {
        Intent intent = new Intent().putExtra(ViewProfileActivity.PROFILE_ID, profileId);
        ViewProfileActivity activity = Robolectric.buildActivity(ViewProfileActivity.class, intent).setup().get();
        CollapsingToolbarLayout title = activity.findViewById(R.id.collapsing_toolbar);
        waitFor("the profile", () -> activity.getProfile() != null && title.getTitle() != null);
        return activity;
    }

    private static List<String> tab(ViewProfileActivity activity, int i, int rows) {
        return texts(list(activity, i, rows));
    }

    /** The list of tab i, once it shows the rows. */
    private static RecyclerView list(ViewProfileActivity activity, int i, int rows) {
        // Tab 2 is a ViewProfileRecentActivityTabFragment whose list has the id listView. Every
        // other tab is a RecyclerViewTabFragment whose "tab" argument equals its index and whose
        // list is the root view. The adapter's item count and the laid-out child count must both
        // reach the requested number of rows, so callers can read the row views.
        activity.viewPager.setCurrentItem(i);
        View page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (i == 2 ? f instanceof ViewProfileRecentActivityTabFragment : f instanceof RecyclerViewTabFragment && f.getArguments().getInt("tab") == i)
                page = f.getView();
        RecyclerView list = i == 2 ? page.findViewById(R.id.listView) : page.findViewById(R.id.root);
        waitFor("tab " + i, () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows && list.getChildCount() >= rows);
        return list;
    }

    @Test
    public void aProfileShowsItsFieldsPhotosRecentPostsAndGifts() {
        String me = newUser("Max", 2, 40, 10.0, 10.0);
        // Tess is 0.1447 degrees of latitude north of Max. At about 111.2 km per degree that is
        // about 16.1 km, which the About tab shows as "16 km".
        String tess = newUser("Tess", 3, 29, 10.1447, 10.0);
        Model.User t = server().user(tess);
        t.interest = "Sailing";
        t.img = "tess-photo";
        t.fields.put("Occupation", "Pilot");
        t.photos.add("photo1");
        server().writePost(tess, 0, "Out on the water today");
        server().setPoints(me, 5, 5);
        signIn(me);
        // The test waits for the gift to land on Tess's server record before the screen is opened.
        People.sendGift(tess, 1);
        waitFor("the gift", () -> !t.gifts.isEmpty());

        ViewProfileActivity activity = open(tess);
        assertEquals("Tess", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        // Tab 0 must reach six rows before its labels and values are checked; Tess, created with
        // gender 3, shows as "Female". Tab 3 lists gifts by sender name.
        List<String> about = tab(activity, 0, 6);
        assertTrue(about.toString(), about.containsAll(List.of("Interests", "Sailing", "Gender", "Female", "Age", "29",
                "Distance", "16 km", "Occupation", "Pilot")));
        tab(activity, 1, 1);
        assertTrue(tab(activity, 2, 1).contains("Out on the water today"));
        assertTrue(tab(activity, 3, 1).contains("Max"));
        // The gift left Tess an alert of type 8.
        assertEquals(8, server().alerts(tess).get(0).type);
        // Tapping the backdrop opens the full image, with Tess's image ID as the "id" extra.
        activity.findViewById(R.id.backdrop).performClick();
        Intent image = nextStarted();
        assertEquals(ImageDialogActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("tess-photo", image.getStringExtra("id"));
    }

    @Test
    public void aTabWhoseViewIsBuiltAgainShowsItsRowsOnce() {
        String me = newUser("Rae", 3, 33, 12.0, 10.0);
        String sid = newUser("Sid", 2, 35, 12.01, 10.0);
        server().user(sid).interest = "Chess";
        signIn(me);
        ViewProfileActivity activity = open(sid);
        tab(activity, 0, 5);
        // Detaching and reattaching the About fragment destroys and rebuilds its view. The rebuilt
        // list must still show the Interests label only once.
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment about = fm.getFragments().stream().filter(f -> f instanceof RecyclerViewTabFragment && f.getArguments().getInt("tab") == 0).findFirst().get();
        fm.beginTransaction().detach(about).commitNow();
        fm.beginTransaction().attach(about).commitNow();
        List<String> rows = tab(activity, 0, 5);
        assertEquals(rows.toString(), 1, rows.stream().filter("Interests"::equals).count());
    }

    @Test
    public void followingFromTheMenuFollowsAndUnfollowsAtOnce() {
        String me = newUser("Fay", 3, 33, 14.0, 10.0);
        String gus = newUser("Gus", 2, 35, 14.01, 10.0);
        signIn(me);
        ViewProfileActivity activity = open(gus);
        // The menu title flips to "Unfollow" straight after the tap, before the server has the
        // follow. Following leaves Gus an alert of type 6, and a newly opened screen reports the
        // profile as a favourite.
        shadowOf(activity).clickMenuItem(R.id.follow_user);
        assertEquals("Unfollow", shadowOf(activity).getOptionsMenu().findItem(R.id.follow_user).getTitle().toString());
        waitFor("the follow", () -> server().user(me).favs.contains(gus));
        assertEquals(6, server().alerts(gus).get(0).type);
        assertTrue(open(gus).getProfile().isFavorite);

        // A second tap reverses both the menu title and the server list.
        shadowOf(activity).clickMenuItem(R.id.follow_user);
        assertEquals("Follow", shadowOf(activity).getOptionsMenu().findItem(R.id.follow_user).getTitle().toString());
        waitFor("the unfollow", () -> server().user(me).favs.isEmpty());
    }

    @Test
    public void theMenuActsOnItsOwnProfileAfterAFollowerWasOpened() {
        String me = newUser("Jo", 3, 33, 18.0, 10.0);
        String kai = newUser("Kai", 2, 35, 18.01, 10.0);
        String lia = newUser("Lia", 3, 35, 18.02, 10.0);
        server().user(lia).favs.add(kai);
        signIn(me);
        ViewProfileActivity kais = open(kai);
        // Tab 4 lists followers; Lia follows Kai, so hers is the only row.
        RecyclerView followers = list(kais, 4, 1);
        assertEquals(List.of("Lia"), texts(followers));
        // Opening Lia's profile from that row and closing it must leave Kai's screen acting on
        // Kai, so the follow has to record exactly Kai.
        followers.getChildAt(0).performClick();
        ViewProfileActivity lias = Robolectric.buildActivity(ViewProfileActivity.class, nextStarted()).setup().get();
        waitFor("Lia's profile", () -> lias.getProfile() != null);
        lias.finish();
        shadowOf(kais).clickMenuItem(R.id.follow_user);
        waitFor("the follow", () -> !server().user(me).favs.isEmpty());
        assertEquals(List.of(kai), List.copyOf(server().user(me).favs));
    }

    @Test
    public void reportingAUserSendsTheChosenTypeAndText() {
        String me = newUser("Hal", 2, 33, 16.0, 10.0);
        String ivy = newUser("Ivy", 3, 35, 16.01, 10.0);
        signIn(me);
        ViewProfileActivity activity = open(ivy);
        shadowOf(activity).clickMenuItem(R.id.report_user);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor("the dialog", dialog::isShowing);
        ((Spinner) dialog.findViewById(R.id.spinner_reporttype)).setSelection(2);
        ((EditText) dialog.findViewById(R.id.report_user_body)).setText("Sends spam links");
        // The main looper is idled once so the selection and text are in place before OK is
        // clicked. It is idled again so the click's work and toast run.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This user has been reported", ShadowToast.getTextOfLatestToast());
        waitFor("the report", () -> server().reports().stream().anyMatch(r -> ivy.equals(r.target)));
        Model.Report report = server().reports().stream().filter(r -> ivy.equals(r.target)).findFirst().get();
        assertEquals(me, report.by);
        assertEquals(3, report.type);
        assertEquals("Sends spam links", report.text);
    }
}
