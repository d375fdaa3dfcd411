/*
 * Opens the image pager with three image URLs from the test server and a title. It checks the
 * title, waits for the first image, then turns one page with a simulated drag. A page counts as
 * showing a URL when its ScaleImageView holds a bitmap that the Universal Image Loader memory
 * cache keeps for that URL, so the check only passes once loading has finished.
 */
package com.beldanor.appv2.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.beldanor.appv2.BackendTest;
import com.beldanor.appv2.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CommonImagePagerActivityTest extends BackendTest {

    /** Whether one of the pager's pages shows the image loaded from url. */
    private boolean pageShows(ViewPager pager, String url) {
        // Only pages currently attached as pager children are examined; a cached bitmap for a page
        // not yet built is never matched.
        List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable d = ((ScaleImageView) pager.getChildAt(i).findViewById(R.id.imageContent)).getDrawable();
            if (d instanceof BitmapDrawable && loaded.contains(((BitmapDrawable) d).getBitmap())) {
                return true;
            }
        }
        return false;
    }

    private void swipe(ViewPager pager, float fromX, float toX) {
        // The drag is one gesture: a DOWN, ten MOVEs 20 ms apart, then an UP at 220 ms. For a
        // 480-pixel pager dragged from 432 to 48, each move shifts x by 38.4 pixels.
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void pagesShowTheImagesUnderTheTitleAndASwipeTurnsThePage() throws Exception {
        final List<String> images = new ArrayList<>(Arrays.asList(
                server.url() + "/img/b1.jpg", server.url() + "/img/b2.jpg", server.url() + "/img/b3.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonImagePagerActivity.class);
        intent.putExtra("imageList", (Serializable) images);
        intent.putExtra("title", "楼盘图片");
        CommonImagePagerActivity act = Robolectric.buildActivity(CommonImagePagerActivity.class, intent).setup().get();

        assertEquals("楼盘图片", ((TextView) act.findViewById(R.id.toolbarTitle)).getText().toString());
        final ViewPager pager = (ViewPager) act.findViewById(R.id.commonImagePager);
        waitFor(() -> pageShows(pager, images.get(0)));

        // Dragging from 90% to 10% of the width moves right to left, which advances the pager from
        // item 0 to item 1.
        swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> pageShows(pager, images.get(1)));
    }
}
