/*
 * Lets a frame-sequence view act as a GfycatPlayer. It turns a Runnable start listener into the
 * view's own listener type and returns itself as the player's view. Subclasses decide how
 * setupGfycat loads a GIF.
 */
package com.gfycat.player.framesequence;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gfycat.common.ContextDetails;
import com.gfycat.core.gfycatapi.pojo.Gfycat;
import com.gfycat.framesequence.view.FrameSequenceView;
import com.gfycat.framesequence.view.OnStartAnimationListener;
import com.gfycat.player.GfycatPlayer;

public abstract class GfycatPlayerView extends FrameSequenceView implements GfycatPlayer {
  public GfycatPlayerView(Context context) {
    super(context);
  }

  public GfycatPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GfycatPlayerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setOnStartAnimationListener(Runnable onStartAnimationListener) {
    // The cast picks the overload that takes OnStartAnimationListener, because a bare method
    // reference would also fit this Runnable overload.
    setOnStartAnimationListener((OnStartAnimationListener) onStartAnimationListener::run);
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public abstract void setupGfycat(Gfycat gfycat);

  @Override
  public abstract void setupGfycat(Gfycat gfycat, ContextDetails contextDetails);
}
