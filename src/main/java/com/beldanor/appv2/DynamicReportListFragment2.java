/*
 * Lists dynamic reports in a pull-to-refresh XListView, fetching twenty at a time from the
 * server's dynamicReportList action. onCreateView resets the page counter and list, installs the
 * adapter and calls load() for page 1. The XListView listener calls load() again for more rows, or
 * on refresh clears everything and reloads from page 1. Each successful response appends to
 * reportList and notifies ItemAdapter, which draws rows straight from that list. The public
 * searchText field and the isMemberFav argument narrow what load() asks for.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.DynamicReport;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.DateTimeUtils;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DynamicReportListFragment2 extends Fragment {

    /**
     * Last page number sent; load() increments it before each request, so 0 means nothing has been
     * requested yet.
     */
    private int curPageNo;
    private XListView listView;

    View dynamicReportListView;
    private List<DynamicReport> reportList;
    ItemAdapter itemAdapter;
    private ImageUtils imageUtils;
    
    /**
     * Optional title filter read by every load() call; it applies from the next load or refresh.
     */
    public String searchText = null;

    public DynamicReportListFragment2() {

    }

    /**
     * With isMemberFav true, load() restricts results to the current member's favorites.
     */
    public static DynamicReportListFragment2 newInstance(boolean isMemberFav) {
        DynamicReportListFragment2 fragment = new DynamicReportListFragment2();

        Bundle args = new Bundle();
        args.putBoolean("isMemberFav", isMemberFav);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        curPageNo = 0;
        reportList = new ArrayList<DynamicReport>();
        imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST, R.drawable.item_def);
        dynamicReportListView = inflater.inflate(R.layout.fragment_dynamic_report_list, container, false);
        //获取listview
        listView = (XListView) dynamicReportListView.findViewById(R.id.list_view);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh empties the list, installs a fresh adapter and sets the counter back to
                // 0, so the following load() asks for page 1 again.
                reportList.clear();
                itemAdapter = new ItemAdapter();
                listView.setAdapter(itemAdapter);
                curPageNo = 0;
                load();
               listView.setRefreshTime(StrUtils.getTime()); 
            }

            @Override
            public void onLoadMore()
            {
                // Fetches the next page number; the response handler stops the load-more
                // indicator.
                load();
                
            }
        });
        listView.setRefreshTime(StrUtils.getTime());
        itemAdapter = new ItemAdapter();
        listView.setAdapter(itemAdapter);
        //添加Item 点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DynamicReportActivity.class);
                // The id is getItemId's value, the adapter position, while ListView's position
                // argument also counts any header rows; indexing by id keeps the lookup on the
                // tapped report.
                intent.putExtra("link", reportList.get((int) id).getLink());
                intent.putExtra("dynamicReportId", reportList.get((int) id).getId().toString());
                startActivity(intent);
            }
        });

        load();
        return dynamicReportListView;
    }

    /**
     * Sends one page request and appends its reports; called from onCreateView, pull refresh and
     * load more, each call advancing curPageNo by one before sending.
     */
    public void load() {

        Map<String, String> params = new HashMap<String, String>();
        curPageNo++;
        params.put("page", Integer.toString(curPageNo));
        params.put("rows", "20");
        // Fixed set of report types this list shows, sent as one comma-separated value.
        params.put("types", "GENERAL_DISTRICT_SUMMARY_REPORT,LIVING_AREA_REPORT,BIG_DATA_REPORT,OTHER_REPORT");
        if(searchText != null) {
            params.put("searchTitle", searchText);
        }
        Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean("isMemberFav")) {
                // Reads the current member's id, so a member must be signed in when isMemberFav is
                // set.
                params.put("favMemberId", MemberUtils.getInstance().getCurrentMember().getId());
            }
        }

        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?dynamicReportList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An invalid response (an empty last page too) only shows the no-data toast. The
                // refresh and load-more indicators are stopped either way.
                if (JsonUtils.isValid(response)) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        List<DynamicReport> list = JsonUtils.jsonToBean(jsonArray, DynamicReport.class);
	                    
                        // Each page is appended after the earlier ones, so row order follows page
                        // order.
                        reportList.addAll(list);
	                    
                        itemAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        LogUtils.printStack(e);
                    }
                } else {
                    LogUtils.toast("暂无数据");
                }
                listView.stopRefresh();
                listView.stopLoadMore();

            }

        });
    }


    /**
     * Adapter backed directly by reportList; item ids are positions, which the click listener
     * relies on.
     */
    class ItemAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return reportList.size();
        }

        @Override
        public Object getItem(int position) {
            return reportList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// A new row view gets a ViewHolder in its tag, and recycled rows reuse it, so
        	// findViewById runs once per row view.
        	if(convertView==null){

                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_dynamic_report_list, parent, false);

		        ViewHolder holder = new ViewHolder();
		        holder.title = (TextView) convertView.findViewById(R.id.title);
		        holder.reportImage = (ImageView) convertView.findViewById(R.id.reportImage);
		        holder.desc = (TextView) convertView.findViewById(R.id.desc);
		        holder.reportDate = (TextView) convertView.findViewById(R.id.reportDate);
		        holder.reportViewCount = (TextView) convertView.findViewById(R.id.reportViewCount);
		        holder.reportFavCount = (TextView) convertView.findViewById(R.id.reportFavCount);
		        convertView.setTag(holder);
	        }

	        ViewHolder holder = (ViewHolder) convertView.getTag();
	        final DynamicReport report = reportList.get(position);

        	holder.title.setText(report.getTitle());
	        // Colour set on every bind, so a recycled row always shows the standard title colour.
	        holder.title.setTextColor(getResources().getColor(R.color.common_title_color));
	        // Description passed through StrUtils.toSubLen with 45 as the length limit.
	        holder.desc.setText(StrUtils.toSubLen(report.getDescription(),45));

            // The image loads only for a non-blank value other than the literal "null". Otherwise
            // the row shows the default picture, and no load still pending for it lands later.
            if (report.getImage() != null && !report.getImage().equals("null") && report.getImage().trim().length() > 0) {
                imageUtils.load(report.getImage(), holder.reportImage);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.reportImage);
                holder.reportImage.setImageResource(R.drawable.item_def);
            }

	        // Creation date formatted by DateTimeUtils.getDate.
	        holder.reportDate.setText(DateTimeUtils.getDate(report.getCreatedDate()));

            // Shown only when a count is present; for example 12 gives "浏览(12)".
            if (report.getViewCount() != null) {
                holder.reportViewCount.setText("浏览(" + report.getViewCount() + ")");

            }
            
            // Same pattern for the collect count, e.g. 3 gives "收藏(3)".
            if(report.getCollectCount()!=null){
	            holder.reportFavCount.setText("收藏(" + report.getCollectCount() + ")");
            }

            return convertView;
        }

        private class ViewHolder {

            public TextView title;
            public ImageView reportImage;
            public TextView desc;
            public TextView reportDate;
            public TextView reportViewCount;
            public TextView reportFavCount;

        }

    }
}
