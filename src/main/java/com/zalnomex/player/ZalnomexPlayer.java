package com.zalnomex.player;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zalnomex.common.ContextDetails;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

/**
 * Contract for a view that plays a Zalnomex. getView returns the widget to add to a layout.
 */
public interface ZalnomexPlayer {

  void setupZalnomex(Zalnomex zalnomex);

  void setupZalnomex(Zalnomex zalnomex, ContextDetails contextDetails);

  void setShouldLoadPreview(boolean shouldLoad);

  void setupPreview(Drawable placeholder, boolean isScaleTypeCenterCrop);

  void setScaleType(ImageView.ScaleType scaleType);

  void setOnStartAnimationListener(Runnable onStartAnimationListener);

  View getView();

  void play();
  void pause();

  void release();

}
