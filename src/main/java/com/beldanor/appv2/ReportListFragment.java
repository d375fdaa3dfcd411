/*
 * Shows a five-tab strip that swaps the content area between the living-area, area-report,
 * dynamic-report and diary list fragments; the fifth tab opens BigDataActivity instead. Each tab
 * click goes through changeReport. It records the previous and current tab, restyles the strip
 * through changeBtnImage, asks the host activity to change its search hint, and replaces
 * R.id.content with a new fragment carrying the current searchText. The host activity must
 * implement Callbacks, since onCreate casts it. onCreateView clicks the first tab itself so the
 * living-area list shows by default.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import com.beldanor.appv2.utils.Const;

public class ReportListFragment extends Fragment {
    /**
     * Copied into each newly created child fragment when non-null; reassigning it later does not
     * reach a fragment already shown.
     */
    public String searchText = null;
    /**
     * Holds a button view id from the tab strip; it stays 0 until the first click in onCreateView.
     */
    public int currentCode = 0; //当前显示的界面id
    /**
     * Set from currentCode on each changeReport, so after the default click it is 0.
     */
    public int lastCode; //点击前的界面id
    private View view;
    private View lineView1;
    private View lineView2;
    private View lineView3;
    private View lineView4;
    private View lineView5;
    private Button btnView1;
    private Button btnView2;
    private Button btnView3;
    private Button btnView4;
    private Button btnView5;
    private TabHost tabHost;
    /**
     * The host activity, cast in onCreate; used to change the search hint on each tab switch.
     */
    private Callbacks mCallbacks;

    /**
     * Required interface for hosting activities.
     */
    public interface Callbacks {
        void changeSearchTextHint(String string);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement Callbacks.
        mCallbacks = (Callbacks) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("---ReportList---", "onCreateView is starting");

        // The views are found on this inflated root, which bindFloatBtnClick also uses, so it must
        // be set before the bind calls.
        view = inflater.inflate(R.layout.fragment_report_list, container, false);
        //定位下划线和按钮
        lineView1 = view.findViewById(R.id.line1);
        lineView2 = view.findViewById(R.id.line2);
        lineView3 = view.findViewById(R.id.line3);
        lineView4 = view.findViewById(R.id.line4);
        lineView5 = view.findViewById(R.id.line5);

        btnView1 = (Button) view.findViewById(R.id.btnLivingArea);
        btnView2 = (Button) view.findViewById(R.id.btnReportAreaReport);
        btnView3 = (Button) view.findViewById(R.id.btnReportDynamicReport);
        btnView4 = (Button) view.findViewById(R.id.btnReportDiary);
        btnView5 = (Button) view.findViewById(R.id.btnBigData);

        //按钮处理
        bindFloatBtnClick(R.id.btnLivingArea);
        bindFloatBtnClick(R.id.btnReportAreaReport);
        bindFloatBtnClick(R.id.btnReportDynamicReport);
        bindFloatBtnClick(R.id.btnReportDiary);
        bindFloatBtnClick(R.id.btnBigData);
        //默认
        btnView1.performClick();
        return view;
    }

    private void bindFloatBtnClick(final int btnCode) {
        // The captured btnCode, not the clicked view, decides which tab changeReport opens.
        view.findViewById(btnCode).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeReport(btnCode);
            }
        });
    }

    public void changeReport(int btnCode) {
        // Tab state and styling are updated before the branches, so even the big-data tab, which
        // only starts an activity, ends up highlighted and recorded as current.
        lastCode = currentCode;
        currentCode = btnCode;
        changeBtnImage(btnCode);
        //点击事件
        if (btnCode == R.id.btnReportAreaReport) {
            //置业报告
            mCallbacks.changeSearchTextHint("请输入置业报告名称" );
            // Uses the manager this fragment belongs to, so the replacement targets R.id.content
            // in that manager's container and is tagged with a Const tag for later lookup.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            AreaReportListFragment frag = AreaReportListFragment.newInstance(false);
            if (searchText != null)
                frag.searchText = searchText;
            transaction.replace(R.id.content, frag, Const.FRAGMENT_TAG_AREA_REPORT_LIST);
            transaction.commit();
        }

        if (btnCode == R.id.btnLivingArea) {
            //生活圈名称
            mCallbacks.changeSearchTextHint("请输入生活圈名称");
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            LivingAreaFragment frag = new LivingAreaFragment();
            if (searchText != null)
                frag.searchText = searchText;
            transaction.replace(R.id.content, frag, Const.FRAGMENT_TAG_LIVING_AREA);
            transaction.commit();
        }

        if (btnCode == R.id.btnReportDynamicReport) {
            //分析报告
            mCallbacks.changeSearchTextHint("请输入分析报告名称");
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            DynamicReportListFragment2 frag = DynamicReportListFragment2.newInstance(false);
            if (searchText != null)
                frag.searchText = searchText;
            transaction.replace(R.id.content, frag, Const.FRAGMENT_TAG_DYNAMIC_REPORT_LIST);
            transaction.commit();
        }

        if (btnCode == R.id.btnReportDiary) {
            //看楼日志
            mCallbacks.changeSearchTextHint("请输入看楼日记名称");
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            AllDiaryFragment frag = new AllDiaryFragment();
            if (searchText != null) {
                frag.searchText = searchText;
            }
            transaction.replace(R.id.content, frag, Const.FRAGMENT_TAG_ALL_DIARY_LIST);
            transaction.commit();
        }

        if (btnCode == R.id.btnBigData) {
            //大数据
            Intent intent = new Intent(getActivity(), BigDataActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 按钮图片样式替换
     *
     * @param res
     */
    public void changeBtnImage(int res) {
        //全部置灰色线
        lineView1.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.bg_gray));
        lineView2.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.bg_gray));
        lineView3.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.bg_gray));
        lineView4.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.bg_gray));
        lineView5.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.bg_gray));
        //文字灰色
        btnView1.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
        btnView2.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
        btnView3.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
        btnView4.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
        btnView5.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
        // All five lines and labels were reset above, so only the matching tab is left in
        // colorPrimary; an id that matches none leaves every tab grey.
        if (res == R.id.btnLivingArea) {
            lineView1.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            btnView1.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
        } else if (res == R.id.btnReportAreaReport) {
            lineView2.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            btnView2.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
        } else if (res == R.id.btnReportDynamicReport) {
            lineView3.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            btnView3.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
        } else if (res == R.id.btnReportDiary) { //看楼日记
            lineView4.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            btnView4.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
        } else if (res == R.id.btnBigData) { //大数据
            lineView5.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            btnView5.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
        }
    }

}
