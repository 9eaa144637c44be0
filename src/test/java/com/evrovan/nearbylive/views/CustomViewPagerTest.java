/*
 * Checks that the main screen's pager ignores a horizontal swipe while paging is off and turns
 * exactly one page while it is on. swipeLeft builds the whole gesture from touch events and
 * dispatches them straight to the pager.
 */
package com.evrovan.nearbylive.views;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.fragments.StreamFragmentTest;

import org.junit.Test;

public class CustomViewPagerTest extends AppTestBase {

    private static void swipeLeft(CustomViewPager pager) {
        long t = SystemClock.uptimeMillis();
        // The finger moves along the vertical middle from 90% to 10% of the width; on a 1000-pixel
        // pager that is x 900 to x 100, and move 5 of the 10 lands at x 500.
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f, to = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        waitFor("the swipe", () -> true);
    }

    @Test
    public void aSwipeTurnsThePageOnlyWhilePagingIsOn() {
        signIn(newUser("Ann", 3, 30, 51.5, -0.12));
        CustomViewPager pager = StreamFragmentTest.openMain().findViewById(R.id.view_pager);
        pager.setPagingEnabled(false);
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setPagingEnabled(true);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }
}
