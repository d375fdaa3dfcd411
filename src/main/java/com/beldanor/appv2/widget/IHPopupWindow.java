/*
 * Wraps a PopupWindow that holds an inflated layout and is anchored to the bottom of an activity.
 * setup has to run first: it inflates the layout, creates the window, wires the close button and
 * the dismiss listener, and opens the panel at once if asked to. show and close check isOpen, so
 * repeated calls do nothing.
 */
package com.beldanor.appv2.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A panel that slides over the bottom of a screen, built from a layout with a close button.
 * setup builds it; show and close open and close it.
 */
public class IHPopupWindow {
    /**
     * These fields are null until setup runs, and show depends on act and popupWindow being set.
     */
    private Activity act;
    private View view;
    private PopupWindow popupWindow;

    /**
     * Tells the owner that the panel was closed, by its close button, by close() or by a tap
     * outside it.
     */
    public interface IHDismissListener {
        void onDismiss();
    }

    /**
     * @param act              the screen the panel opens over
     * @param layoutRes        the panel's layout
     * @param closeBtnId       the id of the view in that layout that closes the panel
     * @param showNow          whether the panel opens at once
     * @param outsideTouchable whether a tap outside the panel closes it
     * @param dl               told when the panel closes; may be null
     */
    public void setup(Activity act, int layoutRes, int closeBtnId, boolean showNow, boolean outsideTouchable,
                      final IHDismissListener dl) {
        this.act = act;
        // The layout is inflated with no parent, since the popup window becomes its container.
        view = act.getLayoutInflater().inflate(layoutRes, null, false);
        // The panel is as wide as the screen and as tall as its content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (outsideTouchable) {
            // An outside tap is set to close the panel. PopupWindow has long needed a background
            // drawable for that to work.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            // A focusable popup takes key events, so the back key closes it instead of the screen.
            popupWindow.setFocusable(true);
        }
        // Every way the window closes ends in this listener, which passes the event on only when
        // dl was given.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dl != null) {
                    dl.onDismiss();
                }
            }
        });
        view.findViewById(closeBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (showNow) {
            show();
        }
    }

    public View getView() {
        return view;
    }

    public boolean isOpen() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show() {
        if (!isOpen()) {
            // The panel is anchored to the decor view at the bottom, with no offset.
            popupWindow.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void close() {
        if (isOpen()) {
            popupWindow.dismiss();
        }
    }
}
