/*
 * Shows area reports one per page in a ViewPager, fetching them from the server in pages of 20.
 * Loading goes through two phases in turn: district reports first, then district summaries, then
 * it stops for good. preload asks for the next page of the current phase at start and whenever the
 * selected page comes within four items of the end. The fragment and its adapter share reportList,
 * the phase, the page counters and the loading flag. Each page shows a favorite heart that is
 * checked and toggled against the server. Tapping a page opens an image viewer for reports or
 * AreaSummaryActivity for summaries, according to the phase the item was loaded in.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldanor.appv2.model.Report;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.CommonImagePagerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AreaReportListFragment extends Fragment{
    /**
     * The adapter's only data source. It only grows by appending, so the position of an item
     * already shown never changes.
     */
    private List<Report> reportList;
    /**
     * Load phases. curLoadType moves from REPORT to SUMMARY and then to STOP, and onCreateView
     * resets it to REPORT.
     */
    private static final int LOAD_TYPE_REPORT = 0;
    private static final int LOAD_TYPE_SUMMARY = 1;
    private static final int LOAD_TYPE_STOP = -1;
    private Integer curLoadType;
    /**
     * Page counters start at 0. preload pre-increments them, so the first page requested in each
     * phase is 1.
     */
    private Integer curReportPageNo;
    private Integer curSummaryPageNo;
    /** True while a page request is pending; no other page is asked for until it answers. */
    private boolean loading;
    private ImageUtils imageUtils;
    private ViewPager viewPager;
    ViewPagerAdapter adapter;
    /**
     * Read each time preload builds a request; while it is null, no searchTitle parameter is sent.
     */
    public String searchText = null;

    /**
     * The isMemberFav flag is read in preload and adds the current member's id as favMemberId. A
     * fragment created with true therefore expects a member to be logged in.
     */
    public static AreaReportListFragment newInstance(boolean isMemberFav) {
        AreaReportListFragment fragment = new AreaReportListFragment();
        Bundle args = new Bundle();
        args.putBoolean("isMemberFav", isMemberFav);
        fragment.setArguments(args);
        return fragment;
    }

    public AreaReportListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All paging state is reset here, so a recreated view starts again from page 1 of the
        // reports.
        reportList = new ArrayList<>();
        curReportPageNo = 0;
        curSummaryPageNo = 0;
        curLoadType = LOAD_TYPE_REPORT;
        imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST, R.drawable.item_def);

        View view = inflater.inflate(R.layout.fragment_area_report_list, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.reportPager);

        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.d("onPageSelected:", ""+position);
                preload(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        view.findViewById(R.id.btnAreaReportNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page change is posted to the next pass of the message loop and steps one
                // page from the current one, with animation.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                });
            }
        });

        view.findViewById(R.id.btnAreaReportPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                    }
                });
            }
        });
        // With the list still empty, 0 - 0 <= 4 holds, so this sends the first report-page
        // request.
        preload(0);

        return view;
    }

    /**
     * Requests a page only if none is pending, loading hasn't stopped and fewer than five items
     * lie past position. Example: with 20 items loaded, position 15 leaves 5 and nothing happens,
     * while position 16 leaves 4 and the next page is requested.
     */
    private void preload(final int position) {
        if(!loading && curLoadType != LOAD_TYPE_STOP && reportList.size() - position <= 4) {
            Map<String, String> params = new HashMap<>();
            String url = "";
            if(curLoadType == LOAD_TYPE_REPORT) {
                url = "/appv2.do?districtReportList";
                params.put("page", Integer.toString(++curReportPageNo));
            } else if(curLoadType == LOAD_TYPE_SUMMARY) {
                url = "/appv2.do?districtSummaryList";
                params.put("page", Integer.toString(++curSummaryPageNo));
            }

            Bundle args = getArguments();
            if (args != null) {
                boolean isMemberFav = getArguments().getBoolean("isMemberFav");
                if (isMemberFav) {
                    params.put("favMemberId", MemberUtils.getInstance().getCurrentMember().getId());
                }
            }
            if(searchText != null) {
                params.put("searchTitle", searchText);
            }
            if(AppContext.getInstance().getCityId() != null) {
                params.put("cityId", AppContext.getInstance().getCityId());
            }
            // A reply with fewer than this many items is taken to mean the current phase has no
            // more pages.
            final Integer rows = 20;
            params.put("rows", rows.toString());
            // Set before sending and cleared in both the success and the error listener, so a
            // failed request doesn't block later loads.
            loading = true;
            VolleyUtils.connect(Request.Method.POST, Const.HOST + url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Cleared before processing so the recursive preload below can pass its guard.
                    loading = false;
                    try {
                        // An empty body changes nothing: the phase stays the same, and the next
                        // trigger asks for the following page number.
                        if (response != null && !response.trim().equals("")) {
                            JSONArray jsonArray = new JSONArray(response);
                            List<Report> retList = JsonUtils.jsonToBean(jsonArray, Report.class);
                            if(retList.size() > 0) {
                                for (Report report : retList) {
                                    // Stamped with the phase current when the reply arrives,
                                    // the one it was asked in, as one page is asked at a time.
                                    report.setLoadType(curLoadType);
                                    reportList.add(report);
                                }
                                // Needed so the pager picks up the larger getCount and can show
                                // the new pages.
                                adapter.notifyDataSetChanged();
                            }
                            // A short page ends the phase. Ending the report phase moves to
                            // summaries and re-checks preload at once, and ending the summary
                            // phase stops all loading with a toast. Example: at position 0, a
                            // report page of 7 items makes 7 - 0 = 7 > 4, so the first summary
                            // page waits until page 3 is selected.
                            if(retList.size() < rows) {
                                if(curLoadType != LOAD_TYPE_SUMMARY) {
                                    curLoadType = LOAD_TYPE_SUMMARY;
                                    preload(position);
                                } else {
                                    curLoadType = LOAD_TYPE_STOP;
                                    LogUtils.toastLong("报告全部加载完毕");
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.printStack(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.printStack(error);
                    loading = false;
                }
            });
        }
    }

    /**
     * Caches one view per position, so destroyItem removes the same view that instantiateItem
     * added. instantiateItem returns the view itself as the page key, which is why
     * isViewFromObject compares identity.
     */
    class ViewPagerAdapter extends PagerAdapter {
        Map<Integer, View> pagerItemViewCache = new HashMap<>();

        @Override
        public int getCount() {
            return reportList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.d("", "destroyItem-pos:"+position);
            container.removeView(pagerItemViewCache.get(position));
            pagerItemViewCache.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtils.d("", "instantiateItem-pos:"+position);
            final View view = getActivity().getLayoutInflater()
                    .inflate(R.layout.item_area_report_pager, container, false);
            final Report report = reportList.get(position);

            TextView txtReportTitle = (TextView) view.findViewById(R.id.txtReportTitle);
            txtReportTitle.setText(report.getTitle());

            ImageView img = (ImageView) view.findViewById(R.id.imgReportMainImage);
            imageUtils.load(report.getMainImage(), img);

            // The area name is shown with the "片区" text stripped out, and getAreaName must not be
            // null.
            String displayName = report.getAreaName().replace("片区", "");
            TextView txtAreaName = (TextView) view.findViewById(R.id.txtAreaName);
            txtAreaName.setText(displayName);

            // The favorite state is fetched only for a logged-in member. When the reply arrives,
            // the report's cached status and the heart icon are set from the result. Otherwise the
            // button keeps its layout icon.
            if(MemberUtils.getInstance().getCurrentMember() != null) {
                Map<String, String> params = new HashMap<>();
                params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
                // The item's load phase decides whether its id is sent as reportId or as
                // summaryId.
                if(report.getLoadType() == LOAD_TYPE_REPORT) {
                    params.put("reportId", report.getId().toString());
                } else if(report.getLoadType() == LOAD_TYPE_SUMMARY) {
                    params.put("summaryId", report.getId().toString());
                }

                VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?favoriteCheck", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Result result = JsonUtils.jsonToBean(response, Result.class);
                        report.setMemberFavStatus(result.isSuccess());
                        ImageView btn = (ImageView) view.findViewById(R.id.btnFavorite);
                        if (report.isMemberFavStatus()) {
                            btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart));
                        } else {
                            btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart_hollow));
                        }
                    }
                });
            }
            // Toggles the favorite: the cached status chooses between the remove and the add
            // endpoint. Icon and status flip only when the server reports success, and its message
            // is toasted in both cases. With no member logged in, it asks the user to log in and
            // opens LoginActivity.
            view.findViewById(R.id.btnFavorite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The listener is set on the heart button itself, so the clicked view is that
                    // ImageView.
                    final ImageView btn = (ImageView) view;
                    if(MemberUtils.getInstance().getCurrentMember() != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
                        if(report.getLoadType() == LOAD_TYPE_REPORT) {
                            params.put("reportId", report.getId().toString());
                        } else if(report.getLoadType() == LOAD_TYPE_SUMMARY) {
                            params.put("summaryId", report.getId().toString());
                        }

                        String url;
                        if (report.isMemberFavStatus()) {
                            url = "/appv2.do?favoriteRemove";
                        } else {
                            url = "/appv2.do?favoriteAdd";
                        }

                        VolleyUtils.connect(Request.Method.POST, Const.HOST + url, params, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Result result = JsonUtils.jsonToBean(response, Result.class);
                                if (result.isSuccess()) {
                                    if(report.isMemberFavStatus()) {
                                        btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart_hollow));
                                        report.setMemberFavStatus(false);
                                    } else {
                                        btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart));
                                        report.setMemberFavStatus(true);
                                    }
                                    LogUtils.toast(result.getMsg());
                                } else {
                                    LogUtils.toast(result.getMsg());
                                }
                            }
                        });
                    } else {
                        LogUtils.toast("请先登录再收藏");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });

            // Fetches this item's image list by phase and id. An empty body or "[]" only shows a
            // toast. Reports open CommonImagePagerActivity at the first image, and summaries open
            // AreaSummaryActivity with the Report, which it reads back as a Serializable extra.
            view.findViewById(R.id.itemAreaReport).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> params = new HashMap<>();
                    params.put("loadType", report.getLoadType().toString());
                    params.put("reportId", report.getId().toString());

                    VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?districtReportImageList", params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if(response != null && !response.trim().equals("") && !response.equals("[]")) {
                                    List<String> imageList = JsonUtils.jsonToStringList(response);
                                    if(report.getLoadType() == LOAD_TYPE_REPORT) {
                                        Intent intent = new Intent(getActivity(), CommonImagePagerActivity.class);
                                        intent.putExtra("imageList", (Serializable) imageList);
                                        intent.putExtra("title", report.getTitle());
                                        intent.putExtra("position", 0);
                                        startActivity(intent);
                                    } else if(report.getLoadType() == LOAD_TYPE_SUMMARY) {
                                        Intent intent = new Intent(getActivity(), AreaSummaryActivity.class);
                                        intent.putExtra("title", report.getTitle());
                                        intent.putExtra("imageList", (Serializable) imageList);
                                        intent.putExtra("report", report);
                                        startActivity(intent);
                                    }
                                } else {
                                    LogUtils.toast("暂无数据");
                                }
                            } catch(Exception e) {
                                LogUtils.printStack(e);
                            }
                        }
                    });
                }
            });

            // Adds the view to the container and caches it, so destroyItem can later remove it by
            // position.
            container.addView(view);
            pagerItemViewCache.put(position, view);
            return view;
        }
    }
}
