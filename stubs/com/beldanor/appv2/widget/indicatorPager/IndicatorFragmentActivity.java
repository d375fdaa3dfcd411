package com.beldanor.appv2.widget.indicatorPager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldanor.appv2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendored tabbed pager activity: a row of tab titles over a ViewPager whose
 * pages are framework fragments (android.app.Fragment). Every page stays alive, so each tab's
 * fragment and its view can be reached through TabInfo.fragment at any time. The subclass's
 * layout (getMainViewResId) holds a ViewGroup with the id indicatorContent, which gets the tabs
 * and the pager.
 */
public abstract class IndicatorFragmentActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /** One page: its id, the title on its tab, its fragment's class and, once made, the fragment. */
    public static class TabInfo {
        private final int id;
        private final String name;
        private final Class clss;
        public Fragment fragment;

        public TabInfo(int id, String name, Class clss) {
            this.id = id;
            this.name = name;
            this.clss = clss;
        }
    }

    protected ViewPager mPager;
    private final List<TabInfo> tabs = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();

    /** Fills the list with the pages in order and returns the index of the page shown first. */
    protected abstract int supplyTabs(List<TabInfo> tabs);

    /** The activity's layout; it holds a ViewGroup with the id indicatorContent. */
    protected abstract int getMainViewResId();

    /** True when the user may not swipe or tap between pages (the subclass pages by itself). */
    protected boolean disableSlide() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getMainViewResId());
        int current = supplyTabs(tabs);

        // Fragments the manager brought back after a restart are used again, not added twice.
        FragmentManager fm = getFragmentManager();
        for (TabInfo tab : tabs) {
            tab.fragment = fm.findFragmentByTag(tagOf(tab));
            if (tab.fragment == null) {
                tab.fragment = Fragment.instantiate(this, tab.clss.getName());
            }
        }

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabStrip = new LinearLayout(this);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.size(); i++) {
            TextView title = new TextView(this);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, padding, 0, padding);
            title.setText(tabs.get(i).name);
            final int page = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!disableSlide()) {
                        mPager.setCurrentItem(page);
                    }
                }
            });
            tabStrip.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            titles.add(title);
        }
        column.addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPager = new ViewPager(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return !disableSlide() && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return !disableSlide() && super.onTouchEvent(ev);
            }
        };
        // The fragments' container: its id must be found in the activity.
        mPager.setId(R.id.indicatorPager);
        mPager.setOffscreenPageLimit(Math.max(1, tabs.size() - 1));
        mPager.setAdapter(new FragmentsAdapter());
        mPager.addOnPageChangeListener(this);
        mPager.setCurrentItem(current, false);
        column.addView(mPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        ((ViewGroup) findViewById(R.id.indicatorContent)).addView(column,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        markTab(current);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        markTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void markTab(int current) {
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setTextColor(ContextCompat.getColor(this,
                    i == current ? R.color.colorPrimary : R.color.text_color2));
        }
    }

    private static String tagOf(TabInfo tab) {
        return "indicatorTab" + tab.id;
    }

    /** Adds each tab's fragment to the pager the first time its page is needed and keeps it. */
    private class FragmentsAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabInfo tab = tabs.get(position);
            if (!tab.fragment.isAdded()) {
                getFragmentManager().beginTransaction()
                        .add(container.getId(), tab.fragment, tagOf(tab))
                        .commitNowAllowingStateLoss();
            }
            return tab.fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages stay alive: the offscreen limit covers them all.
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }
    }
}
