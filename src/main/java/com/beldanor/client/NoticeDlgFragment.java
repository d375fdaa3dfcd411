/*
 * Shows a dialog that pages through the reports in reportList, one image per page, with a row of
 * dot indicators under the pager. The caller must assign reportList before the view is created.
 * The adapter, the indicator loop and the page listener all take their count from that one list,
 * so dot i stays matched to page i. Tapping a page opens DynamicReportActivity for that report,
 * and onResume sizes the window from the screen height.
 */
package com.beldanor.client;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldanor.appv2.DynamicReportActivity;
import com.beldanor.appv2.model.DynamicReport;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeDlgFragment extends DialogFragment {
    /**
     * Must be non-null before onCreateView runs. Its size fixes both the page count and the number
     * of dots, and the dots are created from it only once, in onCreateView.
     */
    public List<DynamicReport> reportList;

    private View noticeDlgView;
    private ImageUtils imageUtils;
    private ViewPager viewPager;

    public ViewPagerAdapter adapter;

    ImageButton btnPopupClose;
    LinearLayout llContainer;

    @Override
    public void onResume() {
        super.onResume();

        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();

        Window window = getDialog().getWindow();
        // Replaces the default dialog background with the transparent colour resource, so only the
        // inflated layout is drawn.
        window.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));

        // size the dialog by the screen height
        Point size = new Point();
        display.getSize(size);
        // Fixed pixel sizes are chosen by screen height. A 1080x1920 display gives size.y 1920,
        // which is above 1600, so the dialog is 990 by 1500. A 720x1280 display gives 1280 and
        // gets 660 by 1000.
        if (size.y > 1600) {
            getDialog().getWindow().setLayout(990, 1500);

        } else {
            getDialog().getWindow().setLayout(660, 1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features have to be requested before the dialog content is set up, so this comes
        // ahead of inflating the layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        noticeDlgView = inflater.inflate(R.layout.popup_notice, container);

        btnPopupClose = (ImageButton) noticeDlgView.findViewById(R.id.btnPopupClose);
        btnPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        viewPager = (ViewPager) noticeDlgView.findViewById(R.id.noticePager);
        adapter = new ViewPagerAdapter();
        // initialize view pager
        viewPager.setAdapter(adapter);

        // instantiateItem loads every page image through this helper, so it has to exist before
        // the pager builds its first pages.
        imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST, R.drawable.item_def);

        // construct dot indicators
        llContainer = (LinearLayout) noticeDlgView.findViewById(R.id.ll_container);
        // Each report gets one 30 by 30 dot with a 15 px margin on each side. Dot 0 starts white
        // to match page 0 and the rest start gray.
        for (int i = 0; i < reportList.size(); i++) {  //create indicator points according to the number of images
            View indicatorView = new View(getActivity());  //create indicator component
            indicatorView.setBackgroundResource(R.drawable.shape_point_gray);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
            params.leftMargin = 15;
            params.rightMargin = 15;
            indicatorView.setLayoutParams(params);

            if (i == 0) {
                indicatorView.setBackgroundResource(R.drawable.shape_point_white);
            }
            llContainer.addView(indicatorView);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Paints every dot gray, then paints the dot for the newly selected page white.
                // This relies on child i of llContainer being dot i, in the order added above.
                for (int i = 0; i < reportList.size(); i++) {
                    position = position % (reportList.size());  //get remain
                    View indicatorView = llContainer.getChildAt(i);
                    indicatorView.setBackgroundResource(R.drawable.shape_point_gray);

                    if (i == position) {
                        indicatorView.setBackgroundResource(R.drawable.shape_point_white);
                    }
                }
            }
        });

        return noticeDlgView;
    }

    /**
     * Builds each page from reportList on demand, and returns the page view itself as the key
     * object the pager tracks.
     */
    class ViewPagerAdapter extends PagerAdapter {
        /*
        the implemented methods are called by the system, no need to call them manually.
         */

        /**
         * Page views by position, so destroyItem can remove the view it added.
         */
        Map<Integer, View> pagerItemViewCache = new HashMap<Integer, View>();

        @Override
        public int getCount() {
            return reportList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key, so an identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.d("", "destroyItem-pos:" + position);
            // Looks the view up by position rather than casting object; both refer to the same
            // view. The entry is then dropped, so the map holds only pages that are currently
            // attached.
            container.removeView(pagerItemViewCache.get(position));
            pagerItemViewCache.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtils.d("", "instantiateItem-pos:" + position);

            View view = getActivity().getLayoutInflater().inflate(R.layout.item_popup_notice, container, false);
            // Captured as final so the click listener opens this page's report: its link, and its
            // id as a string, go to DynamicReportActivity as the extras link and dynamicReportId.
            final DynamicReport report = reportList.get(position);

            ImageView iv = (ImageView) view.findViewById(R.id.noticeImage);
            imageUtils.load(report.getImage(), iv);

            if (view.hasOnClickListeners() == false) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DynamicReportActivity.class);
                        intent.putExtra("link", report.getLink());
                        intent.putExtra("dynamicReportId", report.getId().toString());
                        startActivity(intent);
                    }
                });
            }
            // PagerAdapter leaves adding the page to the adapter, so the view is attached here
            // before it is returned. It is also cached by position so destroyItem can find it.
            container.addView(view);
            pagerItemViewCache.put(position, view);
            return view;
        }
    }
}
