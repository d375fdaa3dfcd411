/*
 * Fills a Spinner with item names, either at once from a cached item list or after posting to a
 * server URL and parsing a JSON array of SpinnerItem. The fetched list gets a hint entry added at
 * the front before it is shown and handed to the ResponseListener, and the caller can pass that
 * list back as the cache on a later call.
 */
package com.beldanor.appv2.utils;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.R;
import com.beldanor.appv2.model.SpinnerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SpinnerUtils {

    public static void addSpinner(final Spinner sp, List<SpinnerItem> cacheItemList,
                                  String dataUrl, Map<String, String> params, final String hint,
                                  final ResponseListener rl) {
        // A cached list is shown as given: no hint item is added and the listener is not called.
        if (cacheItemList != null) {
            ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(AppContext.getInstance(), R.layout.item_simple_spinner, itemToString(cacheItemList));
            itemAdapter.setDropDownViewResource(R.layout.item_simple_spinner_dropdown);
            sp.setAdapter(itemAdapter);
        } else {
            VolleyUtils.connect(Request.Method.POST, Const.HOST + dataUrl,
                    params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray arr = new JSONArray(response);
                                List<SpinnerItem> itemList = JsonUtils.jsonToBean(arr, SpinnerItem.class);
                                // The hint item has id -1 and sits at position 0, so spinner
                                // positions equal indices in the itemList passed to the listener.
                                SpinnerItem spAll = new SpinnerItem();
                                spAll.setId(-1);
                                spAll.setName(hint);
                                itemList.add(0, spAll);
                                ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(AppContext.getInstance(), R.layout.item_simple_spinner, itemToString(itemList));
                                itemAdapter.setDropDownViewResource(R.layout.item_simple_spinner_dropdown);
                                sp.setAdapter(itemAdapter);
                                if (rl != null) {
                                    rl.onSuccess(itemList);
                                }
                            } catch (JSONException e) {
                                LogUtils.printStack(e);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Keeps the list order, so adapter position i shows item i.
     */
    private static List<String> itemToString(List<SpinnerItem> list) {
        List<String> strList = new ArrayList<>();
        for (SpinnerItem item : list) {
            strList.add(item.getName());
        }
        return strList;
    }

    public interface ResponseListener {
        public void onSuccess(List<SpinnerItem> itemList);
    }

}
