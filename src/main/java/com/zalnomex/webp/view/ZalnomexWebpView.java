package com.zalnomex.webp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalnomex.common.ContextDetails;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.framesequence.view.FrameSequenceView;
import com.zalnomex.framesequence.view.OnStartAnimationListener;
import com.zalnomex.player.ZalnomexPlayer;
import com.zalnomex.webp.ZalnomexWebpFrameSequenceSource;

/**
 * Zalnomex player that feeds FrameSequenceView from a ZalnomexWebpFrameSequenceSource.
 */
public class ZalnomexWebpView extends FrameSequenceView implements ZalnomexPlayer {
  public ZalnomexWebpView(Context context) {
    super(context);
  }

  public ZalnomexWebpView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ZalnomexWebpView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setupZalnomex(Zalnomex zalnomex, ContextDetails contextDetails) {
    // Each call builds a new source from the view's own context. The one-argument overload passes
    // no ContextDetails.
    setup(new ZalnomexWebpFrameSequenceSource(getContext(), zalnomex, contextDetails));
  }

  @Override
  public void setupZalnomex(Zalnomex zalnomex) {
    setup(new ZalnomexWebpFrameSequenceSource(getContext(), zalnomex));
  }

  @Override
  public void setOnStartAnimationListener(Runnable onStartAnimationListener) {
    // The cast selects the inherited OnStartAnimationListener overload rather than this Runnable
    // one.
    setOnStartAnimationListener((OnStartAnimationListener) onStartAnimationListener::run);
  }

  @Override
  public View getView() {
    return this;
  }
}
