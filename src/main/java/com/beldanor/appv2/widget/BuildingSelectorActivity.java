/*
 * Shows the buildings of the current city in a paged list that can be pulled to refresh, loads
 * more rows automatically, and can be filtered by name. onLoadMore posts one page request at a
 * time and appends the parsed rows to buildingList, which the adapter reads directly. onRefresh
 * and the search button clear the list and start again from page 1. A tap on a row returns that
 * building to the caller and closes the screen.
 */
package com.beldanor.appv2.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.R;
import com.beldanor.appv2.model.BuildingInfo;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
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

/**
 * Lets the user pick a building of the current city, searched by name. Returns buildingId and
 * buildingName (both strings) with RESULT_OK.
 */
public class BuildingSelectorActivity extends AppCompatActivity implements XListView.IXListViewListener {
    private XListView listView;
    /**
     * Rows of every page loaded so far, in request order. Row indexes are used as item ids.
     */
    private List<BuildingInfo> buildingList;
    private ItemAdapter itemAdapter;
    /**
     * Last page requested; 0 before any load, so the next onLoadMore asks for page 1.
     */
    private int curPageNo = 0;
    /**
     * A null value sends no name filter, so every building of the city is listed.
     */
    private String searchText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_selector);
        // With no exit handler, the back view finishes without a result, so the caller receives
        // RESULT_CANCELED.
        CustomizeHelper.registBackBtn(this, null);

        buildingList = new ArrayList<>();
        itemAdapter = new ItemAdapter();
        listView = (XListView) findViewById(R.id.list_view);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(StrUtils.getTime());
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the index into buildingList (see getItemId); position also counts header rows.
                BuildingInfo building = buildingList.get((int) id);
                Intent intent = new Intent();
                // The id is sent as its text, and the name is sent as it stands.
                intent.putExtra("buildingId", building.getId().toString());
                intent.putExtra("buildingName", building.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.btnSearchBuilding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((EditText) findViewById(R.id.txtSearchBuilding)).getText().toString().trim();
                // A blank search lists every building again.
                searchText = text.equals("") ? null : text;
                onRefresh();
            }
        });

        // The first page loads as soon as the screen opens.
        onLoadMore();
    }

    @Override
    public void onRefresh() {
        // The old rows are cleared and the adapter is told at once, so stale rows are not shown
        // while the new request is running.
        buildingList.clear();
        itemAdapter.notifyDataSetChanged();
        // Resetting to 0 makes the following onLoadMore ask for page 1.
        curPageNo = 0;
        onLoadMore();
        listView.setRefreshTime(StrUtils.getTime());
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request is sent, so a second call asks for the next
        // page even if the first reply has not arrived.
        curPageNo++;
        Map<String, String> params = new HashMap<>();
        params.put("page", Integer.toString(curPageNo));
        // Twenty rows are asked for per page.
        params.put("rows", "20");
        if (searchText != null) {
            params.put("buildingName", searchText);
        }
        // The city filter is sent only when AppContext has a city set.
        if (AppContext.getInstance().getCityId() != null) {
            params.put("cityId", AppContext.getInstance().getCityId());
        }
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?buildingList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON array of buildings. Any other text throws
                    // JSONException, which is logged and adds nothing to the list.
                    List<BuildingInfo> list = JsonUtils.jsonToBean(new JSONArray(response), BuildingInfo.class);
                    buildingList.addAll(list);
                    itemAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    LogUtils.printStack(e);
                }
                // Both indicators are stopped whichever one started the request, so the list
                // leaves its loading state after any reply that reaches this listener.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * The adapter has no copy of the data. Every change to buildingList has to be followed by
     * notifyDataSetChanged.
     */
    class ItemAdapter extends BaseAdapter {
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
            // The position is returned as the id so the click handler can index buildingList
            // without counting header rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when there is no recycled view to reuse.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(buildingList.get(position).getName());
            return convertView;
        }
    }
}
