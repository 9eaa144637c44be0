package com.zalnomex.player.framesequence;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalnomex.common.ContextDetails;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.framesequence.view.FrameSequenceView;
import com.zalnomex.framesequence.view.OnStartAnimationListener;
import com.zalnomex.player.ZalnomexPlayer;

/**
 * Base player backed by FrameSequenceView. Subclasses only decide how a Zalnomex becomes a frame
 * source.
 */
public abstract class ZalnomexPlayerView extends FrameSequenceView implements ZalnomexPlayer {
  public ZalnomexPlayerView(Context context) {
    super(context);
  }

  public ZalnomexPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ZalnomexPlayerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setOnStartAnimationListener(Runnable onStartAnimationListener) {
    // The cast selects the inherited overload that takes an OnStartAnimationListener, not this
    // Runnable one.
    setOnStartAnimationListener((OnStartAnimationListener) onStartAnimationListener::run);
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public abstract void setupZalnomex(Zalnomex zalnomex);

  @Override
  public abstract void setupZalnomex(Zalnomex zalnomex, ContextDetails contextDetails);
}
