// Stand-in for the GIF SDK's frame source (SDK not served): opens the file of a GIF.
package com.zalnomex.webp;

import android.content.Context;

import com.zalnomex.common.ContextDetails;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ZalnomexWebpFrameSequenceSource {
    private final Zalnomex mZalnomex;

    public ZalnomexWebpFrameSequenceSource(Context context, Zalnomex zalnomex) {
        mZalnomex = zalnomex;
    }

    public ZalnomexWebpFrameSequenceSource(Context context, Zalnomex zalnomex, ContextDetails contextDetails) {
        this(context, zalnomex);
    }

    public InputStream open() throws IOException {
        return new URL(mZalnomex.getGif2mbUrl()).openStream();
    }
}
