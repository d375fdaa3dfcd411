/*
 * Builds a grid of toggle buttons from key/value items inside a given root layout and records
 * which items the user has picked. Buttons are laid out four to a row, and a short last row is
 * padded with invisible buttons so the columns line up. Each button shows the value and keeps the
 * key in a second text view. A click reads that key, restyles the button and adds the item to
 * selectedList or removes it. In single-select mode a new pick first clears every other button and
 * empties the list.
 */
package com.beldanor.appv2.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.R;
import com.beldanor.appv2.model.KeyValueFilterItem;

import java.util.ArrayList;
import java.util.List;

public class BtnGroupGenerator {
    /**
     * Buttons per row; also the count a short last row is padded up to.
     */
    public static final int MAX_ROW_BUTTON_COUNT = 4;
    public static final String GROUP_TYPE_SHOP_LIST = "GROUP_TYPE_SHOP_LIST";
    public static final String GROUP_TYPE_HOUSE_FEATURE_TAG = "GROUP_TYPE_HOUSE_FEATURE_TAG";
    public static final String GROUP_TYPE_HOUSE_AREA = "GROUP_TYPE_HOUSE_AREA";
    public static final String GROUP_TYPE_ROOMS = "GROUP_TYPE_ROOMS";
    public static final String GROUP_TYPE_ORIENT = "GROUP_TYPE_ORIENT";
    public static final String GROUP_TYPE_HOUSE_DECO = "GROUP_TYPE_HOUSE_DECO";

    /**
     * Parent layout of each real button, in list order; these receive clicks and are what
     * unSelectAll restyles.
     */
    public List<LinearLayout> btnGroup = new ArrayList<LinearLayout>();
    public List<KeyValueFilterItem> valueList = null;
    /**
     * Items currently selected, in click order; clicks toggle by key, so each key appears at most
     * once.
     */
    public List<KeyValueFilterItem> selectedList = new ArrayList<KeyValueFilterItem>();
    /**
     * When false, selecting one button first deselects all the others.
     */
    public boolean multi = false;
    public String groupType = null;

    public BtnGroupGenerator(Context ctx, LinearLayout root, List<KeyValueFilterItem> valueList, String groupType, boolean bMulti) {
        this.multi = bMulti;
        this.groupType = groupType;

        // This first inflation is replaced on every loop pass and while padding, so it is never
        // added to the layout.
        View btnView = LayoutInflater.from(ctx).inflate(R.layout.widget_btn_group_button, null);
        int count = 0;
        View rowView = LayoutInflater.from(ctx).inflate(R.layout.widget_btn_group_row, null);
        // Worked example with 6 items: at count 4 the first row is full and added to root, and a
        // fresh row is started; items 5 and 6 go into the second row, which is finished after the
        // loop.
        for (final KeyValueFilterItem kv : valueList) {
            count++;

            btnView = LayoutInflater.from(ctx).inflate(R.layout.widget_btn_group_button, null);
            final TextView btn = (TextView) btnView.findViewById(R.id.btnGroupButtonValue);
            btn.setText(kv.getValue());
            final TextView btnGroupButtonKey = (TextView) btnView.findViewById(R.id.btnGroupButtonKey);
            btnGroupButtonKey.setText(kv.getKey());
            LinearLayout btnGroupButtonParent = (LinearLayout) btnView.findViewById(R.id.btnGroupButtonParent);

            btnGroup.add(btnGroupButtonParent);

            // The button goes into the inner btnGroupRow layout of the current row view, not into
            // the row view itself.
            LinearLayout row = (LinearLayout) rowView.findViewById(R.id.btnGroupRow);
            row.addView(btnView, getLayoutParams());

            // Rows are attached to root only when they fill up; the last partial row is attached
            // after the loop.
            if (count % MAX_ROW_BUTTON_COUNT == 0) {
                root.addView(rowView);
                rowView = LayoutInflater.from(ctx).inflate(R.layout.widget_btn_group_row, null);
            }
        }
        // A result of 0 means either no items at all or a last row that was already attached (for
        // example 8 items), so nothing more is added; with 6 items this is 2, giving 2 padding
        // buttons.
        int itemCount = count % MAX_ROW_BUTTON_COUNT;
        if (itemCount != 0) {
            LinearLayout row = (LinearLayout) rowView.findViewById(R.id.btnGroupRow);
            int need = MAX_ROW_BUTTON_COUNT - itemCount;
            for (int i = 0; i < need; i++) {
                btnView = LayoutInflater.from(ctx).inflate(R.layout.widget_btn_group_button, null);
                // INVISIBLE keeps the padding button's space, unlike GONE, so the weight-1 buttons
                // in a short row keep the same width as in full rows.
                btnView.setVisibility(View.INVISIBLE);
                row.addView(btnView, getLayoutParams());
            }
            root.addView(rowView);
        }
        // Listeners are attached only after every button exists, because unSelectAll walks the
        // whole btnGroup list.
        for (final LinearLayout btn : btnGroup) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is matched by the key text on the clicked view, so two buttons
                    // sharing a key count as one selection.
                    final String key = ((TextView) v.findViewById(R.id.btnGroupButtonKey)).getText().toString();
                    if (isSelectKey(key)) {
                        TextView btn = (TextView) v.findViewById(R.id.btnGroupButtonValue);
                        btn.setBackgroundResource(R.drawable.corner_straight_all_stroke_grey_bg);
                        btn.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_gray));
                        removeKey(key);
                    } else {
                        // Single-select mode: unSelectAll restyles every button and clears
                        // selectedList before the new item is added.
                        if (!multi)
                            unSelectAll();
                        TextView btn = (TextView) v.findViewById(R.id.btnGroupButtonValue);
                        btn.setBackgroundResource(R.drawable.corner_straight_all_solid_yellow_bg);
                        btn.setTextColor(Color.WHITE);
                        // The stored item is rebuilt from the displayed key and value texts rather
                        // than taken from the original list.
                        selectedList.add(new KeyValueFilterItem(key, btn.getText().toString()));
                    }
                }
            });
        }
    }

    @NonNull
    private LinearLayout.LayoutParams getLayoutParams() {
        // In a horizontal row, MATCH_PARENT width with weight 1 splits the width equally; the 10
        // margins are in pixels.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.weight = 1;
        param.setMargins(10, 10, 10, 10);
        return param;
    }

    /**
     * Linear scan of selectedList comparing keys with equals.
     */
    private boolean isSelectKey(String key) {
        for (KeyValueFilterItem kv : selectedList) {
            if (kv.getKey().equals(key))
                return true;
        }
        return false;
    }

    /**
     * Restyles every real button, selected or not, and then empties the selection.
     */
    private void unSelectAll() {
        for (LinearLayout btn : btnGroup) {
            TextView btnGroupButtonValue = (TextView) btn.findViewById(R.id.btnGroupButtonValue);
            btnGroupButtonValue.setBackgroundResource(R.drawable.corner_straight_all_stroke_grey_bg);
            btnGroupButtonValue.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_gray));
        }
        selectedList.clear();
    }

    /**
     * seq tracks the index of the current element, so only the first match is removed; a key that
     * is not selected leaves the list unchanged.
     */
    private void removeKey(String key) {
        int seq = -1;
        boolean isExist = false;
        for (KeyValueFilterItem kv : selectedList) {
            seq++;
            if (kv.getKey().equals(key)) {
                isExist = true;
                break;
            }
        }
        if (isExist)
            selectedList.remove(seq);
    }
}
