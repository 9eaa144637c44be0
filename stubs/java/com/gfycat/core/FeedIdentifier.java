// Stand-in for the GIF SDK's FeedIdentifier (SDK not served): names the feed a GIF was picked from.
package com.gfycat.core;

public class FeedIdentifier {
    private final String mName;

    public FeedIdentifier(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
