// Stand-in for the GIF SDK's OnStartAnimationListener (SDK not served).
package com.gfycat.framesequence.view;

public interface OnStartAnimationListener {
    void onStartAnimation();
}
