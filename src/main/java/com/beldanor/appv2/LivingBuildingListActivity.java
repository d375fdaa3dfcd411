/*
 * Shows a paged, pull-to-refresh list of buildings for one living area, loaded from the server
 * near the device's location. Setup runs only when the intent's "forLivingArea" extra is "true";
 * otherwise no list, adapter or location request is created. The first load waits for a location
 * fix: the location callback stores lat/lng and calls onRefresh. onRefresh empties the shared
 * buildingList, installs a fresh ItemAdapter and calls onLoadMore, which posts params for the next
 * page and appends the parsed buildings. ItemAdapter draws rows from that same list, and a row
 * click opens BuildingDetailActivity for its building.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.beldanor.appv2.model.BuildingInfo;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.IHMapUtils;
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

public class LivingBuildingListActivity extends AppCompatActivity implements XListView.IXListViewListener {
    /**
     * Shared by every request: onLoadMore overwrites page, rows and coordinates in place, and keys
     * set once in onCreate ride along on every page.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private String forLivingArea;
    private ItemAdapter itemAdapter;
    /**
     * Last page number asked for; 0 means none yet, because onLoadMore increments before sending.
     */
    private int curPageNo;
    private Double lat;
    private Double lng;
    /**
     * The single list read by ItemAdapter and filled by responses; it is cleared only in
     * onRefresh.
     */
    private List<BuildingInfo> buildingList;
    private XListView xListView;
    private ImageUtils imageUtils;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_building_list);
        forLivingArea = getIntent().getStringExtra("forLivingArea");
        // A missing extra or any other value leaves all fields null, so nothing below may run.
        if("true".equals(forLivingArea)){
            params.put("forLivingArea",forLivingArea);
            params.put("livingAreaId",getIntent().getStringExtra("livingAreaId"));
            params.put("tagIdentifier",getIntent().getStringExtra("tagIdentifier"));
            curPageNo = 0;
            buildingList = new ArrayList<>();
            imageUtils = new ImageUtils(this,false,true,1);

            itemAdapter = new ItemAdapter();
            ((TextView)findViewById(R.id.buildingListTitle)).setText(getIntent().getStringExtra("buildingListTitle"));
            xListView = (XListView)findViewById(R.id.list_view);
            xListView.setPullRefreshEnable(true);
            xListView.setPullLoadEnable(true);
            xListView.setAutoLoadEnable(true);
            xListView.setXListViewListener(this);
            xListView.setRefreshTime(StrUtils.getTime());
            xListView.setAdapter(itemAdapter);
            xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // id comes from ItemAdapter.getItemId, which returns the index into
                    // buildingList, so it stays a valid list index.
                    String buildingId = buildingList.get((int)id).getId().toString();
                    Intent intent = new Intent(LivingBuildingListActivity.this,BuildingDetailActivity.class);
                    intent.putExtra("buildingId", buildingId);
                    startActivity(intent);
                }
            });
            // Nothing is loaded until the first fix arrives; stopping at once means one fix gives
            // exactly one refresh.
            IHMapUtils.getInstance().locate(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    IHMapUtils.getInstance().stopLocate();
                    lat = bdLocation.getLatitude();
                    lng = bdLocation.getLongitude();

                    onRefresh();
                }
            });
            CustomizeHelper.registBackBtn(this, null);
        }
    }

    @Override
    public void onRefresh() {
        buildingList.clear();
        // A new adapter instance, not just the cleared list, is what marks responses still in
        // flight as stale in onLoadMore's identity check.
        itemAdapter = new ItemAdapter();
        xListView.setAdapter(itemAdapter);
        // Reset so the following onLoadMore increments to page 1.
        curPageNo = 0;
        onLoadMore();
        xListView.setRefreshTime(StrUtils.getTime());
    }

    @Override
    public void onLoadMore() {
        // After a refresh curPageNo goes 0 to 1, and each later load asks for 2, 3 and so on,
        // always 20 rows per page.
        curPageNo++;
        params.put("page", Integer.toString(curPageNo));
        params.put("rows","20");

        // A pull-to-load before the first fix is sent without coordinates.
        if (lat != null && lng != null) {
            params.put("latitude", lat.toString());
            params.put("longitude", lng.toString());
        }
        // cityId is added when known and otherwise keeps whatever value an earlier call put in
        // params.
        if(AppContext.getInstance().getCityId() != null){
            params.put("cityId",AppContext.getInstance().getCityId());
        }

        // A response to a request sent before a later refresh (which made a new adapter) is dropped.
        final ItemAdapter adapter = itemAdapter;
        VolleyUtils.connect(Request.Method.POST,Const.HOST + "/appv2.do?buildingList",params,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Comparing by identity: after a refresh itemAdapter is a different object, so
                // this page belongs to the old list.
                if (adapter != itemAdapter)
                    return;
                try{
                    JSONArray arr =  new JSONArray(response);
                    List<BuildingInfo> list = JsonUtils.jsonToBean(arr,BuildingInfo.class);
                    for(int i = 0; i < list.size(); i++){
                        BuildingInfo bio = list.get(i);
                        LogUtils.d("LOG_DEF_TAG", "Bio(" + i + "):" + bio.getName() + ",ID:" + bio.getId()+",smallPic:"+bio.getSmallMainPicture());
                        buildingList.add(bio);
                    }
                    // Equal to the captured adapter here, since the check above passed.
                    itemAdapter.notifyDataSetChanged();
                    // The same callback ends both a refresh and a load-more, so both indicators
                    // are stopped either way.
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                }catch (JSONException e){
                    LogUtils.printStack(e);
                    // The page was not had: it is asked for again next time.
                    curPageNo--;
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                }

            }
        });
    }



    class ItemAdapter  extends BaseAdapter {
        @Override
        public int getCount() {
            return buildingList.size();
        }

        @Override
        public Object getItem(int position) {
            return buildingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id that the click handler uses to index buildingList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Rows are inflated once; their child views are kept in a ViewHolder on the view's
            // tag, so recycled rows skip the lookups.
            if(convertView == null) {

                view = getLayoutInflater().inflate(R.layout.item_building_list, parent,false);
                holder = new ViewHolder();
                holder.text = (TextView) view.findViewById(R.id.textView);
                holder.image = (ImageView)view.findViewById(R.id.imageView);
                holder.distantce = (TextView)view.findViewById(R.id.txtDistance);
                holder.rowParent = (LinearLayout)view.findViewById(R.id.rowParent);
                holder.unitPrice = (TextView)view.findViewById(R.id.txtUnitPrice);
                holder.count = (TextView)view.findViewById(R.id.txtCount);
                holder.dealTrend = ((ImageView)view.findViewById(R.id.dealTrend));

                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            BuildingInfo building = buildingList.get(position);
            holder.text.setText(building.getName());

            String picPath = building.getSmallMainPicture();
            if(picPath == null
                    || picPath.trim().equals("null") ){
                picPath = "drawable://"+R.drawable.item_def;
            }
            imageUtils.load(picPath, holder.image);
            holder.distantce.setText(building.getDistanceWithUnit());

            // A recycled row is cleared of what the building lacks, as a new row shows it.
            Long unitPrice = building.getAveragePrice();
            if(unitPrice != null){
                // For example, an average price of 12000 shows as "12000元/㎡".
                holder.unitPrice.setText(unitPrice+"元/㎡");
            }else{
                holder.unitPrice.setText("");
            }
            if(building.getBuildingDeals() != null){
                holder.count.setText("成交量("+building.getBuildingDeals()+")");
            }else{
                holder.count.setText("");
            }
            if(building.getDealTrend() != null){
                // Any value other than exactly "UP" shows the down icon.
                if(building.getDealTrend().equals("UP")){
                    holder.dealTrend.setImageResource(R.drawable.ic_price_up);
                }else{
                    holder.dealTrend.setImageResource(R.drawable.ic_price_down);
                }
            }else{
                holder.dealTrend.setImageDrawable(null);
            }
            // Tag views from the row's previous building are dropped before this building's tags
            // are added.
            holder.rowParent.removeAllViews();

            // The counter is checked after incrementing: if the limit were 3 and there were 5
            // tags, the fourth tag makes the count 4 and ends the loop, so 3 are shown.
            int tagCount = 0;
            for(String tag: building.getAppTags()){
                tagCount++;
                if(tagCount > Const.MAX_BLIST_TAG_COUNT){
                    break;
                }
                View buildingTagView = getLayoutInflater().inflate(R.layout.item_building_tag,parent,false);
                TextView buildingTagItem = (TextView)buildingTagView.findViewById(R.id.buildingTag);
                buildingTagItem.setText(tag);
                holder.rowParent.addView(buildingTagView);
            }
            return view;

        }

        /**
         * Holds a row's child views, kept on the row view's tag.
         */
        private class ViewHolder{
            public TextView text;
            public ImageView image;
            public TextView distantce;
            public LinearLayout rowParent;
            public TextView unitPrice;
            public TextView count;
            public ImageView dealTrend;
        }

    }

}
