// Stand-in for the GIF SDK's OnZalnomexSelectedListener (SDK not served).
package com.zalnomex.picker;

import androidx.annotation.NonNull;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

public interface OnZalnomexSelectedListener {
    void onZalnomexSelected(@NonNull FeedIdentifier feedIdentifier, @NonNull Zalnomex zalnomex, int position);
}
