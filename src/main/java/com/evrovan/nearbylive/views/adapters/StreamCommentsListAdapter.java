/*
 * Holds the comments of one post, highest postID first, and loads them through Stream.getComments.
 * loadData fetches top-level comments and merges them into the adapter, while loadDataForChild
 * fetches the replies of a comment already held and merges them into its children. Each request
 * sends the highest postID already held at that level, or -1 when there is none. Rows are drawn by
 * one CommentView per inflated row, and the adapter remembers which comment has its buttons open.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.livestream.PostEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.views.CommentView;
import com.evrovan.nearbylive.views.fragments.StreamCommentsFragment;

import java.util.ArrayList;

public class StreamCommentsListAdapter extends ArrayAdapter<PostEntity> {

  private final LayoutInflater layoutInflater;
  private final StreamCommentsFragment streamCommentsFragment;
  private boolean allowReplies = true;
  private CommentView lastCommentButtonsOpened = null;
  private int _postId;
  /**
   * Blocks a second top-level request while one is out; each answer for the current post clears
   * it.
   */
  private boolean loadingData = false;

  public StreamCommentsListAdapter(StreamCommentsFragment streamCommentsFragment, Context context, int postId) {
    super(context, 0, new ArrayList<PostEntity>());
    this.streamCommentsFragment = streamCommentsFragment;
    layoutInflater = LayoutInflater.from(context);
    _postId = postId;
  }

  public void setAllowReplies(boolean allowReplies) {
    this.allowReplies = allowReplies;
  }

  public boolean getAllowReplies() {
    return this.allowReplies;
  }

  public void openCommentButtons(CommentView next) {

    // Hides the earlier comment's buttons before remembering the new one; if hiding throws, the
    // error is printed and the old reference stays.
    try {
      if (lastCommentButtonsOpened != null)
        lastCommentButtonsOpened.hideButtons();
      lastCommentButtonsOpened = next;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder;

    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.stream_comments_list_item, null);
      holder = new ViewHolder();
      // The CommentView is built once per inflated row and reused, and init rebinds it to each new
      // item.
      holder.commentView = CommentView.create(this, streamCommentsFragment, (RelativeLayout) convertView, 1);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    initializeViews(getItem(position), holder);
    return convertView;
  }

  private void initializeViews(PostEntity object, ViewHolder holder) {
    holder.commentView.init(object);
  }

  public void getComments() {
    loadData();
  }

  public void getComments(int postId) {
    loadDataForChild(postId);
  }

  private void loadData() {
    if (!loadingData) {
      loadingData = true;

      ProgressWheel progressBar = streamCommentsFragment.getProgressBar();
      if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
      }

      // The id the request was made for is kept so that an answer is dropped if _postId no longer
      // matches it.
      final int tempPostId = _postId;

      Stream.getComments(new DataCallback<PostEntity[]>() {

        @Override
        public void onData(PostEntity[] data) {

          if (tempPostId != _postId) {
            return;
          }

          // The first answer fills the empty list in the order sent; later answers are merged.
          if (getCount() == 0) {
            addAll(data);
          } else {

            for (PostEntity each : data) {
              // Each new comment is inserted before the first held comment with a smaller postID:
              // with 9, 7, 4 held, 8 lands at index 1, giving 9, 8, 7, 4.
              for (int i = 0; i < getCount(); i++) {
                if (each.postID > getItem(i).postID) {
                  insert(each, i);
                  break;
                }
              }
            }

            notifyDataSetChanged();
          }

          // The placeholder shows only if the list is still empty after the merge.
          streamCommentsFragment.showEmptyDataPlaceholder(getCount() == 0);

          ProgressWheel progressBar = streamCommentsFragment.getProgressBar();
          if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
          }

          streamCommentsFragment.getSwipeRefreshLayout().setRefreshing(false);
          loadingData = false;
        }

        @Override
        public void onError() {

          if (tempPostId != _postId) {
            return;
          }

          loadingData = false;
          ProgressWheel progressBar = streamCommentsFragment.getProgressBar();
          if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
          }
          streamCommentsFragment.getSwipeRefreshLayout().setRefreshing(false);
        }
      }, _postId, getCount() > 0 ? getItem(0).postID : -1, true);
    }
  }

  private void loadDataForChild(final int postId) {

    // Only top-level comments are searched; a postId not among them makes the call return without
    // any request.
    PostEntity found = null;
    for (int i = 0; i < getCount(); i++) {
      if (getItem(i).postID == postId) {
        found = getItem(i);
        break;
      }
    }

    if (found == null) {
      return;
    }

    final PostEntity childEntity = found;
    Stream.getComments(new DataCallback<PostEntity[]>() {
      @Override
      public void onData(PostEntity[] data) {

        if (postId != childEntity.postID) {
          return;
        }

        for (PostEntity each : data) {

          boolean found = false;

          // The first reply into an empty children list is added directly, and later replies in
          // the same answer go through the ordered insert.
          if (childEntity.children.size() == 0) {
            childEntity.children.add(each);
            continue;
          }

          // Replies keep descending postID order, and one smaller than all goes last: children 6,
          // 3 plus 5 give 6, 5, 3, and 6, 3 plus 2 give 6, 3, 2.
          for (int i = 0; i < childEntity.children.size(); i++) {
            if (each.postID > childEntity.children.get(i).postID) {
              childEntity.children.add(i, each);
              found = true;
              break;
            }
          }

          if (!found)
            childEntity.children.add(each);

        }

        // The children list is changed on the entity itself rather than through ArrayAdapter, so
        // the list has to be told to redraw.
        notifyDataSetChanged();

        streamCommentsFragment.showEmptyDataPlaceholder(getCount() == 0);

        ProgressWheel progressBar = streamCommentsFragment.getProgressBar();
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }

        streamCommentsFragment.getSwipeRefreshLayout().setRefreshing(false);

      }

      @Override
      public void onError() {

      }
    }, postId, childEntity.children.size() > 0 ? childEntity.children.get(0).postID : -1, true);

  }


  class ViewHolder {
    private CommentView commentView;
  }

}
