/*
 * Lists the signed-in member's favorite buildings in a paged, pull-to-refresh list. onLoadMore
 * asks the server for the next page of 20 and appends the rows to buildingList, which the inner
 * adapter reads directly. onRefresh empties the list and starts again from page 1. curPageNo holds
 * the last page requested, so the list, the page counter and the adapter must change together.
 * Tapping a row opens that building's details.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.BuildingInfo;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class UserFavoriteBuildingFragment extends Fragment implements XListView.IXListViewListener  {
    private View BuildingListView;
    private XListView listView;
    private ItemAdapter itemAdapter;
    /**
     * Last page requested. 0 means none yet, so the next load asks for page 1.
     */
    private int curPageNo;
    private ImageUtils imageUtils;
    /**
     * Every loaded page, in order. The adapter and the item click handler both read this one list.
     */
    private List<BuildingInfo> buildingList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curPageNo = 0;
        buildingList = new ArrayList<BuildingInfo>();
        imageUtils = new ImageUtils(getActivity(), false, true,ImageUtils.FADEIN_TYPE_FIRST);
        itemAdapter = new ItemAdapter();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BuildingListView = inflater.inflate(R.layout.fragment_user_favorite_building, container, false);

        listView = (XListView) BuildingListView.findViewById(R.id.list_view);
        listView.setPullRefreshEnable(true); // 开启下拉刷新
        listView.setPullLoadEnable(true); // 加载更多
        listView.setAutoLoadEnable(true); // 滚动到底自动加载
        listView.setXListViewListener(this);
        listView.setRefreshTime(StrUtils.getTime());
        listView.setAdapter(itemAdapter);

        // Uses the adapter id, which getItemId sets to the row's index in buildingList, instead of
        // the list position, so header rows added by the list view do not shift the index.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String buildingId = buildingList.get((int)id).getId().toString();
                Intent intent = new Intent(getActivity(), BuildingDetailActivity.class);
                intent.putExtra("buildingId",buildingId);
                startActivity(intent);
            }
        });
        // Loads the first page as soon as the view exists; that request sends page 1.
        onLoadMore();
        return BuildingListView;
    }


    @Override
    public void onRefresh() {
        // A new adapter is set so the list drops rows built for the old data. curPageNo goes back
        // to 0 so the following load asks for page 1. The refresh time is stamped when the request
        // is sent, not when it returns.
        buildingList.clear();
        itemAdapter = new ItemAdapter();
        listView.setAdapter(itemAdapter);
        curPageNo = 0;
        onLoadMore();
        listView.setRefreshTime(StrUtils.getTime());
    }

    @Override
    public void onLoadMore() {
        Map<String,String> params = new HashMap<>();
        // The counter moves before the request. Example: after pages 1 and 2, scrolling to the end
        // sends page 3 with rows 20.
        curPageNo++;
        params.put("page",Integer.toString(curPageNo));
        params.put("rows","20");
        // Needs a signed-in member, since the member's id is read here on every load.
        params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?favoriteBuildingList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a bare JSON array. Any other reply shows no rows: the
                    // indicators stop and the page is asked again next time.
                    JSONArray arr = new JSONArray(response);
                    List<BuildingInfo> list = JsonUtils.jsonToBean(arr, BuildingInfo.class);

                    // 追加新一页数据
                    for (int i = 0; i < list.size(); i++) {
                        buildingList.add(list.get(i));
                    }
                    // Both indicators stop on either outcome, so a pull or scroll can start the
                    // next load.
                    itemAdapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                } catch (JSONException e) {
                    LogUtils.printStack(e);
                    curPageNo--;
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }
        });
    }

    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return buildingList.size();
        }

        @Override
        public Object getItem(int position) {
            return buildingList.get(position);
        }

        /**
         * The id is the position, which the item click handler uses as the index into
         * buildingList.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // Inflates a row and looks up its child views only when there is no view to reuse. A
            // reused row keeps its holder, so every field below must be set on each call.
            if (convertView == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_user_favorite_building, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.txtBuildingName);
                holder.price = (TextView) view.findViewById(R.id.textPrice);
                holder.image = (ImageView) view.findViewById(R.id.imgBuilding);
                holder.rowParent = (TextView) view.findViewById(R.id.rowParent);
                holder.imagePriceArrow = (ImageView) view.findViewById(R.id.imagePriceArrow);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(buildingList.get(position).getName());
            // Average price may be absent. The row then shows none, not a recycled row's price.
            Long price = buildingList.get(position).getAveragePrice();
            if (price != null)
                holder.price.setText(price.toString());
            else
                holder.price.setText("");

            // A missing picture, or the literal text "null", falls back to the default item
            // drawable.
            String picPath = buildingList.get(position).getSmallMainPicture();
            if (picPath == null || picPath.trim().equals("null"))
                picPath = "drawable://" + R.drawable.item_def;
            imageUtils.load(picPath, holder.image);

            // Each tag becomes 【tag】 plus a space. Tags A and B give "【A】 【B】 ", and no tags leave
            // the text empty.
            String tags = "";
            for(String tag : buildingList.get(position).getAppTags())
            {
                tags += "【"+tag+"】 ";
            }
            holder.rowParent.setText(tags);

            // Only the two known trend values set an arrow. Any other value shows none, not a
            // recycled row's arrow.
            String priceTend = buildingList.get(position).getHousePriceTend();
            if (priceTend != null && priceTend.equals("上升"))
                holder.imagePriceArrow.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_price_up));
            else if (priceTend != null && priceTend.equals("下降"))
                holder.imagePriceArrow.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_price_down));
            else
                holder.imagePriceArrow.setImageDrawable(null);

            return view;
        }

        /**
         * Child views of one row, stored as the row view's tag so reused rows skip the lookups.
         */
        private class ViewHolder {
            public TextView name;
            public TextView price;
            public TextView rowParent;
            public ImageView image;
            public ImageView imagePriceArrow;
        }


    }
}
