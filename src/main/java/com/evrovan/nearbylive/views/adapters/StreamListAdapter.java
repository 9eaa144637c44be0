/*
 * Loads pages of posts through Stream and shows them in a RecyclerView. One of the public
 * constructors fixes the stream type and its filter. getPosts or setHashtag then calls load at
 * offset 0, and binding the spinner row calls load at the current post count. Both load callbacks
 * check loadCount, then update posts and hasMore and redraw the whole list. Adapter positions are
 * shifted by the optional header row. PostViewHolder is rebound to one post at a time and turns
 * taps into screens, props requests and the delete, report or watch menu.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.NativeAdManager;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.StreamViews;
import com.evrovan.nearbylive.data.entities.livestream.PostEntity;
import com.evrovan.nearbylive.data.entities.livestream.PostPropsResultCode;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.data.utils.Settings;
import com.evrovan.nearbylive.views.DistanceControlView;
import com.evrovan.nearbylive.views.InternalURLSpan;
import com.evrovan.nearbylive.views.activities.Alerts;
import com.evrovan.nearbylive.views.activities.ImageDialogActivity;
import com.evrovan.nearbylive.views.activities.StreamSearchActivity;
import com.evrovan.nearbylive.views.activities.ViewStreamPostActivity;
import com.evrovan.nearbylive.views.fragments.Refreshable;
import com.evrovan.nearbylive.views.fragments.StreamFragment;
import com.evrovan.nearbylive.views.fragments.StreamPostDialogFragment;
import com.evrovan.nearbylive.views.fragments.ViewProfileRecentActivityTabFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The paging list behind every stream: a world list (Recent, Following, Hot, Watched), a search, a
 * group, or one profile's posts. The world Recent list starts with the distance control, each post
 * row has an ad slot, and a spinner row at the end loads the next page. An empty list counts no
 * rows at all, so the fragment's placeholder can show instead.
 */
public class StreamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * ProfileStream comes only from the profile-tab constructor; the StreamFragment constructor
     * picks one of the other three.
     */
    public enum StreamType {
        WorldStream, SearchStream, GroupStream, ProfileStream
    }

    /**
     * TYPE_HEADER occurs only while hasDistanceControl is true; TYPE_LOAD_MORE only while hasMore
     * is true.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_POST = 1;
    private static final int TYPE_LOAD_MORE = 2;
    /**
     * Anchored at the start of the text with no MULTILINE flag, so a URL later in the post is not
     * taken. Group 1 is the run of non-space characters starting with http:, https: or file:, and
     * it must be followed directly by two newlines.
     */
    private static final Pattern GIF_URL = Pattern.compile("^((?:https?|file):\\S+)\n\n");
    /**
     * A '#' then word characters: "#live!" matches "#live", and the tag keeps its leading '#'.
     */
    private static final Pattern HASHTAG = Pattern.compile("#\\w+");

    /**
     * The host fragment as a plain Fragment, used for the Alerts view and cast to Refreshable in
     * the post menu.
     */
    private final Fragment fragment;
    private final FragmentActivity activity;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final StreamType streamType;
    private final NativeAdManager adManager;
    /**
     * Stays null for a profile stream, so the code that uses it checks for null first.
     */
    private StreamFragment streamFragment;
    /**
     * The profile constructor leaves this at Recent; hasDistanceControl also requires WorldStream,
     * so no header appears there.
     */
    private StreamViews streamView = StreamViews.Recent;
    /**
     * The filters default to empty strings, and the StreamFragment constructor picks its type by
     * their lengths.
     */
    private String hashtag = "";
    private String groupId = "";
    private String profileId = "";

    /**
     * Cleared only when a first-page answer arrives, so later pages append to the pages already
     * held.
     */
    private final ArrayList<PostEntity> posts = new ArrayList<>();
    /**
     * True when the last page came back full; it adds the spinner row at the end.
     */
    private boolean hasMore = false;
    /**
     * Keeps a rebound spinner row from starting a second page load while one is pending. getPosts
     * does not check it; a new load simply makes the pending one stale.
     */
    private boolean loading = false;
    /**
     * Counts the loads started, so that only the answer to the latest one is used.
     */
    private int loadCount = 0;

    /**
     * A group ID wins over a hashtag: groupId "g" with hashtag "#a" gives GroupStream, and only an
     * empty groupId with a non-empty hashtag gives SearchStream.
     */
    public StreamListAdapter(StreamFragment fragment, FragmentActivity activity, StreamViews view, String hashtag, String groupId) {
        this(fragment, activity, fragment.getSwipeRefreshLayout(), groupId.length() > 0 ? StreamType.GroupStream
                : hashtag.length() > 0 ? StreamType.SearchStream : StreamType.WorldStream);
        streamFragment = fragment;
        streamView = view;
        this.hashtag = hashtag;
        this.groupId = groupId;
    }

    public StreamListAdapter(ViewProfileRecentActivityTabFragment fragment, FragmentActivity activity, String profileId) {
        this(fragment, activity, fragment.getSwipeRefreshLayout(), StreamType.ProfileStream);
        this.profileId = profileId;
    }

    /**
     * Both public constructors end here, and each adapter gets its own NativeAdManager.
     */
    private StreamListAdapter(Fragment fragment, FragmentActivity activity, SwipeRefreshLayout swipeRefreshLayout, StreamType streamType) {
        this.fragment = fragment;
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.streamType = streamType;
        adManager = new NativeAdManager(activity);
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public StreamViews getStreamView() {
        return streamView;
    }

    public String getHashtag() {
        return hashtag;
    }

    /**
     * The new tag is used at once: the reload below passes it to Stream.getPosts.
     */
    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
        getPosts();
    }

    /**
     * Reloads from the first page. The rows shown stay until the answer arrives.
     */
    public void getPosts() {
        adManager.reset();
        load(0);
    }

    private void load(final int offset) {
        // Example: while page 2 loads as request 3, a pull-to-refresh starts request 4; page 2's
        // answer then sees 3 != 4 and is dropped.
        final int request = ++loadCount;
        loading = true;
        // The swipe spinner shows only for first-page loads; later pages are shown by the spinner
        // row instead.
        swipeRefreshLayout.setRefreshing(offset == 0);
        DataCallback<PostEntity[]> callback = new DataCallback<PostEntity[]>() {
            @Override
            public void onData(PostEntity[] data) {
                if (request != loadCount) return;
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (offset == 0) posts.clear();
                posts.addAll(Arrays.asList(data));
                // A short page, an empty one included, ends paging. A final page that is exactly
                // full costs one more request, which returns empty and sets this false.
                hasMore = data.length == Stream.PAGE_SIZE;
                // The whole list is redrawn because the header and spinner rows can appear or
                // vanish along with the posts.
                notifyDataSetChanged();
                // Only a StreamFragment host has the placeholder and the post button; the profile
                // tab skips both.
                if (streamFragment != null) {
                    streamFragment.showEmptyDataPlaceholder(posts.isEmpty());
                    // An empty Recent list offers posting through the placeholder instead.
                    if (hasDistanceControl()) streamFragment.setFabVisibility(!posts.isEmpty());
                }
            }

            @Override
            public void onError() {
                if (request != loadCount) return;
                loading = false;
                // Dropping the spinner row keeps a rebind from retrying the failed page again and
                // again; the posts already held stay, and the next getPosts starts over.
                hasMore = false;
                swipeRefreshLayout.setRefreshing(false);
                notifyDataSetChanged();
            }
        };

        // Search and world lists share the default branch and differ only by the hashtag sent;
        // group and profile requests send neither view, distance nor hashtag.
        switch (streamType) {
            case GroupStream:
                Stream.getGroupPosts(callback, groupId, offset);
                break;
            case ProfileStream:
                Stream.getProfilePosts(callback, profileId, offset);
                break;
            default:
                // The maximum distance is read anew for each request, so a changed setting applies
                // from the next load.
                Stream.getPosts(callback, streamView, offset, Settings.getCurrent().getStreamMaxDistanceSetting(), hashtag);
        }
    }

    public void showNewPostDialog(TextView emptyDataLinkView) {
        streamFragment.ShowNewPostDialog(emptyDataLinkView);
    }

    /**
     * A GIF post starts with the GIF's URL and a blank line, as the compose dialog writes it; the
     * picker's URL may be a web or a file URL. Returns that URL, or "" when there is none.
     */
    public static String extractGifUrl(String postText) {
        // matcher.find() with the anchored pattern can only succeed at index 0; for
        // "file:a.gif\n\nHi" it returns "file:a.gif".
        Matcher matcher = GIF_URL.matcher(postText);
        return matcher.find() ? matcher.group(1) : "";
    }

    private boolean hasDistanceControl() {
        return streamType == StreamType.WorldStream && streamView == StreamViews.Recent;
    }

    private int headerCount() {
        return hasDistanceControl() ? 1 : 0;
    }

    /**
     * Turns an adapter position into a posts index: in world Recent, position 1 is posts[0].
     */
    public PostEntity getItem(int position) {
        return posts.get(position - headerCount());
    }

    @Override
    public int getItemCount() {
        // Example: world Recent with 20 posts and hasMore gives 1 + 20 + 1 = 22 rows; with no
        // posts it gives 0 even when hasMore is true.
        return posts.isEmpty() ? 0 : headerCount() + posts.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the header and the posts is the spinner row.
        if (position < headerCount()) return TYPE_HEADER;
        return position - headerCount() < posts.size() ? TYPE_POST : TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_POST)
            return new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stream_post_list_item, parent, false));

        // The header and spinner rows are built in code rather than inflated, so they get
        // full-width layout parameters here.
        View view = viewType == TYPE_HEADER ? new DistanceControlView(parent.getContext()) : new ProgressBar(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the plain row.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is told apart from the spinner row by its view's class, since both use the
        // plain holder.
        if (holder instanceof PostViewHolder) {
            ((PostViewHolder) holder).bind(getItem(position), position);
        } else if (holder.itemView instanceof DistanceControlView) {
            ((DistanceControlView) holder.itemView).setup(this);
        } else if (!loading) {
            // The spinner row came into view: load the next page.
            load(posts.size());
        }
    }

    /**
     * A hashtag tap searches in place on the search screen, and opens the search screen elsewhere.
     */
    private void showHashtag(String tag) {
        // On the search screen the fragment's shown tag is updated and the list reloads for the
        // new tag in place.
        if (streamType == StreamType.SearchStream) {
            streamFragment.updateHashtag(tag);
            setHashtag(tag);
        } else {
            Intent intent = new Intent(activity, StreamSearchActivity.class);
            intent.putExtra(StreamSearchActivity.KEYWORD, tag);
            activity.startActivity(intent);
        }
    }

    /**
     * Holders are reused across posts: bind replaces post and gifUrl, and the listeners set once
     * in the constructor read these fields, so a tap acts on the post bound at that moment.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView photo;
        private final TextView name;
        private final TextView timestamp;
        private final TextView unread;
        private final TextView featured;
        private final TextView text;
        private final SimpleDraweeView postImage;
        private final TextView props;
        private final TextView comments;
        private final FrameLayout adContainer;
        private PostEntity post;
        private String gifUrl;

        PostViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.photo);
            // The circle rounding is set once per holder, not on every bind.
            photo.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            name = view.findViewById(R.id.name);
            timestamp = view.findViewById(R.id.timestamp);
            unread = view.findViewById(R.id.unread);
            featured = view.findViewById(R.id.featured);
            text = view.findViewById(R.id.text);
            postImage = view.findViewById(R.id.post_image);
            props = view.findViewById(R.id.props_count);
            comments = view.findViewById(R.id.comment_count);
            adContainer = view.findViewById(R.id.ad_container);
            ImageButton more = view.findViewById(R.id.more);

            view.setOnClickListener(v -> openPost());
            photo.setOnClickListener(this::openProfile);
            name.setOnClickListener(this::openProfile);
            // A GIF post opens its URL; any other post opens its server image by ID.
            postImage.setOnClickListener(v -> {
                Intent intent = new Intent(activity, ImageDialogActivity.class);
                if (gifUrl.length() > 0)
                    intent.putExtra("url", gifUrl);
                else
                    intent.putExtra("id", post.imageID);
                activity.startActivity(intent);
            });
            props.setOnClickListener(v -> giveProps());
            more.setOnClickListener(this::showMenu);
        }

        void bind(PostEntity post, int position) {
            this.post = post;
            photo.setImageURI(ServerImages.getImageUri(post.displayImageId, 120));
            name.setText(post.displayName);
            timestamp.setText(post.getTimestampString());
            unread.setVisibility(post.isUnread ? View.VISIBLE : View.GONE);
            featured.setVisibility(post.featured ? View.VISIBLE : View.GONE);

            // Example: "file:a.gif\n\nHi" gives gifUrl "file:a.gif", and the substring skips its
            // 10 characters plus the 2 newlines, leaving "Hi".
            gifUrl = extractGifUrl(post.postText);
            String body = gifUrl.length() > 0 ? post.postText.substring(gifUrl.length() + 2) : post.postText;
            // An image ID of three characters or fewer counts as no image. The reused view keeps
            // its old picture in that case, but the visibility line below hides it.
            if (gifUrl.length() > 0)
                postImage.setController(Fresco.newDraweeControllerBuilder().setUri(gifUrl).setAutoPlayAnimations(true).build());
            else if (post.imageID.length() > 3)
                postImage.setImageURI(ServerImages.getImageUri(post.imageID, 600));
            postImage.setVisibility(gifUrl.length() > 0 || post.imageID.length() > 3 ? View.VISIBLE : View.GONE);

            // Every web URL in the body gets an InternalURLSpan carrying the matched text.
            SpannableString spans = new SpannableString(body);
            Matcher links = Patterns.WEB_URL.matcher(body);
            while (links.find()) {
                InternalURLSpan span = new InternalURLSpan(activity, false);
                span.text = links.group();
                spans.setSpan(span, links.start(), links.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Each match gets its own final tag, so a tap searches the tag that was tapped.
            Matcher tags = HASHTAG.matcher(body);
            while (tags.find()) {
                final String tag = tags.group();
                spans.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        showHashtag(tag);
                    }
                }, tags.start(), tags.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.setText(spans);
            // Without links the text stays unclickable, so a tap on it opens the post.
            text.setMovementMethod(spans.getSpans(0, body.length(), ClickableSpan.class).length > 0 ? LinkMovementMethod.getInstance() : null);
            text.setVisibility(body.length() > 0 ? View.VISIBLE : View.GONE);

            props.setText(post.propsCount + " props");
            // Once props are given the button is disabled; a successful giveProps sets givenProps
            // and redraws.
            props.setEnabled(!post.givenProps);
            comments.setText(post.commentCount + " comments");

            // The ad slot is keyed by the adapter position, which includes the header row when
            // there is one.
            adManager.bindAd(position, adContainer, false);
        }

        private void openPost() {
            // The flag is cleared on the object held in posts, so rebinding keeps the marker
            // hidden.
            post.isUnread = false;
            unread.setVisibility(View.GONE);
            Intent intent = new Intent(activity, ViewStreamPostActivity.class);
            intent.putExtra(ViewStreamPostActivity.POST_ID, post.postID);
            activity.startActivity(intent);
        }

        /**
         * The profile tab already shows the author, so only stream lists open the profile.
         */
        private void openProfile(View view) {
            // Passes the holder's adapter position and the post ID, with null in the first
            // argument.
            if (streamFragment != null)
                streamFragment.onItemClick(null, view, getAdapterPosition(), post.postID);
        }

        private void giveProps() {
            // The post is captured now, so the answer updates the post that was tapped even if the
            // holder has been rebound since.
            final PostEntity propped = post;
            Stream.giveProps(new DataCallback<Integer>() {
                @Override
                public void onData(Integer code) {
                    PostPropsResultCode result = PostPropsResultCode.forValue(code);
                    if (result == PostPropsResultCode.Success) {
                        // Only the local copy is changed; the redraw shows the new count and
                        // disables the button.
                        propped.propsCount++;
                        propped.givenProps = true;
                        notifyDataSetChanged();
                        return;
                    }
                    // Any result other than the three named below keeps this general message.
                    String message = "Unable to give props.";
                    if (result == PostPropsResultCode.AlreadyGivenProps)
                        message = "You have already given props to this post.";
                    else if (result == PostPropsResultCode.AccountTooNew)
                        message = "Your account is too new to give props.";
                    else if (result == PostPropsResultCode.DailyMaxReached)
                        message = "You have given all your props for today.";
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError() {
                    Toast.makeText(activity, "Unable to give props.", Toast.LENGTH_SHORT).show();
                }
            }, propped.postID);
        }

        /**
         * The author, staff and admins may delete; everyone else may report. Watching and
         * featuring are on the post sheet.
         */
        private void showMenu(View anchor) {
            // Captured so the menu acts on the post it was opened for, even after a rebind.
            final PostEntity selected = post;
            boolean mayDelete = selected.deviceProfileID.equals(Session.getCurrent().profile.deviceProfileID)
                    || Session.getCurrent().profile.isStaff() || Session.getCurrent().profile.isAdmin();
            PopupMenu menu = new PopupMenu(activity, anchor);
            // The first item's ID is the Alerts action itself; the second uses Menu.NONE, so the
            // listener relies on POST_DELETE and POST_REPORT both differing from Menu.NONE.
            menu.getMenu().add(Menu.NONE, mayDelete ? Alerts.POST_DELETE : Alerts.POST_REPORT, 0, mayDelete ? "Delete" : "Report");
            menu.getMenu().add(Menu.NONE, Menu.NONE, 1, "Watch or feature");
            menu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == Menu.NONE)
                    StreamPostDialogFragment.newInstance(selected.postID).show(activity.getSupportFragmentManager(), "dialog");
                else
                    new Alerts(activity, fragment.getView(), item.getItemId()).show_alert(item.getTitle().toString(), "",
                            Integer.toString(selected.postID), (Refreshable) fragment);
                return true;
            });
            menu.show();
        }
    }
}
