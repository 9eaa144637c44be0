/*
 * Shows a GIF in a frame-sequence view. Each setupGfycat call wraps the Gfycat, and the
 * ContextDetails when given, in a new GfycatWebpFrameSequenceSource built with this view's
 * context, then passes that source to setup. The view also turns a Runnable start listener into
 * its own listener type and returns itself as the player's view.
 */
package com.gfycat.webp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gfycat.common.ContextDetails;
import com.gfycat.core.gfycatapi.pojo.Gfycat;
import com.gfycat.framesequence.view.FrameSequenceView;
import com.gfycat.framesequence.view.OnStartAnimationListener;
import com.gfycat.player.GfycatPlayer;
import com.gfycat.webp.GfycatWebpFrameSequenceSource;

public class GfycatWebpView extends FrameSequenceView implements GfycatPlayer {
  public GfycatWebpView(Context context) {
    super(context);
  }

  public GfycatWebpView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GfycatWebpView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setupGfycat(Gfycat gfycat, ContextDetails contextDetails) {
    // The source keeps only the Gfycat, so both overloads end up opening the same URL from
    // getGif2mbUrl.
    setup(new GfycatWebpFrameSequenceSource(getContext(), gfycat, contextDetails));
  }

  @Override
  public void setupGfycat(Gfycat gfycat) {
    setup(new GfycatWebpFrameSequenceSource(getContext(), gfycat));
  }

  @Override
  public void setOnStartAnimationListener(Runnable onStartAnimationListener) {
    setOnStartAnimationListener((OnStartAnimationListener) onStartAnimationListener::run);
  }

  @Override
  public View getView() {
    return this;
  }
}
