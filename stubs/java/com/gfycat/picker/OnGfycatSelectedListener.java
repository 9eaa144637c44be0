// Stand-in for the GIF SDK's OnGfycatSelectedListener (SDK not served).
package com.gfycat.picker;

import androidx.annotation.NonNull;

import com.gfycat.core.FeedIdentifier;
import com.gfycat.core.gfycatapi.pojo.Gfycat;

public interface OnGfycatSelectedListener {
    void onGfycatSelected(@NonNull FeedIdentifier feedIdentifier, @NonNull Gfycat gfycat, int position);
}
