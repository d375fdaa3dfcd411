/*
 * Shows the current member's favorite houses as a paged list that grows on scroll and starts over
 * on pull-to-refresh. onCreateView attaches the adapter and asks for the first page; each
 * onLoadMore posts the page number, a page size of 20 and the member id, then appends the parsed
 * HouseInfo rows to houseList, which ItemAdapter reads directly. The refresh and load-more
 * indicators are stopped whether or not a reply parses, and a failed page is requested again next
 * time. Tapping a row opens the house detail screen with the house id.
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
import com.beldanor.appv2.model.HouseInfo;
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

public class UserFavoriteHouseFragment extends Fragment implements XListView.IXListViewListener {

    private XListView listView;
    private View houseListView;
    private ImageUtils imageUtils;

    private ItemAdapter itemAdapter;
    /**
     * Rows from all pages received so far; adapter positions index this list.
     */
    private List<HouseInfo> houseList;
    /**
     * Last page asked for; 0 before any request, and stepped back by one when a reply does not
     * parse.
     */
    private int curPageNo;

    public UserFavoriteHouseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the list, counter and adapter are ready when the
        // view attaches the adapter and requests page 1.
        curPageNo = 0;
        houseList = new ArrayList<HouseInfo>();
        imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST);
        itemAdapter = new ItemAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        houseListView = inflater.inflate(R.layout.fragment_user_favorite_house, container, false);
        listView = (XListView) houseListView.findViewById(R.id.list_view);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);

        // This fragment handles both the pull-down refresh and the load-more callbacks.
        listView.setXListViewListener(this);
        listView.setRefreshTime(StrUtils.getTime());
        listView.setAdapter(itemAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id comes from getItemId, which returns the adapter position, so it indexes
                // houseList; the house id is sent as a string extra named houseId.
                String houseId = houseList.get((int) id).getId().toString();
                Intent intent = new Intent(getActivity(), HouseDetailActivity.class);
                intent.putExtra("houseId", houseId);
                startActivity(intent);
            }
        });

        // Loads page 1 once the view exists; further pages come from the list's load-more
        // callback.
        onLoadMore();
        return houseListView;
    }

    @Override
    public void onRefresh() {
        // After, say, three pages (60 rows), a refresh drops all 60, resets the counter to 0 and
        // so fetches the first 20 again as page 1.
        houseList.clear();
        itemAdapter = new ItemAdapter();
        listView.setAdapter(itemAdapter);
        curPageNo = 0;
        onLoadMore();
        listView.setRefreshTime(StrUtils.getTime());
    }

    @Override
    public void onLoadMore() {

        final Map<String, String> params = new HashMap<>();
        // Incremented before the request. A reply that is not a list rolls it back.
        curPageNo++;
        params.put("page", Integer.toString(curPageNo));
        params.put("rows", "20");
        // Needs a current member, whose id is read without a null check.
        params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());

        VolleyUtils.connect(
                Request.Method.POST,
                Const.HOST + "/appv2.do?favoriteHouseList",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not a list (an error object, a page) shows no
                            // rows: the loading indicators stop and the page is asked again next.
                            JSONArray arr = new JSONArray(response);
                            List<HouseInfo> list = JsonUtils.jsonToBean(arr, HouseInfo.class);
                            for (int i = 0; i < list.size(); i++) {
                                // Rows are appended, so each page adds to the ones already shown.
                                houseList.add(list.get(i));
                            }

                            // The adapter reads houseList live; this call is what makes new rows
                            // appear.
                            itemAdapter.notifyDataSetChanged();
                            listView.stopRefresh();
                            listView.stopLoadMore();

                        } catch (JSONException e) {
                            LogUtils.printStack(e);
                            // With this step back, a failed page 3 leaves curPageNo at 2, so the
                            // next load asks for page 3 again instead of skipping to 4.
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
            return houseList.size();
        }

        @Override
        public Object getItem(int position) {
            return houseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id that onItemClick uses to index houseList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // With no recycled row, one is inflated and its child views are cached in a ViewHolder
            // on the tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_house_list, parent, false);
                holder = new ViewHolder();
                holder.imgMain = (ImageView) convertView.findViewById(R.id.imgMain);
                holder.buildingName = (TextView) convertView.findViewById(R.id.buildingName);
                holder.buildingText = (TextView) convertView.findViewById(R.id.buildingText);
                holder.buildingPrice = (TextView) convertView.findViewById(R.id.buildingPrice);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HouseInfo house = houseList.get(position);
            // The main image path goes to imageUtils as it is, with no default image put in its
            // place here.
            imageUtils.load(house.getMainImage(), holder.imgMain);
            holder.title.setText(house.getName());
            holder.buildingName.setText(house.getBuildingName());
            // Room layout and area are joined with a single space into one line of text.
            holder.buildingText.setText(house.getRoomHalls() + " " + house.getHouseArea());
            if (house.getSumPrice() != null) {
                // intValue() truncates, e.g. 150.8 shows "150万" and a unit price of 25999.5 shows
                // "25999元/平". A null price shows nothing, not the recycled row's previous text.
                holder.totalPrice.setText(house.getSumPrice().intValue() + "万");
            } else {
                holder.totalPrice.setText("");
            }
            if (house.getUnitPrice() != null) {
                holder.buildingPrice.setText(house.getUnitPrice().intValue() + "元/平");
            } else {
                holder.buildingPrice.setText("");
            }

            return convertView;
        }

        /**
         * Holds a row's child views so they are looked up once per inflated row.
         */
        private class ViewHolder {
            public TextView buildingName;
            public TextView buildingPrice;
            public TextView title;
            public TextView buildingText;
            public ImageView imgMain;
            public TextView totalPrice;
        }
    }
}
