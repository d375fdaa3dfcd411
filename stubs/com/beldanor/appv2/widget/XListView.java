package com.beldanor.appv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the vendored pull-to-refresh list widget: a ListView with a header row that the
 * user pulls down to refresh and a footer row that loads the next page, when tapped or, with
 * auto-load on, when the user scrolls to the end of the list. Header and footer are no items:
 * they never deliver item clicks, and item clicks carry the adapter's own id (the position counts
 * the header row).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Receives the list's requests: a pull past the header's height asks for a refresh, the
     * footer asks for the next page.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The header grows by the finger's travel divided by this. */
    private static final float PULL_RESISTANCE = 1.8f;

    private final LinearLayout headerContent;
    private final TextView headerText;
    private final TextView headerTime;
    private final TextView footerText;
    /** Header height that starts a refresh when the finger lifts, and the header's height meanwhile. */
    private final int refreshHeight;

    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean autoLoadEnable = true;
    private boolean refreshing = false;
    private boolean loading = false;
    private float lastY;
    private int scrollState = SCROLL_STATE_IDLE;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        refreshHeight = (int) (60 * density);
        int padding = (int) (12 * density);

        // The header row wraps its content, whose height follows the finger (0 = hidden).
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerTime = new TextView(context);
        headerTime.setTextSize(12);
        headerContent.addView(headerText);
        headerContent.addView(headerTime);
        header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, padding, 0, padding);
        footerText.setText("查看更多");
        footerText.setVisibility(GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        setHeaderHeight(0);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Whether pulling the top of the list down asks for a refresh. */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    /** Whether the footer shows and asks for the next page. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Whether scrolling to the end of the list asks for the next page by itself. */
    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    /** Shows when the list was last refreshed, under the header's text. */
    public void setRefreshTime(String time) {
        headerTime.setText("最近更新：" + time);
    }

    /** Ends a refresh: the header closes. */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    /** Ends a load: the footer may ask again. */
    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerContent.getLayoutParams().height;
                if (pullRefreshEnable && !refreshing && atTop() && (height > 0 || dy > 0)) {
                    setHeaderHeight(height + (int) (dy / PULL_RESISTANCE));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing && headerContent.getLayoutParams().height > 0) {
                    if (pullRefreshEnable && headerContent.getLayoutParams().height >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // A drag at the end of the list moves nothing, so no onScroll follows: look here too.
        if (autoLoadEnable && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the user's scrolling loads by itself: a short list laid out again after a page
        // arrived must not ask for page after page.
        if (autoLoadEnable && scrollState != SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        headerText.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading) {
            return;
        }
        loading = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
        if (!refreshing) {
            headerText.setText(lp.height >= refreshHeight ? "松开刷新数据" : "下拉刷新");
        }
    }
}
