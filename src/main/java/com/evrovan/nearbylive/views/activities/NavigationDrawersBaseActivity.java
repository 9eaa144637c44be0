/*
 * Hosts the main screen with a bottom navigation bar, where selecting a tab replaces the single
 * container fragment and reselecting it broadcasts a refresh request. The toolbar's navigation
 * icon is the signed-in user's avatar, which DownloadImageTask downloads and crops to a circle off
 * the main thread, then caches in the static _profileBitmap; clearing that cache makes onRestart
 * fetch it again. A back stack listener shows the up arrow only when more than one entry is
 * stacked, and onBackPressed uses the same threshold to choose between popping and finishing. Tab
 * badges are refreshed from the session on resume and on each "message-count-changed" local
 * broadcast, because the receiver is registered in onResume and unregistered in onPause.
 */
package com.evrovan.nearbylive.views.activities;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.fragments.AlertsViewPagerFragment;
import com.evrovan.nearbylive.views.fragments.ConversationsViewPagerFragment;
import com.evrovan.nearbylive.views.fragments.GroupsViewPagerFragment;
import com.evrovan.nearbylive.views.fragments.PeopleViewPagerFragment;
import com.evrovan.nearbylive.views.fragments.RateAppDialogFragment;
import com.evrovan.nearbylive.views.fragments.StreamViewPagerFragment;
import com.evrovan.nearbylive.views.fragments.WelcomeDialogFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NavigationDrawersBaseActivity 
    extends BaseActivity implements IHasToolbar {

    /**
     * Avatar drawable shared by every instance because it is static; null means it still has to be
     * fetched. It is written on the UI thread in onPostExecute and cleared by clearProfileBitmap.
     */
    private static Drawable _profileBitmap;
    private Toolbar toolbar;

    private AppBarLayout appBarLayout; 
    /**
     * Kept in a field so onDestroy can remove the same listener instance that onCreate registered.
     */
    FragmentManager.OnBackStackChangedListener backStackChangedListener;
    private BottomNavigationView bottomBar;
    View.OnClickListener goBackListener;

    final int READ_IMAGES_PERMISSION_REQUEST = 3;
    boolean gotoAccountDirectly = false;

    /**
     * Only drops the cache so that the next onRestart starts a new download; the icon already on
     * the toolbar stays until that download finishes.
     */
    public static void clearProfileBitmap() {
        _profileBitmap = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads back the tab id written by onSaveInstanceState; the fallback is used only when
            // the key is absent from the bundle.
            _selected = savedInstanceState.getInt("STATE_SELECTED_POSITION", 2);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // up button in action bar clicked; pop the back stack
                getSupportFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On Lollipop and later a scene-transition bundle is passed so the activity transition can
     * animate; older versions start the profile screen plainly.
     */
    public void gotoEditProfile() {
        Intent i = new Intent(this, ProfileActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(i, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(i);
        }    
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A new photo from the profile editor cleared the bitmap, so the avatar is loaded again.
        if (_profileBitmap == null) new DownloadImageTask().execute();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        final FragmentManager fm = getSupportFragmentManager();

        // Assigns the toolbar field and installs it as the action bar before the
        // getSupportActionBar calls below, which dereference the result.
        setSupportActionBar(toolbar = getToolbar());
        // The finished avatar replaces the navigation icon, and tapping that icon opens the
        // profile editor through the listener below.
        new DownloadImageTask().execute();

        toolbar.setNavigationOnClickListener((v -> gotoEditProfile()));

        // A count of 1 hides the up arrow and a count of 2 shows it, the same threshold
        // onBackPressed uses to decide between popping and finishing.
        backStackChangedListener = () -> {
            Log.i("backstack", Integer.toString(getSupportFragmentManager().getBackStackEntryCount()));
            if (getSupportFragmentManager().getBackStackEntryCount()>1) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        };

        // Applies the same rule once now, because the listener only fires on later back stack
        // changes.
        if (getSupportFragmentManager().getBackStackEntryCount()>1) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        fm.addOnBackStackChangedListener(backStackChangedListener);

        bottomBar = findViewById(R.id.bottomBar);
        // Each tab puts a new fragment instance under its own tag. commitAllowingStateLoss avoids
        // an exception if a tab is picked after state was saved, and executePendingTransactions
        // runs the replace at once. Any id not matched here, tab_notifications included, gets the
        // alerts fragment.
        bottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int id = menuItem.getItemId();
                // Update the main content by replacing fragments
                try {
                    if (id == R.id.tab_livestream) { // Stream
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, StreamViewPagerFragment.newInstance(), "stream").commitAllowingStateLoss();
                        getSupportFragmentManager().executePendingTransactions();
                    } else if (id == R.id.tab_conversations) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, ConversationsViewPagerFragment.newInstance(), "convos").commitAllowingStateLoss();
                        getSupportFragmentManager().executePendingTransactions();
                    } else if (id == R.id.tab_groups) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, GroupsViewPagerFragment.newInstance(), "groups").commitAllowingStateLoss();
                        getSupportFragmentManager().executePendingTransactions();
                    } else if (id == R.id.tab_people) {
                        // Only the people tab forces the toolbar visible; the other tabs leave its
                        // visibility as it is.
                        getToolbar().setVisibility(View.VISIBLE);
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, PeopleViewPagerFragment.newInstance(), "people").commitAllowingStateLoss();
                        getSupportFragmentManager().executePendingTransactions();
                    } else {
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, AlertsViewPagerFragment.newInstance(), "notifications").commitAllowingStateLoss();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    // Set only after the transaction succeeds. On an exception the error is logged
                    // and the previous id is kept, but returning true still lets the bar mark the
                    // tapped item as selected.
                    _selected = id;
                } catch (Exception e) {
                    Log.e("Tab", e.toString());
                }
                return true;
            }
        });

        // Reselecting a tab leaves its fragment in place and only sends a local
        // "refresh-requested" broadcast to whatever receivers listen for it.
        bottomBar.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            public void onNavigationItemReselected(MenuItem menuItem) {
                Log.i("Refresh", "Requested");
                LocalBroadcastManager.getInstance(NearbyApplication.getAppContext()).sendBroadcast(new Intent("refresh-requested"));
            }
        });

        // bottomBar was assigned just above, so the null guard in updateNotificationsBadge passes
        // here.
        updateNotificationsBadge();

        // On a fresh launch the stream tab is selected and its fragment is committed explicitly;
        // on recreation the bar is pointed at the id held in _selected.
        if (savedInstanceState == null) {
            bottomBar.setSelectedItemId(R.id.tab_livestream);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, StreamViewPagerFragment.newInstance(), "stream").commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        else {
            bottomBar.setSelectedItemId(_selected);
        }

        // Each dialog class decides for itself through a static check, so neither, one or both may
        // open over the first tab.
        if (WelcomeDialogFragment.ShouldShowDialog()) {
            WelcomeDialogFragment.newInstance(this).show(getSupportFragmentManager(), "welcome");
        }

        if (RateAppDialogFragment.ShouldShowDialog()) {
            RateAppDialogFragment.newInstance().show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Looks up the toolbar once and caches it; onCreate assigns the field through this method, so
     * both refer to the same view.
     */
    @Override
    public Toolbar getToolbar() {
        if (toolbar==null)
            toolbar = findViewById(R.id.toolbar);
        return toolbar;
    }

    /**
     * Same lazy lookup and caching as getToolbar, applied to the app bar layout.
     */
    @Override
    public AppBarLayout getAppBarLayout() {
        if (appBarLayout==null)
            appBarLayout = findViewById(R.id.appBarLayout);
        return appBarLayout;
    }

    @Override
    protected void onDestroy() {
        final FragmentManager fm = getSupportFragmentManager();
        // Unregisters the listener added in onCreate so the fragment manager does not call into a
        // destroyed activity.
        fm.removeOnBackStackChangedListener(backStackChangedListener);
        super.onDestroy();
    }
    /**
     * Holds a menu item id, not an index. It is written by tab selection and by restore, and saved
     * in onSaveInstanceState.
     */
    private int _selected = 0;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("STATE_SELECTED_POSITION", _selected);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override  
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // With one entry or none the activity finishes instead of popping.
        if (getSupportFragmentManager().getBackStackEntryCount()>1)
            getSupportFragmentManager().popBackStack();
        else
            finish();
    }

    @Override
    protected void onPause() {
        // Stop listening to broadcasts when the activity is paused
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageCountReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Listen for message count changes
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageCountReceiver,
                new IntentFilter("message-count-changed"));
        super.onResume();

        // Runs after the receiver is registered, so counts that changed while the activity was
        // paused show up straight away.
        this.updateNotificationsBadge();
    }

    /**
     * Returns early before the bar exists or without a session. Each of the three tabs reads its
     * own unread count: a positive count creates the badge or makes it visible again, and zero
     * hides it without removing it. Only the conversations badge carries a number; for example 3
     * shows "3", a later 0 hides it, and a later 5 shows it again with "5". The other two badges
     * have no number set.
     */
    private void updateNotificationsBadge(){
        if (bottomBar == null) return;
        if (!Session.getHasSession()) return;
        BadgeDrawable badge = bottomBar.getBadge(R.id.tab_conversations);
        int unreadCount = Session.getCurrent().getUnreadMessageCount();
        if (unreadCount > 0) {
            if (badge==null)
                badge = bottomBar.getOrCreateBadge(R.id.tab_conversations);
            else
                badge.setVisible(true);
            badge.setNumber(unreadCount);
        }
        else {
            if (badge!=null){
                badge.setVisible(false);
            }
        }
        badge = bottomBar.getBadge(R.id.tab_notifications);
        unreadCount = Session.getCurrent().getUnreadSystemMessageCount();
        if (unreadCount > 0) {
            if (badge==null)
                badge = bottomBar.getOrCreateBadge(R.id.tab_notifications);
            else
                badge.setVisible(true);
        }
        else {
            if (badge!=null){
                badge.setVisible(false);
            }
        }
        unreadCount = Session.getCurrent().getUnreadPostCount();
        badge = bottomBar.getBadge(R.id.tab_livestream);
        if (unreadCount > 0) {
            if (badge==null)
                badge = bottomBar.getOrCreateBadge(R.id.tab_livestream);
            else
                badge.setVisible(true);
        }
        else {
            if (badge!=null){
                badge.setVisible(false);
            }
        }
    }

    // Handling the received Intents for the "message-count-changed" event 
    private final BroadcastReceiver mMessageCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting to the main looper keeps badge changes on the UI thread and runs them after
            // the current broadcast dispatch returns.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(NavigationDrawersBaseActivity.this::updateNotificationsBadge);

        }
    };



    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * The work runs in doInBackground: it uses the profile image if one can be downloaded,
     * otherwise the default circle drawable, and as a last resort the plain profile icon. As an
     * inner class it uses the activity's resources, theme and toolbar.
     */
    public class DownloadImageTask extends AsyncTask<Void, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Void... ids) {
            String imageID = null;

            if (Session.getHasSession() && Session.getCurrent().profile!=null){
                // Only an image id longer than three characters triggers a network fetch; a null
                // or shorter id goes straight to the default image. The 120 is passed to
                // ServerImages as part of the request.
                if (Session.getCurrent().profile.displayImageID!=null && Session.getCurrent().profile.displayImageID.length()>3){
                    try {
                        imageID = Session.getCurrent().profile.displayImageID;
                        String uri = ServerImages.getImageUri(imageID, 120);
                        final URL aURL = new URL(uri);
                        final HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                        conn.connect();
                        Bitmap bitmap;
                        // try-with-resources closes the stream, and the finally block disconnects
                        // even when decoding throws.
                        try (InputStream in = conn.getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            conn.disconnect();
                        }
                        // decodeStream returns null for data it cannot decode; getCircledBitmap
                        // then throws on the null bitmap, and the catch falls through to the
                        // default image.
                        bitmap = getCircledBitmap(bitmap);
                        Log.d("ProfileDrawable", "Success");
                        return new BitmapDrawable(getResources(), bitmap);
                    } catch (Exception e) {
                        Log.d("ProfileDrawable", e.toString());            
                        // fall through to the default image below
                    }
                }
            }
            // Fallback chain: the default circle drawable is rendered and circled, and if that
            // throws, the raw profile icon is returned without processing.
            try{
                Bitmap bitmap = getBitmapFromVectorDrawable(NearbyApplication.getAppContext(), R.drawable.default_circle);
                bitmap = getCircledBitmap(bitmap);
                return new BitmapDrawable(getResources(), bitmap);            
            } catch(Exception e){
                Log.d("ProfileDrawable", e.toString());            
                return ContextCompat.getDrawable(NearbyApplication.getAppContext(), R.drawable.profile_top_icon);
            }
        }

        /**
         * Renders a drawable resource into a new ARGB_8888 bitmap at its intrinsic size. Before
         * Lollipop the drawable is wrapped and mutated through DrawableCompat first.
         * Bitmap.createBitmap throws if the intrinsic width or height is not positive, which the
         * caller catches.
         */
        private Bitmap getBitmapFromVectorDrawable(Context context, 
                int drawableId) {
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = DrawableCompat.wrap(drawable).mutate();
            }

            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Drawable bitmap) {

            // onPostExecute already runs on the main thread, so runOnUiThread executes this block
            // at once.
            NavigationDrawersBaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toolbar!=null)
                        toolbar.setNavigationIcon(bitmap);
                    // The cache is filled even when there is no toolbar, so a later onRestart does
                    // not download again.
                    _profileBitmap = bitmap;
                }
            });
        }

        private int fetchAccentColor() {
            TypedValue typedValue = new TypedValue();
            // A fresh TypedValue has data 0, so no style resource is named and colorAccent is
            // resolved from the activity theme; 0 is returned if the attribute is missing.
            TypedArray a = obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
            int color = a.getColor(0, 0);
            a.recycle();
            return color;
        }


        /**
         * Pads 4 px on every side, fills a circle of radius min(w,h)/2 centred on the image, draws
         * the bitmap with SRC_IN so only pixels inside the circle remain, strokes a 6 px accent
         * ring on the same circle, then scales to the action bar height minus 16 dp. For a 120x120
         * input the canvas is 128x128 and the circle is at (64,64) with radius 60; the stroke
         * reaches radius 63, inside the padding. With a 56 dp bar at density 2 the result is 112 -
         * 32 = 80 px square.
         */
        public Bitmap getCircledBitmap(Bitmap bitmap) {
            int width  = bitmap.getWidth(), height = bitmap.getHeight();
            int radius = Math.min(height / 2, width / 2);

            int extraBorder = 4;

            Bitmap circledBitmap = Bitmap.createBitmap(width + extraBorder * 2, height + extraBorder * 2, Bitmap.Config.ARGB_8888);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Canvas canvas = new Canvas(circledBitmap);

            // Clear
            canvas.drawARGB(0, 0, 0, 0);
            paint.setStyle(Paint.Style.FILL);
            // Draw the circular mask
            canvas.drawCircle(width / 2 + extraBorder, height / 2 + extraBorder, radius, paint);

            // Draw the image
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, extraBorder, extraBorder, paint);

            paint.setXfermode(null);
            paint.setStyle(Paint.Style.STROKE);
            int borderColor = fetchAccentColor();
            // Draw the accent border
            paint.setColor(borderColor);
            int strokeWidth = 6;
            paint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(width / 2 + extraBorder, height / 2 + extraBorder, radius, paint);           
            Log.d("ProfileImage", Integer.toString(toolbar.getMeasuredHeight() - toolbar.getPaddingTop()*2));
            // Pixel size used when the theme does not resolve actionBarSize.
            int size = 85;
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                size = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            }

            int imageSize = size - dipToPixels(getApplicationContext(), 16);

            // The output is square whatever the source's aspect ratio, and filter=false scales
            // without bilinear filtering.
            return Bitmap.createScaledBitmap(circledBitmap, imageSize, imageSize, false);
        }

        private int dipToPixels(Context context, float dip) {
            Resources r = context.getResources();
            // Converts dp to pixels and truncates the result; for example 16 dp at density 2.0
            // gives 32.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        }
    }
}
