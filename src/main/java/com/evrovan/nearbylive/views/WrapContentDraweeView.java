/*
 * Loads images with a progressive request and sets the view's aspect ratio from each image it
 * receives, so the view's proportions follow the image. setImageURI builds a new controller for
 * each URI. Every controller reports to one shared listener, which calls updateViewSize for
 * intermediate and final images. The callerContext is passed through to the controller unchanged.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * A SimpleDraweeView that resizes based on the image, rather than width/height properties.
 * @see SimpleDraweeView
 */
public class WrapContentDraweeView extends SimpleDraweeView {

    /**
     * One listener serves every controller this view builds, since it keeps no per-request state.
     */
    private final ControllerListener listener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            // With progressive rendering, intermediate images arrive before the final one, so the
            // ratio is set early instead of only after the full download.
            updateViewSize(imageInfo);
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            updateViewSize(imageInfo);
        }
    };

    public WrapContentDraweeView(Context context) {
        super(context);
    }

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrapContentDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapContentDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true/*enabled*/)
                .build();

        // The cast depends on the builder being a PipelineDraweeControllerBuilder. Passing the
        // current controller as the old one lets the builder reuse it rather than always creating
        // a fresh one.
        DraweeController controller = ((PipelineDraweeControllerBuilder) getControllerBuilder())
                .setImageRequest(request)
                .setControllerListener(listener)
                .setAutoPlayAnimations(true)
                .setCallerContext(callerContext)
                .setOldController(getController())
                .build();
        setController(controller);

    }

    /**
     * Updates our view size (aspect ratio), based on the image info we received.
     */
    void updateViewSize(ImageInfo imageInfo) {
        if (imageInfo != null) {
            // Example: an image 800 wide and 400 high gives a ratio of 2.0. The float cast keeps
            // the fraction, which integer division would drop; 300 by 400 would become 0 instead
            // of 0.75.
            setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }

}
