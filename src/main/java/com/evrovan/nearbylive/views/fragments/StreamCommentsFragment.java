/*
 * Shows one stream post with its comments below it, in a swipe-to-refresh ListView whose first row
 * is a header built by the inner StreamPostListViewHeader. The post id comes from the fragment
 * arguments. In onCreateView the header fetches the post through Stream.getPost and fills itself
 * in populate, while StreamCommentsListAdapter loads the comments on resume, on swipe and when a
 * local "new-comment" broadcast arrives. Header and fragment share state: populate sets
 * parentPostId, toggles the menu items found in onCreateOptionsMenu and onPrepareOptionsMenu, and
 * turns replies off in the adapter. The menu and header buttons drive watch, unwatch, report,
 * delete, parent navigation and the props list, and camera and storage permission results are
 * routed back to an EasyImage picker.
 */
package com.evrovan.nearbylive.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.livestream.PostEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.activities.ImageDialogActivity;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.evrovan.nearbylive.views.adapters.StreamCommentsListAdapter;
import com.evrovan.nearbylive.views.adapters.StreamListAdapter;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * getProgressBar serves the ProgressFragment contract, and both refresh overloads only forward to
 * listAdapter, which exists once onCreateView has run.
 */
public class StreamCommentsFragment extends BaseFragment implements ProgressFragment, Refreshable {
    private static final String ARG_POST_ID = "postId";

    /**
     * Callbacks for a view composing a new comment; the fragment holds at most one at a time in
     * _currentCommentView and itself calls only cancelNewComment on it.
     */
    public interface CommentImageReceiver {
        public void processImage(String path);
        public void showImageContainer(boolean status);
        public void hideImageContainer();
        public void cancelNewComment();
    }
    /**
     * Stays 0 until populate sees a parentPostID above 3; the parent menu item, the go-parent
     * button and getIsRootPost all read it.
     */
    public int parentPostId = 0;
    private MenuItem parentMenu;
    private MenuItem watchMenu;
    private MenuItem unWatchMenu;
    private MenuItem reportMenu;
    private MenuItem deleteMenu;
    private MenuItem propList;
    private FloatingActionButton fab;
    private StreamPostListViewHeader header;
    final int READ_IMAGES_PERMISSION_REQUEST = 3;
    private final int IMAGE_PERMISSION_REQUEST = 8779;
    /**
     * When passed to ShowImagePicker, the permission result comes back under this code and reopens
     * the picker with the same code once granted.
     */
    public static final int IMAGE_PICKER_REQUEST_COMMENT_VIEW = 8788;
    private final int IMAGE_PICKER_REQUEST = 8779;
    private StreamCommentsListAdapter listAdapter;
    private ProgressWheel progressBar;
    /**
     * Boxed and null until onCreateView reads the argument; getCurrentPostId and getIsRootPost
     * unbox it, so they need onCreateView to have run.
     */
    private Integer postId;
    private CommentImageReceiver _currentCommentView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True only when the two ids match. Example: for post 57 with parentPostID 12, populate sets
     * parentPostId to 12 and this returns false; for a post whose parentPostID is 3 or less,
     * parentPostId stays 0.
     */
    public boolean getIsRootPost() {
        if (parentPostId == postId)
            return true;
        return false;
    }

    /**
     * Cancels the previous composer before storing the new one, so only one new comment is in
     * progress; passing the same object again still cancels it, and passing null cancels and
     * clears.
     */
    public void setCurrentNewCommentCommentView(CommentImageReceiver comment) {
        if (_currentCommentView != null) {
            _currentCommentView.cancelNewComment();
        }
        _currentCommentView = comment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment StreamCommentsFragment.
     */
    public static StreamCommentsFragment newInstance(int postId) {
        // The id travels in the arguments Bundle, which the framework keeps with the fragment, and
        // onCreateView reads it back with a default of 0.
        StreamCommentsFragment fragment = new StreamCommentsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POST_ID, postId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Request stream data by using {@link #listAdapter}
     */
    public void refresh() {
        // Needs onCreateView to have run, since that is where listAdapter is created.
        listAdapter.getComments();
    }
    public void refresh(int postId) {
        // Hands the given id to the adapter's one-argument getComments; the broadcast receiver
        // makes the same call for ids other than this fragment's postId.
        listAdapter.getComments(postId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both permissions were requested with the picker id as request code. ShowImagePicker
        // requests them again if either is denied, so it is called only when every one was granted.
        switch (requestCode) {
            case IMAGE_PICKER_REQUEST:
                if (allGranted(grantResults)) {
                    // Show the image picker
                    ShowImagePicker(IMAGE_PICKER_REQUEST);
                }
                break;
            case IMAGE_PICKER_REQUEST_COMMENT_VIEW:
                if (allGranted(grantResults)) {
                    // Show the image picker
                    ShowImagePicker(IMAGE_PICKER_REQUEST_COMMENT_VIEW);
                }
                break;
        }
    }

    public void ShowImagePicker(int picker_id) {
        // If either storage write or camera is DENIED, both are requested together with picker_id
        // as the request code, so onRequestPermissionsResult knows which picker to reopen.
        if (ActivityCompat.checkSelfPermission(this.getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ActivityCompat.checkSelfPermission(this.getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // Request permission
            requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, picker_id);
        } else {
            // With both granted, EasyImage opens a chooser that includes the gallery, and
            // picker_id is passed as the request type.
            EasyImage.openChooserWithGallery(this, "Select photo", picker_id);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("StreamCommentsFragment", "onCreate");
        // We want onCreateOptionsMenu to be dispatched
        setHasOptionsMenu(true);
        // Registered with the application context here and removed in onDestroy, so the receiver
        // also fires while this fragment's view is destroyed on the back stack; its body checks
        // getActivity and listAdapter for null.
        IntentFilter intentFilter = new IntentFilter("new-comment");
        LocalBroadcastManager.getInstance(NearbyApplication.getAppContext()).registerReceiver(mNewPostReceiver, intentFilter);
    }

    public void navigateToComments(int comments_id, boolean clearAllPopups) {
        Log.d("navigateToComments", "id: " + String.valueOf(comments_id));
        if (clearAllPopups) {
            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            // popBackStack only queues a pop, so the entry count stays fixed during this loop and
            // one pop is queued for each entry present at the start, emptying the back stack
            // before the new fragment is added.
            for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                fragmentManager.popBackStack();
            }
        }
        // The new fragment replaces whatever is in R.id.container and goes on the back stack, so
        // Back pops it again.
        StreamCommentsFragment newFragment = StreamCommentsFragment.newInstance(comments_id);
        this.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, newFragment).addToBackStack(null).commit();
    }

    public void close() {
        // Finishes the whole hosting activity rather than popping this fragment, so the toolbar
        // arrow, the home item and the back button all leave every stacked comments screen at
        // once.
        this.getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("StreamCommentsFragment", "onCreateView");
        // Read here rather than in onCreate; every later getCurrentPostId call depends on this
        // assignment.
        postId = getArguments().getInt(ARG_POST_ID, 0);
        View root = inflater.inflate(R.layout.fragment_stream_comments, container, false);
        ListView listView = root.findViewById(R.id.listView);
        progressBar = root.findViewById(R.id.progressBar);
        Log.d("PW", "SetProgressBar");

        ViewGroup headerContainer = (ViewGroup)inflater.inflate(R.layout.stream_post_list_header, listView, false);
        // The header is a non-selectable first row added before setAdapter, which older ListView
        // versions require.
        listView.addHeaderView(headerContainer, null, false);

        // The header constructor also assigns this fragment's progressBar field from the header
        // layout, so getProgressBar returns that view rather than the one found just above.
        header = new StreamPostListViewHeader(headerContainer, this);
        // The post fetch is asynchronous and the adapter is created right after it, so the post
        // and its comments load independently.
        header.loadPost(this.getCurrentPostId());
        listView.setAdapter(listAdapter = new StreamCommentsListAdapter(this, this.getActivity(), this.getCurrentPostId()));

        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh reloads only the comments; the header post is not fetched again.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        listAdapter.getComments();
                    }
                }
        );

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Making the toolbar the support action bar is what puts onCreateOptionsMenu's items into
        // it.
        toolbar.setTitle("Comments");
        ((AppCompatActivity)this.getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        fab = view.findViewById(R.id.fab);
        // The floating button and the header's text box open the same compose dialog.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowNewCommentBox();
            }
        });
    }

    private void ShowNewCommentBox() {
        // Opens the compose dialog for a comment on this post with empty text; the header's text
        // box is hidden while it shows and made visible again from the dismiss callback's onData.
        ComposeStreamPostDialogFragment fragment = ComposeStreamPostDialogFragment.newInstance(this, postId, "", null);
        fragment.setDismissCallback(new DataCallback() {
            @Override
            public void onData(Object data) {
                if (header != null && header.message_text_box != null) {
                    header.message_text_box.setVisibility(View.VISIBLE);
                }
            }

            // onError leaves the text box alone, so it stays hidden if the dialog reports an error
            // instead of data.
            @Override
            public void onError() {

            }
        });
        if (header != null && header.message_text_box != null) {
            header.message_text_box.setVisibility(View.GONE);
        }
        fragment.show(this.getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the comments on every resume, including the first display and each return from
        // another activity or from the back stack.
        listAdapter.getComments();
    }

    /**
     * Unboxes postId, so it must not run before onCreateView.
     */
    private int getCurrentPostId() { return postId; }

    private BroadcastReceiver mNewPostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the fragment is detached, getActivity is null and the broadcast is dropped;
            // otherwise the reload is posted with runOnUiThread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // This fragment's own post id, or -1 (no extra), reloads its comments. Any
                    // other value reloads the replies of that comment, if it is listed.
                    int currentPostId = intent.getIntExtra("postId", -1);
                    Log.d("Comments", "Refresh");
                    // Example: in a fragment for post 57, an intent carrying 57 or no postId
                    // reloads the whole list, while one carrying 91 calls getComments(91).
                    if (currentPostId == postId || currentPostId == -1) {
                        if (listAdapter != null) {
                            listAdapter.getComments();
                        }
                    }
                    else {
                        if (listAdapter != null) {
                            listAdapter.getComments(currentPostId);
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters through the same application-context manager that registered the receiver in
        // onCreate.
        LocalBroadcastManager.getInstance(NearbyApplication.getAppContext()).unregisterReceiver(mNewPostReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                close();
                return true;
            case R.id.parentMenu:
                // Goes to the parent with the back stack cleared; parentPostId is non-zero only
                // after populate has run for a post whose parentPostID exceeds 3.
                this.navigateToComments(parentPostId, true);
                return true;
            case R.id.watchMenu:
                // Visibility changes only in the callbacks: success swaps to the unwatch item, and
                // failure shows watch again.
                Stream.watch(new DataCallback<PostEntity> () {
                    @Override
                    public void onData(PostEntity data) {
                        unWatchMenu.setVisible(true);
                        watchMenu.setVisible(false);
                    }

                    @Override
                    public void onError() {
                        unWatchMenu.setVisible(false);
                        watchMenu.setVisible(true);
                    }
                }, this.getCurrentPostId());
                return true;
            case R.id.unwatchMenu:
                // Mirrors watch: success shows watch, and failure puts the unwatch item back.
                Stream.unwatch(new DataCallback<PostEntity> () {
                    @Override
                    public void onData(PostEntity data) {
                        unWatchMenu.setVisible(false);
                        watchMenu.setVisible(true);
                    }

                    @Override
                    public void onError() {
                        unWatchMenu.setVisible(true);
                        watchMenu.setVisible(false);
                    }
                }, this.getCurrentPostId());
                return true;
            case R.id.reportMenu:
                // Report takes the id as a string. The Snackbar calls are wrapped because
                // getView() may be null by the time a callback runs, and any exception there is
                // ignored.
                Stream.report(new DataCallback<PostEntity>() {
                    @Override
                    public void onData(PostEntity data) {
                        try {
                            Snackbar.make(getView(), "Thank you for reporting this post.", Snackbar.LENGTH_LONG).show();
                        } catch (Exception e) {}
                    }

                    @Override
                    public void onError() {
                        try {
                            Snackbar.make(getView(), "Unable to report this post.", Snackbar.LENGTH_LONG).show();
                        } catch (Exception e) {}
                    }
                }, Integer.toString(this.getCurrentPostId()));
                return true;
            case R.id.deleteMenu:
                // The delete request takes no callback, and the confirmation is shown at once
                // without waiting for a result; the screen itself stays open.
                Stream.delete(Integer.toString(this.getCurrentPostId()));
                try {
                    Snackbar.make(getView(), "This post has been deleted.", Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {}
                return true;
            case R.id.propList:
                // Uses the fragment's own postId, while the header's props row opens the same
                // fragment with the header's postId field.
                PostPropsFragment newFragment = PostPropsFragment.newInstance(this.postId);
                this.getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, newFragment).addToBackStack(null).commit();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items start hidden; populate() and onPrepareOptionsMenu() decide their visibility
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.menu_viewpost, menu);
        parentMenu = menu.findItem(R.id.parentMenu);
        parentMenu.setVisible(false);
        watchMenu = menu.findItem(R.id.watchMenu);
        watchMenu.setVisible(false);
        unWatchMenu = menu.findItem(R.id.unwatchMenu);
        unWatchMenu.setVisible(false);
        // Report, delete and prop-list items keep the visibility from the menu resource until
        // populate or onPrepareOptionsMenu changes them.
        reportMenu = menu.findItem(R.id.reportMenu);
        deleteMenu = menu.findItem(R.id.deleteMenu);
        propList = menu.findItem(R.id.propList);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Items are looked up again in the menu passed in, so visibility changes from populate and
        // setupWatchBtn act on the current menu.
        parentMenu = menu.findItem(R.id.parentMenu);
        watchMenu = menu.findItem(R.id.watchMenu);
        unWatchMenu = menu.findItem(R.id.unwatchMenu);
        reportMenu = menu.findItem(R.id.reportMenu);
        deleteMenu = menu.findItem(R.id.deleteMenu);
        propList = menu.findItem(R.id.propList);

        // Uses the same rule as populate. Example: parentPostID 12 shows the parent item and hides
        // the prop list; 0 hides parent and shows the prop list.
        if (header.hasPostPopulated == true) {
            if (header.post.parentPostID > 3) {
                if (parentMenu != null)
                    parentMenu.setVisible(true);
                if (propList != null)
                    propList.setVisible(false);
            }
            else {
                if (parentMenu != null)
                    parentMenu.setVisible(false);
                if (propList != null)
                    propList.setVisible(true);
            }
            // setupWatchBtn reads the watchMenu and unWatchMenu fields refreshed just above.
            header.setupWatchBtn();
            // The menu may be built after populate ran, so the delete rule is applied here too.
            if (Session.getHasSession())
                deleteMenu.setVisible(Session.getCurrent().isStaff || Session.getCurrent().isAdmin
                        || Session.getCurrent().getProfile().deviceProfileID.equals(header.post.deviceProfileID));
        }
        else {
            // Before the post arrives, the parent and both watch items are hidden; populate shows
            // the right ones later through the fields.
            watchMenu.setVisible(false);
            parentMenu.setVisible(false);
            unWatchMenu.setVisible(false);
        }
    }

    @Override
    public ProgressWheel getProgressBar() {
        Log.d("PW", "GetProgressBar");
        // After onCreateView this is the view the header constructor assigned, not the one from
        // the fragment's root layout.
        return progressBar;
    }

    @Override
    protected void onBackButtonPressed() {
        // Back closes the whole activity, the same as close.
        this.close();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() { return swipeRefreshLayout; }

    /**
     * The header exists only after onCreateView, so an earlier call does nothing.
     */
    public void showEmptyDataPlaceholder(boolean show) {
        if (header != null)
            header.showEmptyDataPlaceholder(show);
    }

    /**
     * A non-static inner class: it reads and writes the fragment's parentPostId, menu item fields,
     * listAdapter and progressBar directly, and calls ShowNewCommentBox and navigateToComments.
     */
    public class StreamPostListViewHeader {
        private PostEntity post;
        /**
         * Id last requested by loadPost, starting at 0; inside this class and its listeners it
         * hides the fragment's postId.
         */
        private int postId;
        private StreamCommentsFragment fragment;
        /**
         * Set by populate; onPrepareOptionsMenu reads it to decide whether the post-dependent
         * items can be shown.
         */
        private boolean hasPostPopulated = false;

        private RelativeLayout postImageContainer;
        private SimpleDraweeView photo;
        private TextView name;
        private TextView title;
        private TextView timestamp;
        private TextView text;
        private TextView emptyData;
        private SimpleDraweeView postImage;
        private TextView propCount;
        private TextView featured;
        private LinearLayout postheader;
        private LinearLayout propLayout;
        private ProgressWheel loadingIndicator;
        private RelativeLayout goParent;
        private LinearLayout mNoPosts;
        private TextView mNoPostsTextView;
        private TextView message_text_box;

        public StreamPostListViewHeader(ViewGroup view, StreamCommentsFragment fragment) {
            Log.d("StreamCommentsFragment", "StreamPostListViewHeader constructor");
            this.fragment = fragment;
            photo = view.findViewById(R.id.photo);
            photo.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            name = view.findViewById(R.id.name);
            timestamp = view.findViewById(R.id.timestamp);
            text = view.findViewById(R.id.text);
            postImageContainer = view.findViewById(R.id.post_image_container);
            postImage = view.findViewById(R.id.post_image);
            featured = view.findViewById(R.id.featured);
            postheader = view.findViewById(R.id.postheader);
            loadingIndicator = view.findViewById(R.id.loadingIndicator);
            // Assigns the outer fragment's progressBar, not a header field, replacing the view
            // found in onCreateView's root layout.
            progressBar = view.findViewById(R.id.progressBar);
            goParent = view.findViewById(R.id.goParentBtn);
            propCount = view.findViewById(R.id.props_count);
            propLayout = view.findViewById(R.id.propLayout);
            mNoPosts = view.findViewById(R.id.noposts);
            mNoPostsTextView = view.findViewById(R.id.noAdViewMsg);
            // Tapping the header's text box opens the same compose dialog as the floating button.
            message_text_box = view.findViewById(R.id.new_message_text);
            message_text_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowNewCommentBox();
                }
            });
        }

        public void loadPost(int postId) {
            Log.d("StreamCommentsFragment", "loadPost");
            // Skips the request when asked for the id already held. Example: the field starts at
            // 0, so loadPost(57) fetches post 57, a second loadPost(57) does nothing, and
            // loadPost(0) never fetches.
            if (this.postId != postId) {
                Log.d("StreamCommentsFragment", "loadPost2");
                this.postId = postId;
                // The spinner shows and the post header hides until populate or onError runs.
                loadingIndicator.setVisibility(View.VISIBLE);
                postheader.setVisibility(View.GONE);
                Stream.getPost(new DataCallback<PostEntity>() {
                    @Override
                    public void onData(PostEntity data) {
                        populate(data);
                    }

                    @Override
                    public void onError() {
                        // On failure the spinner goes away but postheader stays hidden, and the
                        // Snackbar is skipped when the fragment has no view.
                        loadingIndicator.setVisibility(View.GONE);
                        if (fragment.getView() != null) {
                            Snackbar.make(fragment.getView(), "Unable to retrieve this post.", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }, this.postId);
            }
        }

        public void showEmptyDataPlaceholder(boolean empty) {
            // Fail safe crash prevention
            if (!Session.getHasSession()) {
                return;
            }

            if (mNoPosts != null) {
                // Showing makes both the container and its message visible; hiding only sets the
                // container to GONE and leaves mNoPostsTextView as it was.
                if (empty) {
                    mNoPosts.setVisibility(View.VISIBLE);
                    mNoPostsTextView.setVisibility(View.VISIBLE);
                }
                else {
                    mNoPosts.setVisibility(View.GONE);
                }
            }
        }

        private void populate(PostEntity data) {
            Log.d("StreamCommentsFragment", "populate");
            // post and hasPostPopulated are set first, so setupWatchBtn and any later
            // onPrepareOptionsMenu see the loaded post.
            post = data;
            hasPostPopulated = true;

            name.setText(data.displayName);
            photo.setImageURI(ServerImages.getImageUri(data.displayImageId, 120));
            // The photo and the name both open the author's profile, passing deviceProfileID as
            // the profileId extra.
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ViewProfileActivity.class);
                    intent.putExtra("profileId", data.deviceProfileID);
                    getContext().startActivity(intent);
                }
            });
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ViewProfileActivity.class);
                    intent.putExtra("profileId", data.deviceProfileID);
                    getContext().startActivity(intent);
                }
            });
            // The props row shows only when parentPostID is below 3 and there is at least one
            // prop. Example: parentPostID 0 with propsCount 4 shows "4"; at exactly 3 the row is
            // hidden, and so is the go-parent button below.
            if (post.parentPostID < 3 && post.propsCount > 0) {
                propLayout.setVisibility(View.VISIBLE);
                propCount.setText(Integer.toString(post.propsCount));
                propLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // postId here is the header's field, the id given to loadPost.
                        PostPropsFragment newFragment = PostPropsFragment.newInstance(postId);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, newFragment).addToBackStack(null).commit();
                    }
                });
            }
            else {
                propLayout.setVisibility(View.GONE);
            }
            timestamp.setText(data.getTimestampString());
            // A non-empty embedded GIF URL is cut out of the text, first together with a following
            // blank line, then any copy left. Example: the URL, two newlines and "Nice" becomes
            // "Nice", and "Nice " followed by the URL becomes "Nice ".
            String embeddedUrl = StreamListAdapter.extractGifUrl(data.postText);
            if (embeddedUrl.length() > 0) {
                String newText = data.postText.replace(embeddedUrl + "\n\n", "");
                newText = newText.replace(embeddedUrl, "");
                text.setText(newText);

                //break out the image to a gif
                postImage.setVisibility(View.VISIBLE);
                postImageContainer.setVisibility(View.VISIBLE);
                postImage.setImageURI(embeddedUrl);
                // A tap toggles the GIF animation when the controller has an Animatable; otherwise
                // it does nothing.
                postImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (postImage.getController() != null) {
                            Animatable anim = postImage.getController().getAnimatable();
                            if (anim != null) {
                                if (anim.isRunning()) {
                                    anim.stop();
                                } else {
                                    anim.start();
                                }
                            }
                        }
                    }
                });
            }
            else {
                // Without a GIF the full text is shown. An imageID longer than 3 characters loads
                // as a server image at size 200 that opens ImageDialogActivity on tap; shorter ids
                // hide the image and its container.
                text.setText(data.postText);
                //setup image
                if (data.imageID.length() > 3) {
                    postImage.setVisibility(View.VISIBLE);
                    postImageContainer.setVisibility(View.VISIBLE);
                    postImage.setImageURI(ServerImages.getImageUri(data.imageID, 200));
                    postImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent viewImageDialog = new Intent(getActivity(), ImageDialogActivity.class);
                            viewImageDialog.putExtra("id", data.imageID);
                            startActivity(viewImageDialog);
                        }
                    });
                } else {
                    postImage.setVisibility(View.GONE);
                    postImageContainer.setVisibility(View.GONE);
                }
            }
            // setup
            // watch button
            setupWatchBtn();
            //setup featured outlay
            if (post.featured) {
                featured.setVisibility(View.VISIBLE);
            } else {
                featured.setVisibility(View.GONE);
            }
            //setup GoParent btn
            if (post.parentPostID > 3) {
                // Only a post whose parentPostID exceeds 3 records its parent, shows the parent
                // item and go-parent button, hides the prop list and turns replies off in the
                // adapter.
                parentPostId = post.parentPostID;
                if (parentMenu != null)
                    parentMenu.setVisible(true);
                if (propList != null)
                    propList.setVisible(false);
                if (goParent != null)
                    goParent.setVisibility(View.VISIBLE);
                if (listAdapter != null)
                    listAdapter.setAllowReplies(false);
            }
            else {
                if (parentMenu != null)
                    parentMenu.setVisible(false);
                if (propList != null)
                    propList.setVisible(true);
                if (goParent != null)
                    goParent.setVisibility(View.GONE);
            }
            if (goParent != null) {
                // The listener is attached in both branches but the button shows only for posts
                // with a parent; it navigates with the back stack cleared.
                goParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToComments(post.parentPostID, true);
                    }
                });
            }
            setupWatchBtn();
            // Delete shows for staff, admins or the post's author, matched by deviceProfileID, and
            // hides otherwise; it is left untouched without a session or before the menu exists.
            if (deleteMenu != null && Session.getHasSession()) {
                if (Session.getCurrent().isStaff == false && Session.getCurrent().isAdmin == false &&
                        Session.getCurrent().getProfile().deviceProfileID.equals(post.deviceProfileID) == false)
                    deleteMenu.setVisible(false);
                else
                    deleteMenu.setVisible(true);
            }
            // The spinner is swapped for the filled header last, after every field is set.
            loadingIndicator.setVisibility(View.GONE);
            postheader.setVisibility(View.VISIBLE);
        }

        public void setupWatchBtn() {
            // Does nothing until onCreateOptionsMenu has found both items. Before populate the
            // post is null, so watch shows and unwatch hides; after it, isFollowing decides which
            // one shows.
            if (watchMenu != null && unWatchMenu != null) {
                if (post != null && post.isFollowing)
                {
                    watchMenu.setVisible(false);
                    unWatchMenu.setVisible(true);
                }
                else {
                    watchMenu.setVisible(true);
                    unWatchMenu.setVisible(false);
                }
            }
        }
    }
}
