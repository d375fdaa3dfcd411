package com.beldanor.appv2.widget.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the vendored slide-and-drag list widget: a ListView whose rows slide sideways
 * under the finger to uncover the buttons of a Menu. A tap on a button tells the menu item click
 * listener the row's and the button's position; a tap on a closed row tells the item click
 * listener. Rows are not dragged to reorder (nothing in the app asks for it).
 */
public class SlideAndDragListView extends ListView {

    /** Told when a row has slid open to show its buttons, and when it closes again. */
    public interface OnSlideListener {
        void onSlideOpen(View view, View parentView, int position, int direction);

        void onSlideClose(View view, View parentView, int position, int direction);
    }

    /**
     * Told of a tap on a menu button: the row's position, the button's position on its side and
     * that side (MenuItem.DIRECTION_*). The row closes afterwards, whatever the answer.
     */
    public interface OnMenuItemClickListener {
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    /** Told of a tap on a row that shows no buttons. */
    public interface OnListItemClickListener {
        void onListItemClick(View v, int position);
    }

    private final int touchSlop;
    private Menu menu;
    private OnSlideListener onSlideListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnListItemClickListener onListItemClickListener;

    private float downX, downY;
    private Row touchedRow;
    private float startTranslation;
    private boolean sliding;
    private Row openRow;
    private int openDirection;

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap while a row shows its buttons only closes that row.
                if (openRow != null) {
                    closeRow();
                } else if (onListItemClickListener != null) {
                    onListItemClickListener.onListItemClick(((Row) view).front.getChildAt(0), position);
                }
            }
        });
    }

    /** The buttons every row gets; set it before the adapter. */
    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        onListItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new SlideAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            sliding = false;
            touchedRow = null;
            int position = pointToPosition((int) downX, (int) downY);
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            if (child instanceof Row) {
                touchedRow = (Row) child;
                startTranslation = touchedRow.front.getTranslationX();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !sliding && startSlide(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startSlide(ev);
        }
        if (!sliding) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchedRow.slideTo(startTranslation + ev.getX() - downX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                settle(touchedRow);
                break;
            default:
                break;
        }
        return true;
    }

    /** Starts sliding the touched row when the finger moved sideways more than up or down. */
    private boolean startSlide(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (touchedRow == null || touchedRow.leftWidth + touchedRow.rightWidth == 0
                || Math.abs(dx) < touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        if (openRow != null && openRow != touchedRow) {
            closeRow();
        }
        sliding = true;
        // The list drops its pending tap, long press and scroll.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /** Opens the row on the side more than half uncovered; closes it otherwise. */
    private void settle(Row row) {
        float x = row.front.getTranslationX();
        if (x < 0 && -x > row.rightWidth / 2f) {
            open(row, MenuItem.DIRECTION_RIGHT);
        } else if (x > 0 && x > row.leftWidth / 2f) {
            open(row, MenuItem.DIRECTION_LEFT);
        } else if (row == openRow) {
            closeRow();
        } else {
            row.front.setTranslationX(0);
        }
    }

    private void open(Row row, int direction) {
        if (openRow == row && openDirection != direction) {
            closeRow();
        }
        row.front.setTranslationX(direction == MenuItem.DIRECTION_RIGHT ? -row.rightWidth : row.leftWidth);
        if (openRow != row) {
            openRow = row;
            openDirection = direction;
            if (onSlideListener != null) {
                onSlideListener.onSlideOpen(row.front.getChildAt(0), row, row.position, direction);
            }
        }
    }

    private void closeRow() {
        Row row = openRow;
        if (row == null) {
            return;
        }
        openRow = null;
        row.front.setTranslationX(0);
        if (onSlideListener != null) {
            onSlideListener.onSlideClose(row.front.getChildAt(0), row, row.position, openDirection);
        }
    }

    private static Drawable copy(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) {
            return drawable;
        }
        return drawable.getConstantState().newDrawable();
    }

    /**
     * One row: the menu's buttons underneath (left ones at the start, right ones at the end) and
     * the adapter's view on top, which slides aside to uncover them.
     */
    private class Row extends FrameLayout {
        final FrameLayout front;
        int position;
        int leftWidth;
        int rightWidth;

        Row(Context context) {
            super(context);
            LinearLayout buttons = new LinearLayout(context);
            addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            front = new FrameLayout(context);
            addView(front, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (menu == null) {
                return;
            }
            setMinimumHeight(menu.itemHeight);
            front.setMinimumHeight(menu.itemHeight);
            front.setBackground(copy(menu.background));
            addButtons(buttons, MenuItem.DIRECTION_LEFT);
            buttons.addView(new View(context), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            addButtons(buttons, MenuItem.DIRECTION_RIGHT);
        }

        private void addButtons(LinearLayout buttons, final int direction) {
            int buttonPosition = 0;
            for (MenuItem item : menu.items) {
                if (item.direction != direction) {
                    continue;
                }
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
                button.setBackground(copy(item.background));
                final int index = buttonPosition++;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int itemPosition = position;
                        closeRow();
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(v, itemPosition, index, direction);
                        }
                    }
                });
                buttons.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                if (direction == MenuItem.DIRECTION_LEFT) {
                    leftWidth += item.width;
                } else {
                    rightWidth += item.width;
                }
            }
        }

        /** Moves the row's own view, no further than its buttons are wide. */
        void slideTo(float x) {
            front.setTranslationX(Math.max(-rightWidth, Math.min(leftWidth, x)));
        }
    }

    /** Wraps each of the caller's item views in a Row. */
    private class SlideAdapter extends BaseAdapter {
        private final ListAdapter items;

        SlideAdapter(ListAdapter items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return items.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return items.getItemId(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            items.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = (Row) convertView;
            if (row == null) {
                row = new Row(getContext());
            } else if (row == openRow) {
                closeRow();
            }
            row.front.setTranslationX(0);
            View old = row.front.getChildCount() > 0 ? row.front.getChildAt(0) : null;
            View item = items.getView(position, old, row.front);
            if (item != old) {
                row.front.removeAllViews();
                row.front.addView(item);
            }
            row.position = position;
            return row;
        }
    }
}
