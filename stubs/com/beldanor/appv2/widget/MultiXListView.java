package com.beldanor.appv2.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.beldanor.appv2.widget.lib.internal.PLA_AdapterView;

/**
 * Stand-in for the vendored waterfall list with pull-to-refresh: the adapter's items in two
 * columns, row by row, inside an XListView that does the refresh and load-more. A tap on an item
 * reports its adapter position and the adapter's id.
 */
public class MultiXListView extends PLA_AdapterView<ListAdapter> {

    private static final int COLUMNS = 2;

    /** Receives the list's requests, as XListView's listener does. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final XListView list;

    public MultiXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new XListView(context);
        list.setDivider(null);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPullRefreshEnable(boolean enable) {
        list.setPullRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        list.setPullLoadEnable(enable);
    }

    public void setRefreshTime(String time) {
        list.setRefreshTime(time);
    }

    public void stopRefresh() {
        list.stopRefresh();
    }

    public void stopLoadMore() {
        list.stopLoadMore();
    }

    public void setXListViewListener(final IXListViewListener listener) {
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(new ColumnAdapter(adapter));
    }

    /** Puts COLUMNS items of the caller's adapter side by side in each row of the list. */
    private class ColumnAdapter extends BaseAdapter {
        private final ListAdapter items;

        ColumnAdapter(ListAdapter items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return (items.getCount() + COLUMNS - 1) / COLUMNS;
        }

        @Override
        public Object getItem(int row) {
            return items.getItem(row * COLUMNS);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        // The caller's adapter announces its changes; the list listens to it directly.
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            items.unregisterDataSetObserver(observer);
        }

        /**
         * In this stub, items are laid out row by row: positions 0 and 1 share row 0, 2 and 3
         * share row 1, and each row is as tall as its taller cell. A waterfall list, unlike this
         * stub, puts each next item in whichever column currently ends highest, so the two columns
         * grow to independent heights.
         */
        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout line = (LinearLayout) convertView;
            if (line == null) {
                line = new LinearLayout(getContext());
                line.setBaselineAligned(false);
                int gap = (int) (4 * getResources().getDisplayMetrics().density);
                for (int c = 0; c < COLUMNS; c++) {
                    FrameLayout cell = new FrameLayout(getContext());
                    cell.setPadding(gap, gap, gap, gap);
                    line.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
            }
            for (int c = 0; c < COLUMNS; c++) {
                final FrameLayout cell = (FrameLayout) line.getChildAt(c);
                final int position = row * COLUMNS + c;
                if (position >= items.getCount()) {
                    cell.setVisibility(INVISIBLE);
                    continue;
                }
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                View item = items.getView(position, old, cell);
                if (item != old) {
                    cell.removeAllViews();
                    cell.addView(item);
                }
                cell.setVisibility(VISIBLE);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performItemClick(cell.getChildAt(0), position, items.getItemId(position));
                    }
                });
            }
            return line;
        }
    }
}
