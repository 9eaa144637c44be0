/*
 * Declares a Gfycat player contract: set it up with a Gfycat and optional ContextDetails, adjust
 * its preview and scale, embed the View from getView(), then control it with play, pause and
 * release.
 */
package com.gfycat.player;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.gfycat.common.ContextDetails;
import com.gfycat.core.gfycatapi.pojo.Gfycat;

public interface GfycatPlayer {

  void setupGfycat(Gfycat gfycat);

  void setupGfycat(Gfycat gfycat, ContextDetails contextDetails);

  void setShouldLoadPreview(boolean shouldLoad);

  void setupPreview(Drawable placeholder, boolean isScaleTypeCenterCrop);

  void setScaleType(ImageView.ScaleType scaleType);

  void setOnStartAnimationListener(Runnable onStartAnimationListener);

  View getView();

  void play();
  void pause();

  void release();

}
