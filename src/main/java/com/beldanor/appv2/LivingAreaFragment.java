/*
 * Shows a pageable list of living areas fetched from the server, with pull to refresh and
 * load-more, and opens a detail screen for the tapped item. onRefresh clears the shared list,
 * resets the page counter and swaps in a new adapter, then calls onLoadMore. onLoadMore advances
 * the counter and posts a request for that page. The response handler appends parsed entries to
 * the same list the adapter reads, then refreshes the view and stops both loading indicators.
 * Because onCreateView ends by calling onRefresh, the first page is requested each time the view
 * is created.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.LivingAreaDetail;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 小区列表
 */
public class LivingAreaFragment extends Fragment implements XListView.IXListViewListener {

    private View livingListView;                        //小区列表视图
    private XListView xListView;                        //自定义下拉刷新列表
    private LivingAdapter livingAdapter;                //列表适配器
    private List<LivingAreaDetail> livingList;          //小区列表
    private ImageUtils imageUtils;                    //图片加载
    /**
     * These serve only as temporaries for the coordinate check in the response handler.
     */
    private Double longitude,lantitude;                 //经度、纬度

    /**
     * The number of the last page requested. 0 means none yet, so the first request asks for page
     * 1.
     */
    private int curPageNo;
    private int rows = 10;                              //每页条数
    /**
     * Sent as searchTitle only when not null, and read afresh on each request.
     */
    public String searchText = null;
    private String livingAreaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("log:","--onCreate is starting--");
        curPageNo = 0;
        livingList = new ArrayList<>();
        imageUtils = new ImageUtils(getActivity(),false,true,1);
        //新建列表适配器
        livingAdapter = new LivingAdapter();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        livingListView =inflater.inflate(R.layout.fragment_living_area_list, container, false);
        xListView = (XListView)livingListView.findViewById(R.id.list_view);

        // Both pull-to-refresh and load-more are on, and they report back to this fragment as
        // listener.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setAutoLoadEnable(true);
        xListView.setXListViewListener(this);

        xListView.setRefreshTime(StrUtils.getTime());
        xListView.setAdapter(livingAdapter);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // id is what getItemId returns, the item's index in livingList, so it picks the
                // right entry even if the list view counts header rows in position.
                livingAreaId = livingList.get((int) id).getId().toString();
                Intent intent = new Intent(getActivity(), LivingAreaDetailActivity.class);
                intent.putExtra("livingAreaId", livingAreaId);
                startActivity(intent);
            }
        });
        onRefresh();
        return livingListView;
    }

    @Override
    public void onRefresh() {
        // The list is cleared before the new request is sent, so rows vanish until the first page
        // arrives.
        livingList.clear();
        curPageNo = 0;
        // A fresh adapter gives the new request sequence a new identity, which lets the response
        // check drop answers to requests sent before this refresh.
        livingAdapter =new LivingAdapter();
        xListView.setAdapter(livingAdapter);
        // Load-more is enabled again for the new page sequence.
        xListView.setPullLoadEnable(true);
        onLoadMore();
        xListView.setRefreshTime(StrUtils.getTime());
    }

    @Override
    public void onLoadMore() {
        Log.e("log:", "--onLoadMore is starting--");
        // The counter moves before the request is sent, so page numbers start at 1.
        curPageNo++;

        Map<String, String> params = new HashMap<>();
        params.put("page", Integer.toString(curPageNo));
        params.put("rows", Integer.toString(rows));
        if(searchText != null)
            params.put("searchTitle", searchText);

        // Results are appended in the callback, after any earlier pages. A response to a request
        // sent before a later refresh (which made a new adapter) is dropped.
        final LivingAdapter adapter = livingAdapter;
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?LivingAreaList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (adapter != livingAdapter)
                    return;
                try {
                    // The response must be a JSON array; anything else throws and goes to the
                    // catch below.
                    JSONArray arr = new JSONArray(response);
                    List<LivingAreaDetail> list = JsonUtils.jsonToBean(arr, LivingAreaDetail.class);
                    for(int i=0; i<list.size(); i++) {
                        LivingAreaDetail lad = list.get(i);
                        longitude = lad.getLongitude();
                        lantitude = lad.getLantitude();
                        // Entries missing either coordinate are dropped, so a page can add fewer
                        // than rows items, or none.
                        if(longitude!=null && lantitude!=null)
                            livingList.add(lad);
                    }
                    // This notifies the current adapter, which the identity check above ensures is
                    // the one that sent this request.
                    livingAdapter.notifyDataSetChanged();
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                } catch (JSONException e) {
                    LogUtils.printStack(e);
                    // The page was not had: it is asked for again next time.
                    curPageNo--;
                    // Both indicators are stopped on failure too, so the list does not stay in a
                    // loading state.
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                }
            }
        });
    }

    class LivingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count and items read the shared list directly, so changes show only after
            // notifyDataSetChanged.
            return livingList.size();
        }

        @Override
        public Object getItem(int position) {
            return livingList.get(position);
        }

        @Override
        public long getItemId(int position) {
                // The id is the position, which the item click handler uses as the index into
                // livingList.
                return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Rows are inflated only when no recycled view is offered. Recycled views carry their
            // holder in the tag, which saves repeating the view lookups.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_living_area_list, viewGroup, false);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.textTitleName);
                holder.image = (ImageView) view.findViewById(R.id.imageLiving);
                holder.description = (TextView) view.findViewById(R.id.textDescription);
                holder.textViewCount = (TextView) view.findViewById(R.id.textViewCount);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            LivingAreaDetail livingAreaDetail = livingList.get(position);

            holder.name.setText(livingAreaDetail.getName());
            holder.textViewCount.setText("浏览次数 " + livingAreaDetail.getViewCount());

            String imagePath = livingAreaDetail.getImage();
            // A missing image, or the literal text "null" in the data, even with spaces around it,
            // falls back to the bundled default drawable.
            if (imagePath == null || imagePath.trim().equals("null")) {
                imagePath = "drawable://" + R.drawable.item_def;//添加一张默认的，防止空白
            }
            // Each row, recycled or new, has its image loaded again through the ImageUtils
            // instance made in onCreate.
            imageUtils.load(imagePath, holder.image);
            holder.description.setText(livingAreaDetail.getDescription());
            return view;
        }

        private class ViewHolder{
            public ImageView image;
            public TextView name;
            public TextView description;
            public TextView textViewCount;
        }
    }
}
