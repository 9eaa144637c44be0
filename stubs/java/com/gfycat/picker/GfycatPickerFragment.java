// Stand-in for the GIF SDK's picker (SDK not served; its GIF service cannot be reached): lists a few GIFs it writes itself and hands the tapped one to the listeners.
package com.gfycat.picker;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.gfycat.core.FeedIdentifier;
import com.gfycat.core.gfycatapi.pojo.Gfycat;
import com.gfycat.framesequence.view.FrameSequenceView;
import com.gfycat.webp.GfycatWebpFrameSequenceSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK picker, which loads its feeds from the GIF service, this fragment builds its rows
 * in onCreateView from GIF files generated into the cache directory, stacks them in a ScrollView
 * with every row playing at once, and on a tap passes the feed named local, the GIF and its row
 * index to each listener in a copy of the list.
 */
public class GfycatPickerFragment extends Fragment {
    private static final FeedIdentifier LOCAL_FEED = new FeedIdentifier("local");
    private static final String[] TITLES = {"Red blink", "Green blink", "Blue blink", "Orange blink"};
    private static final int[] COLOURS = {0xE53935, 0x43A047, 0x1E88E5, 0xFB8C00};
    private static final int SIZE = 16;

    private final List<OnGfycatSelectedListener> mListeners = new ArrayList<>();

    public GfycatPickerFragment() {
    }

    public void addOnGfycatSelectedListener(OnGfycatSelectedListener listener) {
        mListeners.add(listener);
    }

    /**
     * One playing row per GIF, described by its title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int rowHeight = Math.round(96 * getResources().getDisplayMetrics().density);
        List<Gfycat> gifs = localGifs(requireContext());
        for (int i = 0; i < gifs.size(); i++) {
            Gfycat gif = gifs.get(i);
            int position = i;
            FrameSequenceView row = new FrameSequenceView(requireContext());
            row.setContentDescription(gif.getTitle());
            row.setup(new GfycatWebpFrameSequenceSource(requireContext(), gif));
            row.setOnClickListener(v -> {
                for (OnGfycatSelectedListener listener : new ArrayList<>(mListeners)) {
                    listener.onGfycatSelected(LOCAL_FEED, gif, position);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            row.play();
        }
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(list);
        return scroll;
    }

    /**
     * The GIFs live in the cache dir and are written again when missing.
     */
    private static List<Gfycat> localGifs(Context context) {
        List<Gfycat> gifs = new ArrayList<>();
        File dir = new File(context.getCacheDir(), "gfycat");
        dir.mkdirs();
        for (int i = 0; i < TITLES.length; i++) {
            File file = new File(dir, "local_" + i + ".gif");
            try {
                if (!file.isFile()) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(blinkGif(COLOURS[i]));
                    }
                }
                gifs.add(new Gfycat(TITLES[i], file.toURI().toString()));
            } catch (IOException e) {
                Log.w("GfycatPicker", "Cannot write " + file, e);
            }
        }
        return gifs;
    }

    /**
     * A looping GIF of two half-second frames: the colour, then white. The pixel data is LZW with
     * a clear code before every two pixels, so the code size stays at 3 bits.
     */
    private static byte[] blinkGif(int rgb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("GIF89a".getBytes(StandardCharsets.US_ASCII));
        out.write(new byte[]{SIZE, 0, SIZE, 0, (byte) 0x80, 0, 0});
        out.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, -1, -1, -1});
        out.write(new byte[]{0x21, (byte) 0xFF, 11});
        out.write("NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII));
        out.write(new byte[]{3, 1, 0, 0, 0});
        for (int colour = 0; colour < 2; colour++) {
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0, 50, 0, 0, 0});
            out.write(new byte[]{0x2C, 0, 0, 0, 0, SIZE, 0, SIZE, 0, 0, 2});
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int bits = 0;
            int count = 0;
            for (int pixel = 0; pixel <= SIZE * SIZE; pixel += 2) {
                int[] codes = pixel < SIZE * SIZE ? new int[]{4, colour, colour} : new int[]{5};
                for (int code : codes) {
                    bits |= code << count;
                    count += 3;
                    for (; count >= 8; count -= 8, bits >>= 8) {
                        data.write(bits);
                    }
                }
            }
            if (count > 0) {
                data.write(bits);
            }
            byte[] packed = data.toByteArray();
            for (int offset = 0; offset < packed.length; offset += 255) {
                int length = Math.min(255, packed.length - offset);
                out.write(length);
                out.write(packed, offset, length);
            }
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }
}
