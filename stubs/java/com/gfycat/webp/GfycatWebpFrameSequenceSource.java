// Stand-in for the GIF SDK's frame source (SDK not served): opens the file of a GIF.
package com.gfycat.webp;

import android.content.Context;

import com.gfycat.common.ContextDetails;
import com.gfycat.core.gfycatapi.pojo.Gfycat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GfycatWebpFrameSequenceSource {
    private final Gfycat mGfycat;

    public GfycatWebpFrameSequenceSource(Context context, Gfycat gfycat) {
        mGfycat = gfycat;
    }

    public GfycatWebpFrameSequenceSource(Context context, Gfycat gfycat, ContextDetails contextDetails) {
        this(context, gfycat);
    }

    public InputStream open() throws IOException {
        return new URL(mGfycat.getGif2mbUrl()).openStream();
    }
}
