/*
 * Lets the user pick a city from a server list or take the city found by device location. The
 * choice goes back to the caller through setResult with the extras cityId, cityName, lat and lng.
 * onCreate sets up the list and the auto-location label and then calls load. load fetches the
 * cities and replaces cityList, and only then starts Baidu location, because MyLocationListener
 * matches the located city name against cityList. The auto-location label returns a result only
 * after that match has succeeded.
 */
package com.beldanor.appv2.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.beldanor.appv2.R;
import com.beldanor.appv2.model.City;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.IHMapUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CitySelectorActivity extends AppCompatActivity implements XListView.IXListViewListener {
    private XListView listView;
    private List<City> cityList;
    private ItemAdapter itemAdapter;
    /**
     * Passed to IHMapUtils.locate once the city list has loaded; it stops locating after its first
     * fix.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * The four autoLoc fields below are filled by MyLocationListener when the located city matches
     * a listed city; a non-null autoLocCityId marks that success.
     */
    public String autoLocCityName;
    public String autoLocCityId;
    public Double autoLat;
    public Double autoLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        cityList = new ArrayList<>();
        itemAdapter = new ItemAdapter();
        listView = (XListView) findViewById(R.id.list_view);
        // Pull-to-refresh and load-more are both turned off, so onRefresh and onLoadMore are not
        // reached by user gestures here.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(StrUtils.getTime());
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from ItemAdapter.getItemId, which returns the position, so it
                // indexes cityList directly.
                String cityId = cityList.get((int) id).getId().toString();
                String cityName = cityList.get((int) id).getName();
                Double lat = cityList.get((int) id).getLat();
                Double lng = cityList.get((int) id).getLng();

                Intent intent = new Intent();
                intent.putExtra("cityId", cityId);
                intent.putExtra("cityName", cityName);
                // lat and lng are Double objects, so Java picks the Serializable overload of
                // putExtra and a null coordinate is passed through as null.
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.autoLoc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoLocCityId stays null until a located city matches the list; until then a
                // toast is shown and the activity stays open.
                if (autoLocCityId != null) {
                    Intent intent = new Intent();
                    intent.putExtra("cityId", autoLocCityId);
                    intent.putExtra("cityName", autoLocCityName);
                    intent.putExtra("lat", autoLat);
                    intent.putExtra("lng", autoLng);
                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    LogUtils.toast("定位中请稍后");
            }
        });

        load();
    }

    @Override
    public void onRefresh() {
        cityList.clear();
        itemAdapter = new ItemAdapter();
        listView.setAdapter(itemAdapter);
        listView.setRefreshTime(StrUtils.getTime());
    }

    @Override
    public void onLoadMore() {
    }

    private void load() {
        // The map stays empty, so the request falls back to the base request's parameters (see
        // VolleyUtils.connect).
        Map<String, String> params = new HashMap<>();
        // No error listener is given, so a failed request is only logged and the list stays empty.
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?appCityList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (JsonUtils.isValid(response)) {
                        JSONArray arr = new JSONArray(response);
                        // cityList is replaced with a new list object; the adapter reads the field
                        // on every call, so notifyDataSetChanged shows the new data.
                        cityList = JsonUtils.jsonToBean(arr, City.class);
                        itemAdapter.notifyDataSetChanged();
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        // Locating starts only after the list exists, since the listener matches
                        // against cityList; it is skipped if a city was already located.
                        if (autoLocCityId == null)
                            IHMapUtils.getInstance().locate(myListener);
                    } else
                        LogUtils.toast("暂无城市数据");
                } catch (JSONException e) {
                    // On malformed JSON the previous cityList and the adapter state are left as
                    // they were.
                    LogUtils.printStack(e);
                }
            }
        });
    }

    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the activity's cityList field each time, so it follows the reassignment done
            // in load.
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new view is inflated only when none is offered, and its
            // ViewHolder is kept in the view's tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_city, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(cityList.get(position).getName());
            return convertView;
        }

        private class ViewHolder {
            public TextView text;
        }
    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String baiduCityName = location.getCity();
            // A fix without a city (no address found) ends locating and leaves the label as it was.
            if (baiduCityName == null) {
                IHMapUtils.getInstance().stopLocate();
                return;
            }
            // Every occurrence of the character 市 is removed, so a located name ending in it can
            // match list names written without it.
            if (baiduCityName.contains("市"))
                autoLocCityName = (baiduCityName.replace("市", ""));
            else
                autoLocCityName = baiduCityName;
            // There is no break, so when several names contain the located name, the last one in
            // the list wins; contains also accepts list names longer than the located one.
            for (City city : cityList) {
                if (city.getName().contains(autoLocCityName)) {
                    autoLocCityId = city.getId().toString();
                    autoLat = city.getLat();
                    autoLng = city.getLng();
                }
            }
            // No match: the name is cleared so it cannot be returned, and the label shows the
            // original located name in a not-supported message.
            if (autoLocCityId == null) {
                autoLocCityName = null;
                ((TextView) findViewById(R.id.autoLoc)).setText("尚未开通" + baiduCityName + "相关数据");
            } else {
                ((TextView) findViewById(R.id.autoLoc)).setText(autoLocCityName);
            }
            // One fix is enough: locating stops after the first result, matched or not.
            IHMapUtils.getInstance().stopLocate();
        }
    }
}
