/*
 * Robolectric tests that drive the user's own profile screen through its widgets and then check
 * the results on the stub server behind server(). Each test creates a user and signs in. It
 * reaches ProfileActivity by tapping the toolbar avatar of NavigationDrawersBaseActivity, then
 * gets a page fragment with page() once that fragment has a view. Edits go in through type(), and
 * photos through pickPhoto() and deletePhoto(). Effects that reach the server are awaited with
 * waitFor instead of being asserted at once, because the server state changes after the tap.
 * SettingsActivityTest reuses openFromTheAvatar and page to get to the account page.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evrovan.nearbylive.AppTestBase;
import com.google.android.material.tabs.TabLayout;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.views.fragments.EditProfileAdditionalFieldsFragment;
import com.evrovan.nearbylive.views.fragments.EditProfileAdditionalPhotosFragment;
import com.evrovan.nearbylive.views.fragments.EditProfileMainFragment;
import com.evrovan.nearbylive.views.fragments.MyProfileMoreFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

public class ProfileActivityTest extends AppTestBase {

    /** Taps the avatar on the main screen and opens the screen it starts. */
    public static ProfileActivity openFromTheAvatar() {
        return openFromTheAvatar(Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get());
    }

    /**
     * Clicks every ImageButton child of the toolbar, which includes the navigation button showing
     * the avatar. The loop must wait for a navigation icon first. The activity is then built from
     * the intent the main screen actually started, so any extras that intent carries reach
     * ProfileActivity.
     */
    public static ProfileActivity openFromTheAvatar(NavigationDrawersBaseActivity main) {
        Toolbar toolbar = main.getToolbar();
        waitFor("the avatar", () -> toolbar.getNavigationIcon() != null);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        Intent next = nextStarted();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
    }

    /**
     * Polls the fragment manager until a fragment of the given class also has a view, so callers
     * can use getView() on the result directly. The one-element array lets the lambda hand back
     * what it found. When several fragments match, the last one in the manager's list wins. The
     * unchecked cast holds because of the isInstance test.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(ProfileActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return (T) found[0];
    }

    /**
     * Focuses the field, sets the text and drops focus, which is the full focus cycle a user's
     * edit goes through. Handlers that react to focus loss and handlers that react to text changes
     * therefore both see the new value.
     */
    private static void type(View form, int id, String text) {
        EditText field = form.findViewById(id);
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    /** Taps the photo button of the page and picks a new picture in the chooser it opens. */
    private static void pickPhoto(ProfileActivity activity, View page) throws Exception {
        // Both permissions are granted up front so the fab goes straight to the chooser instead of
        // a permission request; aDeniedCameraIsNotAskedForAgainAndAgain covers the other path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        page.findViewById(R.id.fab).performClick();
        // A real 4 by 4 PNG under the app's files directory gives the chooser result a readable
        // file URI.
        File photo = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getFilesDir());
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Answers the activity the fab started for a result with RESULT_OK and the file's URI as
        // data.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Taps the photo in the row and "Delete" in the menu it opens. */
    private static void deletePhoto(View row) {
        row.findViewById(R.id.photo).performClick();
        // The menu is a popup window, so its list comes from the application shadow. The list has
        // no children until it is measured and laid out. Position 1, the second entry, is the one
        // the doc comment calls Delete.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(0, 0);
        menu.layout(0, 0, 320, 400);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
    }

    @Test
    public void editingMyProfileFromTheAvatarReachesTheServer() throws Exception {
        String me = newUser("Ann", 3, 30, 51.5, -0.12);
        signIn(me);
        // The main screen's controller is kept so it can be paused and stopped while the profile
        // is open, and later restarted and resumed. That resume is the point at which the test
        // expects the toolbar avatar to show the new photo.
        ActivityController<NavigationDrawersBaseActivity> main = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup();
        ProfileActivity activity = openFromTheAvatar(main.get());
        main.pause().stop();
        View form = page(activity, EditProfileMainFragment.class).getView();
        assertEquals("Ann", ((TextView) form.findViewById(R.id.name)).getText().toString());

        // Each field is checked on the server before the next one is typed, so a failure points at
        // the field that did not save.
        type(form, R.id.name, "Annie");
        waitFor("the name", () -> server().user(me).name.equals("Annie"));
        type(form, R.id.age, "31");
        waitFor("the age", () -> server().user(me).age == 31);
        type(form, R.id.interests, "hiking");
        waitFor("the interests", () -> server().user(me).interest.equals("hiking"));
        type(form, R.id.about, "Hello there");
        waitFor("the about text", () -> server().user(me).info.equals("Hello there"));
        form.findViewById(R.id.gender_male).performClick();
        // Tapping the male option stores gender code 2 on the server.
        waitFor("the gender", () -> server().user(me).gender == 2);

        pickPhoto(activity, form);
        waitFor("the photo", () -> !server().user(me).img.isEmpty());
        // The photo's image ID on the server must also become the session profile's display image.
        assertEquals(server().user(me).img, Session.getCurrent().profile.displayImageID);
        Drawable avatar = main.get().getToolbar().getNavigationIcon();
        main.restart().resume();
        // Compares by identity: after the restart, the navigation icon must be a different
        // Drawable object from the one held before.
        waitFor("the new avatar", () -> main.get().getToolbar().getNavigationIcon() != avatar);

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        View fields = page(activity, EditProfileAdditionalFieldsFragment.class).getView();
        ListView list = fields.findViewById(R.id.additionalFieldsList);
        // The ListView builds no row views until it is measured and laid out, and the 2000 pixel
        // height leaves room for the rows. Child 1 is the Occupation row, as the server check on
        // the "Occupation" key shows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        EditText occupation = list.getChildAt(1).findViewById(R.id.freeform);
        occupation.setText("Baker");
        waitFor("the extra field", () -> "Baker".equals(server().user(me).fields.get("Occupation")));
        // Editing the same row a second time must overwrite the value. The name and age saved
        // earlier must survive the extra-field update.
        occupation.setText("Pastry chef");
        waitFor("the changed extra field", () -> "Pastry chef".equals(server().user(me).fields.get("Occupation")));
        assertEquals("Annie", server().user(me).name);
        assertEquals(31, server().user(me).age);
    }

    @Test
    public void anAgeThatIsNoNumberIsRefusedAndATooHighAgeIsCapped() {
        String me = newUser("Bea", 3, 30, 51.5, -0.12);
        signIn(me);
        ProfileActivity activity = openFromTheAvatar();
        View form = page(activity, EditProfileMainFragment.class).getView();

        // A non-number is shown as "0" and is not stored: the session profile keeps the age 30 the
        // user was created with.
        type(form, R.id.age, "abc");
        assertEquals("0", ((TextView) form.findViewById(R.id.age)).getText().toString());
        assertEquals(30, Session.getCurrent().profile.age);

        // An age of 200 reaches the server as 130.
        type(form, R.id.age, "200");
        waitFor("the capped age", () -> server().user(me).age == 130);
    }

    @Test
    public void addedPhotosCanBeRemovedFromBothPhotoLists() throws Exception {
        String me = newUser("Cleo", 3, 28, 48.85, 2.35);
        signIn(me);
        ProfileActivity activity = openFromTheAvatar();
        View photos = page(activity, EditProfileAdditionalPhotosFragment.class).getView();
        ListView list = photos.findViewById(R.id.additionalPhotosList);
        pickPhoto(activity, photos);
        waitFor("the first photo", () -> server().user(me).photos.size() == 1);
        pickPhoto(activity, photos);
        waitFor("the second photo", () -> server().user(me).photos.size() == 2 && list.getAdapter().getCount() == 2);
        // Remembers the second photo, because deleting row 0 must remove the first photo and leave
        // this one.
        String kept = server().user(me).photos.get(1);

        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        deletePhoto(list.getChildAt(0));
        waitFor("the removal", () -> server().user(me).photos.size() == 1);
        assertEquals(kept, server().user(me).photos.get(0));
        assertEquals(1, list.getAdapter().getCount());

        // The screen is reopened so the MyProfileMoreFragment grid loads the photo list afresh,
        // with one photo left.
        activity.finish();
        activity = openFromTheAvatar();
        AdapterView<?> grid = page(activity, MyProfileMoreFragment.class).getView().findViewById(R.id.photosGrid);
        waitFor("the grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 2000);
        deletePhoto(grid.getChildAt(0));
        // The grid drops the photo and shows a toast at once, while the server removal is awaited
        // afterwards.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals("Photo Removed", ShadowToast.getTextOfLatestToast());
        waitFor("the second removal", () -> server().user(me).photos.isEmpty());
    }

    @Test
    public void aRecycledFreeTextRowEditsOnlyTheFieldItNowShows() {
        String me = newUser("Dot", 3, 30, 51.5, -0.12);
        // Occupation is stored on the server before sign-in, so the fields page starts with a
        // value in that row.
        server().user(me).fields.put("Occupation", "Baker");
        signIn(me);
        ProfileActivity activity = openFromTheAvatar();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        ListView list = page(activity, EditProfileAdditionalFieldsFragment.class).getView().findViewById(R.id.additionalFieldsList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Asks the adapter for position 3 while handing it the already built view of row 1 to
        // reuse. The assertions show that position 3 is Hometown: typing into the returned view
        // must save Hometown, while Occupation keeps "Baker".
        View row = list.getAdapter().getView(3, list.getChildAt(1), list);
        ((EditText) row.findViewById(R.id.freeform)).setText("Leeds");
        waitFor("the hometown", () -> "Leeds".equals(server().user(me).fields.get("Hometown")));
        assertEquals("Baker", server().user(me).fields.get("Occupation"));
    }

    @Test
    public void aDeniedCameraIsNotAskedForAgainAndAgain() {
        signIn(newUser("Eve", 3, 30, 51.5, -0.12));
        // Storage is granted and the camera denied, so tapping the fab must request permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The same check runs on both pages that have a photo fab, each on a freshly opened
        // profile screen.
        for (Class<? extends Fragment> type : List.of(EditProfileMainFragment.class, EditProfileAdditionalPhotosFragment.class)) {
            ProfileActivity activity = openFromTheAvatar();
            page(activity, type).getView().findViewById(R.id.fab).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // Reports the first requested permission as granted and the second as denied. It then
            // asserts that the last request is the very same object, meaning no new request
            // followed the denial.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
            assertSame(type.getSimpleName(), asked, shadowOf(activity).getLastRequestedPermission());
        }
    }
}
