/*
 * Robolectric tests of the People tab's pager. Each test signs in a new user at its own southern
 * latitude, places others a few hundredths of a degree away, and checks grid rows, the filter
 * screen's effect, distance units and paging. page builds one main activity per test into main on
 * first use, switches the pager and polls for the matching PeopleFragment. names waits for rows
 * and reads display names in adapter order. filter drives PeopleSearchSettingsActivity from the
 * page's menu, then pauses and resumes main so the page loads again; since JUnit makes a new
 * instance for each test, main starts null every time.
 */
package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;
import com.evrovan.nearbylive.views.activities.PeopleSearchSettingsActivity;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.travijuu.numberpicker.library.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

public class PeopleFragmentTest extends AppTestBase {
    /**
     * Shared by page and filter within one test: built on the first page call and reused after
     * that, so filter must only run after page has been called.
     */
    private ActivityController<NavigationDrawersBaseActivity> main;

    private PeopleFragment page(int page) {
        // Later calls reuse the same activity and only switch the pager item.
        if (main == null) {
            main = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup();
            ((BottomNavigationView) main.get().findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_people);
        }
        ((ViewPager) main.get().findViewById(R.id.view_pager)).setCurrentItem(page);
        // Pager item n holds the page whose "section_number" argument is n − 1; the one-element
        // array carries the found fragment out of the lambda.
        PeopleFragment[] found = new PeopleFragment[1];
        // The People fragment's child fragments are searched on every poll until that page exists
        // with its view made.
        waitFor("page " + page, () -> {
            for (Fragment f : main.get().getSupportFragmentManager().findFragmentByTag("people").getChildFragmentManager().getFragments())
                if (f instanceof PeopleFragment && f.getArguments().getInt("section_number") == page - 1 && f.getView() != null)
                    found[0] = (PeopleFragment) f;
            return found[0] != null;
        });
        return found[0];
    }

    private static GridView grid(PeopleFragment f) {
        return f.getView().findViewById(R.id.gridView);
    }

    /** The first n names of the list, nearest first; people of other tests live far away. */
    private static List<String> names(GridView grid, int n) {
        // At least n rows, not exactly n, so extra rows further down do not stall the wait.
        waitFor(n + " people", () -> grid.getAdapter().getCount() >= n);
        List<String> out = new ArrayList<>();
        // Adapter order is taken as the shown order, nearest first.
        for (int i = 0; i < n; i++) out.add(((ProfileEntity) grid.getAdapter().getItem(i)).displayName);
        return out;
    }

    /** Opens the filter screen from the page's menu, changes it, goes back and lets the page reload. */
    private void filter(PeopleFragment page, Consumer<PeopleSearchSettingsActivity> change) {
        // The filter menu item is fed straight to the page, which should start the settings
        // screen; that intent is then built into a real activity.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.filter));
        Intent filter = nextStarted();
        assertEquals(PeopleSearchSettingsActivity.class.getName(), filter.getComponent().getClassName());
        PeopleSearchSettingsActivity settings = Robolectric.buildActivity(PeopleSearchSettingsActivity.class, filter).setup().get();
        change.accept(settings);
        // Going back ends the change, and pausing then resuming main makes the page load with the
        // new settings.
        settings.onBackPressed();
        main.pause().resume();
    }

    private static boolean women(GridView grid) {
        // Any genderID other than 3 fails; an empty adapter passes, which is why callers also
        // require a minimum count.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((ProfileEntity) grid.getAdapter().getItem(i)).genderID != 3) return false;
        return true;
    }

    @Test
    public void nearbyOnlineAndFollowingListTheRightPeopleAndTheFilterNarrowsNearby() {
        String me = newUser("Quinn", 2, 30, -45.0, 170.0);
        newUser("Nia", 3, 25, -45.01, 170.0);
        String ola = newUser("Ola", 3, 41, -45.02, 170.0);
        String rex = newUser("Rex", 2, 38, -45.03, 170.0);
        // Ola was last seen three hours ago, which her nearby row shows and which keeps her off
        // the second page.
        server().user(ola).last = System.currentTimeMillis() - 3 * 3_600_000L;
        // Rex becomes the only person Quinn follows.
        server().user(me).favs.add(rex);
        signIn(me);

        GridView nearby = grid(page(1));
        // Each step of 0.01° of latitude is about 1.1 km, so Nia, Ola and Rex sit about 1, 2 and 3
        // km away in that order, and Nia's row reads "1 km".
        assertEquals(List.of("Nia", "Ola", "Rex"), names(nearby, 3));
        List<String> shown = texts(nearby);
        assertTrue(shown.toString(), shown.containsAll(List.of("Nia", "25", "1 km", "Ola", "3 hours ago")));
        // Position 2 is Rex, and his id goes to the profile screen.
        nearby.performItemClick(nearby.getChildAt(2), 2, 2);
        Intent profile = nextStarted();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(rex, profile.getStringExtra("profileId"));
        assertEquals(List.of("Nia", "Rex"), names(grid(page(2)), 2));
        GridView following = grid(page(3));
        assertEquals(List.of("Rex"), names(following, 1));
        // Exactly one row, so no one else is listed as followed.
        assertEquals(1, following.getAdapter().getCount());

        PeopleFragment nearbyPage = page(1);
        // Unchecking showMales leaves Nia and Ola, both genderID 3, as the two nearest.
        filter(nearbyPage, settings -> ((CheckBox) settings.findViewById(R.id.showMales)).setChecked(false));
        GridView reloaded = grid(nearbyPage);
        // The reloaded grid may briefly hold the old rows, so the wait also checks that every row
        // has genderID 3.
        waitFor("women only", () -> reloaded.getAdapter().getCount() >= 2 && women(reloaded));
        assertEquals(List.of("Nia", "Ola"), names(reloaded, 2));
    }

    @Test
    public void theServerAppliesAgePhotoNameAndLastOnlineFilters() {
        String me = newUser("Lou", 2, 30, -47.0, 170.0);
        // Six of the seven others get a photo; Bare stays without one.
        String[] photo = {newUser("Pia", 3, 30, -47.01, 170.0), newUser("Young", 3, 20, -47.01, 170.0),
                newUser("Old", 3, 50, -47.01, 170.0), newUser("Anonymous", 3, 30, -47.01, 170.0),
                newUser("Stale", 3, 30, -47.01, 170.0), newUser("Philippa", 3, 31, -47.02, 170.0)};
        newUser("Bare", 3, 30, -47.01, 170.0);
        for (String id : photo) server().user(id).img = "photo-" + id;
        // Stale was last seen two hours ago.
        server().user(photo[4]).last = System.currentTimeMillis() - 2 * 3_600_000L;
        signIn(me);
        PeopleFragment nearby = page(1);
        // Waiting for eight rows makes sure the unfiltered load is done before the filter changes.
        names(grid(nearby), 8);
        // With photo, name, ages 25 to 35 and last-online choice 1 set, Young (20) and Old (50)
        // fail on age, Bare on photo and Stale on last online, and Anonymous, which meets all of
        // those, must fail on name; Pia at 0.01° comes before Philippa at 0.02°.
        filter(nearby, settings -> {
            ((CheckBox) settings.findViewById(R.id.onlyWithPhoto)).setChecked(true);
            ((CheckBox) settings.findViewById(R.id.onlyWithName)).setChecked(true);
            ((NumberPicker) settings.findViewById(R.id.minAge)).setValue(25);
            ((NumberPicker) settings.findViewById(R.id.maxAge)).setValue(35);
            ((Spinner) settings.findViewById(R.id.lastOnline)).setSelection(1);
        });
        assertEquals(List.of("Pia", "Philippa"), names(grid(nearby), 2));
        // Only the name text changes and the earlier settings stay, so "phil" leaves Philippa but
        // not Pia.
        filter(nearby, settings -> ((EditText) settings.findViewById(R.id.name)).setText("phil"));
        waitFor("the name search", () -> grid(nearby).getAdapter().getCount() == 1 && names(grid(nearby), 1).equals(List.of("Philippa")));
    }

    @Test
    public void distancesComeInTheUnitChosenInTheSettings() {
        String me = newUser("Uma", 3, 30, -49.0, 170.0);
        // Vic is 0.1447° of latitude south, about 16.09 km, shown as "16 km", and 16.09 / 1.609 ≈
        // 10 gives "10 mi".
        newUser("Vic", 2, 30, -49.1447, 170.0);
        signIn(me);
        GridView nearby = grid(page(1));
        names(nearby, 1);
        assertTrue(texts(nearby).contains("16 km"));
        // pref_uom false selects miles; commit writes at once so the reload already sees it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_uom", false).commit();
        ((BottomNavigationView) main.get().findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_people);
        // Reselecting the People tab makes the page load again and format distances in the new
        // unit.
        waitFor("miles", () -> texts(grid(page(1))).contains("10 mi"));
    }

    @Test
    public void theNextPageIsAskedForOnceAndNoOneIsListedTwice() {
        String me = newUser("Ike", 2, 30, -51.0, 170.0);
        // A name prefix unique to this run, so only the 31 people made here match.
        String tag = "Pg" + System.nanoTime();
        for (int i = 0; i < 31; i++) newUser(tag + i, 3, 30, -51.01, 170.0);
        // The prefix is stored under "q" in the "Nearby_new" preferences before sign-in, which
        // narrows the list to those 31 users.
        RuntimeEnvironment.getApplication().getSharedPreferences("Nearby_new", Context.MODE_PRIVATE).edit().putString("q", tag).commit();
        signIn(me);
        GridView grid = grid(page(1));
        // 30 of the 31 come with the first page.
        waitFor("the first page", () -> grid.getAdapter().getCount() >= 30);
        // Binding the last row twice must ask for the second page only once.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        waitFor("the second page", () -> grid.getAdapter().getCount() > 30);
        boolean[] later = {false};
        // A further request with the same text is sent and awaited, giving any extra page request
        // made by the double bind time to come back before the rows are counted.
        People.getPeople(new DataCallback<ProfileEntity[]>() {
            public void onData(ProfileEntity[] data) { later[0] = true; }
            public void onError() { later[0] = true; }
        }, 0, 13, 130, false, false, tag, 10080, 0);
        waitFor("a later answer", () -> later[0]);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((ProfileEntity) grid.getAdapter().getItem(i)).deviceProfileID);
        // 31 distinct device profile ids and 31 rows: nobody is missing and nobody was appended
        // twice.
        assertEquals(ids.toString(), 31, new HashSet<>(ids).size());
        assertEquals(31, ids.size());
    }
}
