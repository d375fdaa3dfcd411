/*
 * Fetches the member's pending sale submissions once, in onCreate, with a POST carrying memberId,
 * and turns each element of the answer into a two-line row. The response listener parses the body,
 * refills the rows list the adapter shares and notifies it; until an answer with elements arrives,
 * the empty view shows.
 */
package com.beldanor.appv2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.VolleyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房源待审: the houses the member put up for sale (UserAddHouseActivity, houseOwnerSaleAdd) that
 * still await review. houseOwnerSaleList answers a JSON array of the submissions with the fields
 * they were sent with: buildingName, rooms, floor, area, price, contactName, tel.
 */
public class UserCommissionListActivity extends AppCompatActivity {
    /**
     * Shared with the adapter; the response handler refills it in place.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_commission_list);
        CustomizeHelper.registBackBtn(this, null);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.txtEmpty));
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);

        Map<String, String> params = new HashMap<>();
        // getId is called on the current member directly, so a member must be signed in before
        // this screen opens.
        params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?houseOwnerSaleList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON array throws before rows is cleared, so the
                    // exception is logged and the list stays as it was.
                    JSONArray arr = new JSONArray(response);
                    rows.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject sale = arr.getJSONObject(i);
                        Map<String, String> row = new HashMap<>();
                        // optString gives "" for a missing field, so a sale without rooms shows
                        // the building name followed by spaces.
                        row.put("title", sale.optString("buildingName") + "  " + sale.optString("rooms"));
                        String detail = sale.optString("area") + "平  " + sale.optString("price") + "万";
                        // The floor part appears only for non-blank floor text: area 89, price 120
                        // and floor 6 give "89平  120万  6层  待审核".
                        if (!sale.optString("floor").trim().equals("")) {
                            detail += "  " + sale.optString("floor") + "层";
                        }
                        row.put("detail", detail + "  待审核");
                        rows.add(row);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    LogUtils.printStack(e);
                }
            }
        });
    }
}
