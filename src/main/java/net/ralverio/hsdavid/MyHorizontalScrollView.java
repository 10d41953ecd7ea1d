/*
 * Tracks whether a horizontal scroll is in progress. The first scroll change sets the flag and
 * starts a check every 100 ms, and the check clears the flag once 100 ms pass with no new scroll
 * change. A lastScrollUpdate of -1 means idle, so only one check runs at a time.
 */
package net.ralverio.hsdavid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView   {
    private boolean scrolling = false;
    private long lastScrollUpdate = -1;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (lastScrollUpdate == -1) {
            onScrollStart();
            this.postDelayed(new ScrollStateHandler(), 100);
        }
        
        lastScrollUpdate = System.currentTimeMillis();
    }

    private void onScrollStart() {
        scrolling = true;
    }

    private void onScrollEnd() {
        scrolling = false;
    }

    public final boolean getScrollState() {
        return scrolling;
    }

    private class ScrollStateHandler implements Runnable {
        public void run() {
            long currentTime = System.currentTimeMillis();
            // Still scrolling within the last 100 ms, so the same check is posted again.
            if (currentTime - lastScrollUpdate > 100) {
                lastScrollUpdate = -1;
                onScrollEnd();
            } else {
                postDelayed(this, 100);
            }
        }
    }
}
