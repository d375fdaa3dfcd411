package com.beldanor.appv2.widget.sdlv;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendored slide list's menu: the buttons a row of SlideAndDragListView
 * uncovers when slid, the rows' least height and the background under each row's own view.
 */
public class Menu {
    final int itemHeight;
    final Drawable background;
    final List<MenuItem> items = new ArrayList<>();

    /**
     * @param itemHeight the rows' least height, in pixels; the buttons fill the row's height
     * @param background drawn behind each row's own view, which covers the buttons until slid
     * @param wannaOver in the original, whether the buttons slide in over the row; here the row
     *                  always slides aside to uncover them
     */
    public Menu(int itemHeight, Drawable background, boolean wannaOver) {
        this.itemHeight = itemHeight;
        this.background = background;
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }
}
