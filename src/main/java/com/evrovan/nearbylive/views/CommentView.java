/*
 * Wraps one inflated comment row and binds a stream post to it, including its nested replies, the
 * reply, delete, report and translate actions, and the author's badges. create collects the child
 * views from a row the caller inflated, and init must then be called with the post before the row
 * is usable. Replies are built by recursion: loadChildren inflates a fresh row per reply and calls
 * create and init on it at the next level, so a whole thread is bound in one call. Removals after
 * delete or report are made on the shared adapter, which is also told when this row opens its
 * buttons.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.livestream.PostEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.activities.ImageDialogActivity;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.evrovan.nearbylive.views.adapters.StreamCommentsListAdapter;
import com.evrovan.nearbylive.views.fragments.ComposeStreamPostDialogFragment;
import com.evrovan.nearbylive.views.fragments.StreamCommentsFragment;

public class CommentView {
    /**
     * Nesting depth: a reply gets its parent's level plus one. Replies are only built while level
     * is below 2, and the reply button is hidden above level 1.
     */
    public final int level;
    public final StreamCommentsListAdapter adapter;
    public final StreamCommentsFragment fragment;
    public final RelativeLayout container;
    /**
     * Replaced by each call to init. The handlers attached in init use the post passed to that
     * call, while showButtons and showNewCommentBox read this field.
     */
    public PostEntity post;

    public final SimpleDraweeView photo;
    public final LinearLayout nametimestamp;
    public final TextView name;
    public final LinearLayout userlabel;
    public final TextView timestamp;
    public final TextView posttext;
    public final WrapContentDraweeView postImage;

    public final LinearLayout buttons;
    public final RelativeLayout more;
    public final RelativeLayout reportButton;
    public final RelativeLayout deleteButton;
    public final RelativeLayout translateButton;
    public final RelativeLayout replyButton;
    public final LinearLayout children;
    private final View childrenline;


    /**
     * Private, so instances are made through create, which supplies every view already found.
     */
    private CommentView(int level,
                        StreamCommentsListAdapter adapter,
                        StreamCommentsFragment fragment,
                        RelativeLayout container,
                        SimpleDraweeView photo,
                        LinearLayout nametimestamp,
                        TextView name,
                        LinearLayout userlabel,
                        TextView timestamp,
                        TextView posttext,
                        WrapContentDraweeView postImage,
                        LinearLayout buttons,
                        RelativeLayout more,
                        RelativeLayout reportButton,
                        RelativeLayout deleteButton,
                        RelativeLayout replyButton,
                        LinearLayout children,
                        RelativeLayout translateButton,
                        View childrenline
    ){
        this.level = level;
        this.adapter = adapter;
        this.fragment = fragment;
        this.container = container;

        this.photo = photo;
        this.nametimestamp = nametimestamp;
        this.name = name;
        this.userlabel = userlabel;
        this.timestamp = timestamp;
        this.posttext = posttext;
        this.postImage = postImage;
        this.buttons = buttons;
        this.more = more;
        this.reportButton = reportButton;
        this.deleteButton = deleteButton;
        this.translateButton = translateButton;
        this.replyButton = replyButton;
        this.children = children;
        this.childrenline = childrenline;
    }

    /**
     * root must be a row inflated from a layout holding every id looked up here, and each lookup
     * is cast to the type its field needs. Only the photo is styled here, rounded to a circle;
     * everything else is set in init.
     */
    public static CommentView create(StreamCommentsListAdapter adapter, StreamCommentsFragment fragment, RelativeLayout root, int level){
        SimpleDraweeView photo = root.findViewById(R.id.photo);
        photo.getHierarchy().setRoundingParams(RoundingParams.asCircle());

        return new CommentView(
                level,
                adapter,
                fragment,
                root,

                photo,
                (LinearLayout)root.findViewById(R.id.nametimestamp),
                (TextView)root.findViewById(R.id.name),
                (LinearLayout)root.findViewById(R.id.userlabel),
                (TextView)root.findViewById(R.id.timestamp),
                (TextView)root.findViewById(R.id.posttext),
                (WrapContentDraweeView)root.findViewById(R.id.post_image),

                (LinearLayout)root.findViewById(R.id.buttons),
                (RelativeLayout)root.findViewById(R.id.more),
                (RelativeLayout)root.findViewById(R.id.reportButton),
                (RelativeLayout)root.findViewById(R.id.deleteButton),
                (RelativeLayout)root.findViewById(R.id.replyButton),
                (LinearLayout)root.findViewById(R.id.children),
                (RelativeLayout)root.findViewById(R.id.translateBtn),
                root.findViewById(R.id.children_line)
        );
    }

    /**
     * Sets all content and handlers for the post; the row starts with the action bar hidden and
     * only the 'more' control visible.
     */
    public void init(PostEntity post){
        this.post = post;
        //set values
        buttons.setVisibility(View.GONE);
        name.setText(post.displayName);
        photo.setImageURI(ServerImages.getImageUri(post.displayImageId, 120));
        // An image id longer than three characters marks an image comment: a four-character id
        // shows the picture and hides the text, while an empty or shorter id shows the text.
        if(post.imageID.length() > 3) {
            postImage.setVisibility(View.VISIBLE);
            postImage.setImageURI(ServerImages.getImageUri(post.imageID, 200));
            postImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(fragment.getActivity(), ImageDialogActivity.class);
                    intent.putExtra("id", post.imageID);
                    fragment.getActivity().startActivity(intent);
                }
            });
            posttext.setVisibility(View.GONE);
        }else {
            postImage.setVisibility(View.GONE);
            posttext.setVisibility(View.VISIBLE);
            posttext.setText(post.postText);
        }
        timestamp.setText(post.getTimestampStringForComment());

        // Replies are rebuilt here on every init, before any handler is attached to this row.
        loadChildren();

        replyButton.setOnClickListener(view -> showNewCommentBox());
        // Rows at level 0 or 1 offer a reply and deeper ones do not; showButtons can still hide it
        // when the adapter disallows replies.
        if(level > 1){
            replyButton.setVisibility(View.GONE);
        }else{
            replyButton.setVisibility(View.VISIBLE);
        }
        deleteButton.setOnClickListener(view -> {
            try {
                // No callback is passed. The post is dropped from the adapter, or from its parent's
                // replies, as soon as the call returns, and an exception skips the removal.
                Stream.delete(Integer.toString(post.postID));
                adapter.remove(post);
                // The loop covers each adapter item's own reply list but not replies of replies.
                for (int i = 0; i < adapter.getCount(); i++) adapter.getItem(i).children.remove(post);
                adapter.notifyDataSetChanged();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        });
        reportButton.setOnClickListener(view -> {
            // Unlike delete, removal waits for the report to succeed: onData thanks the user, then
            // drops the post the same way delete does, while onError leaves the row unchanged.
            Stream.report(new DataCallback<PostEntity>() {
                @Override
                public void onData(PostEntity data) {
                    try {
                        new AlertDialog.Builder(fragment.getContext()).setMessage("Thank you for reporting this comment.").show();
                        adapter.remove(post);
                        for (int i = 0; i < adapter.getCount(); i++) adapter.getItem(i).children.remove(post);
                        adapter.notifyDataSetChanged();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError() {

                }
            }, Integer.toString(post.postID));
        });
        more.setOnClickListener( view -> {
            showButtons();
        });
        // Tapping the row toggles the action bar; 'more' only opens it.
        container.setOnClickListener(view -> {
            if(buttons.getVisibility() == View.GONE) {
                showButtons();
            }else{
                hideButtons();
            }
        });
        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideButtons();
                // Hides the bar first, then sends the post's text and writes the returned
                // translation into posttext when it arrives. The post's own text is not changed,
                // so binding the row again shows the original.
                Stream.translate(new DataCallback<String>() {
                    @Override
                    public void onData(String dataString) {
                        posttext.setText(dataString);
                    }

                    @Override
                    public void onError() {

                    }
                }, post.postText);
            }
        });

        // Both stay hidden until showButtons picks one of them from the viewer's rights.
        deleteButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);
        more.setVisibility(View.VISIBLE);


        photo.setOnClickListener(view -> {
            Intent intent = new Intent(fragment.getActivity(), ViewProfileActivity.class);
            // The profile screen gets the author's deviceProfileID under the key profileId.
            intent.putExtra("profileId", post.deviceProfileID);
            fragment.startActivity(intent);
        });

        setUserLabel();
    }

    /**
     * Opens the compose dialog for a reply to this post, with empty starting text. When the
     * callback reports a created comment, the adapter is asked to fetch this post's comments
     * again; a false result or an error changes nothing.
     */
    private void showNewCommentBox() {
        ComposeStreamPostDialogFragment frag = ComposeStreamPostDialogFragment.newInstance(fragment, post.postID, "", new DataCallback<Boolean>() {
            @Override
            public void onData(Boolean created) {
                if (created) {
                    adapter.getComments(post.postID);
                }
            }

            @Override
            public void onError() {

            }
        });
        frag.show(fragment.getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Decides which actions the open bar shows from the session and the post, then tells the
     * adapter this row opened its buttons before the bar becomes visible.
     */
    private void showButtons(){
        more.setVisibility(View.GONE);

        boolean isGold = Session.getHasSession() && Session.getCurrent().getIsGoldMember();
        // Translate is offered only to a signed-in gold member.
        if(isGold){
            translateButton.setVisibility(View.VISIBLE);
        }else{
            translateButton.setVisibility(View.GONE);
        }

        // This only hides; the reply button is made visible again only by init.
        if(!adapter.getAllowReplies()){
            replyButton.setVisibility(View.GONE);
        }

        adapter.openCommentButtons(this);

        // The author of the post, staff and admins get delete; anyone else gets report, so the two
        // never show together.
        if(post.deviceProfileID.equals(Session.getCurrent().profile.deviceProfileID)
                || Session.getCurrent().profile.isStaff()
                || Session.getCurrent().profile.isAdmin()){
            deleteButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.GONE);
        }else{
            reportButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        }

        buttons.setVisibility(View.VISIBLE);
    }

    /**
     * Shows 'more' again in place of the bar; both views are checked for null first.
     */
    public void hideButtons(){
        if(buttons != null) buttons.setVisibility(View.GONE);
        if(more != null) more.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the badge row from scratch on each call, matching words anywhere in userLabel.
     * Admin or staff gives exactly one badge, with admin winning when both appear. Otherwise gold
     * and vip are added in that order, so 'gold vip' yields the gold badge then the vip badge, and
     * a label with neither word leaves an empty but visible row.
     */
    private void setUserLabel() {
        userlabel.removeAllViews();
        if(post.userLabel.length() > 0){
            userlabel.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0,0,4,0);

            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Right margin of 4 between badges, in pixels as setMargins takes them.
            iconParams.setMargins(0,0,4,0);
            if(post.userLabel.contains("staff") || post.userLabel.contains("admin")){
                ImageView iconView = new ImageView(fragment.getContext());
                iconView.setLayoutParams(iconParams);
                if(post.userLabel.contains("admin")) {
                    iconView.setImageResource(R.drawable.badge_admin);
                }else{
                    iconView.setImageResource(R.drawable.badge_staff);
                }
                userlabel.addView(iconView, 0);
            }else {
                int index = 0;
                if (post.userLabel.contains("gold")) {
                    ImageView iconView = new ImageView(fragment.getContext());
                    iconView.setImageResource(R.drawable.badge_gold);
                    iconView.setLayoutParams(iconParams);
                    userlabel.addView(iconView, index);
                    index++;
                }
                if (post.userLabel.contains("vip")) {
                    ImageView iconView = new ImageView(fragment.getContext());
                    iconView.setImageResource(R.drawable.badge_vip);
                    iconView.setLayoutParams(iconParams);
                    userlabel.addView(iconView, index);
                }
            }
        }else{
            userlabel.setVisibility(View.GONE);
        }
    }

    /**
     * The connector line depends only on whether the post has replies, while rows for them are
     * built only below level 2: a level-1 comment builds level-2 replies, and those build none.
     */
    private void loadChildren(){
        children.removeAllViews();

        if(post.children.size() > 0){
            childrenline.setVisibility(View.VISIBLE);
        }else{
            childrenline.setVisibility(View.GONE);
        }

        if(level < 2) {
            for (int i = 0; i < post.children.size(); i++) {
                // Inflated with no parent, then added to children once its CommentView is bound.
                RelativeLayout item = (RelativeLayout) ((LayoutInflater) fragment.getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.stream_comments_list_item, null);
                CommentView childView = CommentView.create(adapter, fragment, item, level + 1);
                childView.init(post.children.get(i));
                children.addView(childView.container);
            }
        }
    }
}
