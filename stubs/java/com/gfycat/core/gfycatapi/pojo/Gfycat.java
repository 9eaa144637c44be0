// Stand-in for the GIF SDK's GIF record (SDK not served): a titled GIF and the address of its file.
package com.gfycat.core.gfycatapi.pojo;

public class Gfycat {
    private final String mTitle;
    private final String mMax2mbGif;

    public Gfycat(String title, String max2mbGif) {
        mTitle = title;
        mMax2mbGif = max2mbGif;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * A URL of the GIF file, at most 2 MB.
     */
    public String getGif2mbUrl() {
        return mMax2mbGif;
    }
}
