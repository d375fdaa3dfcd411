/*
 * Shows a search dialog with a free-text name field and four drop-down filters.
 * SpinnerUtils.addSpinner fetches each filter's option list from the server and hands it back
 * through a callback, which stores it in the matching list field. When Go is pressed,
 * searchGoCondition copies the selected entries and the text into a BuildingListFragment. If a
 * fragment is already registered under the building-list tag, it is refreshed in place; otherwise
 * a new one is handed to MainActivity to show. The lists are state shared between the load
 * callbacks and searchGoCondition, so a filter whose list has not arrived yet counts as unset.
 */
package com.beldanor.client;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.SpinnerItem;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.SpinnerUtils;
import com.beldanor.appv2.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchDlgFragment extends DialogFragment {
    private View searchDlgView;

    /**
     * Each list stays null until its request returns, and searchGoCondition reads null as no
     * filter.
     */
    private List<SpinnerItem> spDistrictList;
    private List<SpinnerItem> spPriceList;
    private List<SpinnerItem> spPropTypeList;
    private List<SpinnerItem> spRoomList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        searchDlgView = inflater.inflate(R.layout.popup_search, container);

        EditText editNameStr = (EditText)searchDlgView.findViewById(R.id.txtSearchName);
        // Toggles the soft keyboard on each tap of the name field, so a second tap hides it again.
        editNameStr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).toggleSoftInput
                        (0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Only the district request carries the city parameter; the other three requests pass null
        // params.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityName", "深圳市");
        // Each callback stores the list the spinner shows. searchGoCondition indexes into these
        // fields; one still empty when Go is pressed sets no filter.
        SpinnerUtils.addSpinner((Spinner) searchDlgView.findViewById(R.id.spDistrict), spDistrictList,
                "/appv2.do?districtList", params, "全部区域", new SpinnerUtils.ResponseListener() {
                    @Override
                    public void onSuccess(List<SpinnerItem> responseItemList) {
                        spDistrictList = responseItemList;
                    }
                });

        SpinnerUtils.addSpinner((Spinner) searchDlgView.findViewById(R.id.spPrice), spPriceList,
                "/appv2.do?priceRangeList", null, "全部价格", new SpinnerUtils.ResponseListener() {
                    @Override
                    public void onSuccess(List<SpinnerItem> responseItemList) {
                        spPriceList = responseItemList;
                    }
                });

        SpinnerUtils.addSpinner((Spinner) searchDlgView.findViewById(R.id.spRoom), spRoomList,
                "/appv2.do?roomTypeList", null, "全部户型", new SpinnerUtils.ResponseListener() {
                    @Override
                    public void onSuccess(List<SpinnerItem> responseItemList) {
                        spRoomList = responseItemList;
                    }
                });

        SpinnerUtils.addSpinner((Spinner) searchDlgView.findViewById(R.id.spPropType), spPropTypeList,
                "/appv2.do?propertyTypeList", null, "全部物业类型", new SpinnerUtils.ResponseListener() {
                    @Override
                    public void onSuccess(List<SpinnerItem> responseItemList) {
                        spPropTypeList = responseItemList;
                    }
                });

        ImageButton btnGo = (ImageButton) searchDlgView.findViewById(R.id.btnSearchGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if searching page is in buildingListFragment, refresh the fragment
                BuildingListFragment bListFragment = (BuildingListFragment)getFragmentManager()
                        .findFragmentByTag(Const.FRAGMENT_TAG_BUILDING_LIST);
                // No fragment under the building-list tag means the search was opened from another
                // screen, so a fresh list fragment is created. Otherwise the existing one is
                // updated and refreshed.
                if (bListFragment == null) {
                    bListFragment = new BuildingListFragment();
                    // Conditions are set before onMainBtnClick, so the new fragment already
                    // carries them when MainActivity shows it.
                    searchGoCondition(bListFragment);
                    // search entry on main page: keep the search condition set above
                    bListFragment.isResetSearchText = false;
                    ((MainActivity) getActivity()).onMainBtnClick(R.id.btnBuildingList, bListFragment,
                            Const.FRAGMENT_TAG_BUILDING_LIST, "楼盘列表");

                } else {
                    searchGoCondition(bListFragment);
                    bListFragment.onRefresh();
                }

                // Runs in both branches, and only after the conditions have been read out of the
                // dialog's views.
                dismiss();
            }
        });

        return searchDlgView;
    }

    /**
     * Copies the selections into the fragment. Id -1 marks an "all" entry and becomes null,
     * meaning no filter on that field; a list not yet loaded counts as "all". The spinner's
     * selected item id is used as a list index, so adapter ids must equal positions in the same
     * order as the stored lists.
     */
    private void searchGoCondition(BuildingListFragment bListFragment) {
        Map<String, String> paramMap = new HashMap<String, String>();

        String definingTags = "";
        Spinner spRoom = (Spinner) searchDlgView.findViewById(R.id.spRoom);
        // Worked case: the loaded room list is [all(-1), A(id 7), B(id 9)] and the second entry is
        // selected. getSelectedItemId gives 1, so roomId is 7. With the first entry selected,
        // roomId is -1 and adds nothing.
        Integer roomId = spRoomList == null ? -1 : spRoomList.get((int) (spRoom.getSelectedItemId())).getId();
        if (roomId != -1) {
            definingTags = definingTags + roomId;
        }

        Spinner spPropType = (Spinner) searchDlgView.findViewById(R.id.spPropType);
        Integer propTypeId = spPropTypeList == null ? -1 : spPropTypeList.get((int) (spPropType.getSelectedItemId())).getId();
        // A comma is added only when both tags are set. Room 7 and type 12 give "7,12", room alone
        // gives "7", and neither gives an empty string, which becomes null below.
        if (propTypeId != -1) {
            if (!definingTags.equals("")) {
                definingTags = definingTags + ",";
            }
            definingTags = definingTags + propTypeId;
        }

        // defining tags come from 户型 and 物业类型
        if (!definingTags.equals("")) {
            bListFragment.definingTagIds = definingTags;
        } else {
            bListFragment.definingTagIds = null;
        }

        Spinner spDistrict = (Spinner) searchDlgView.findViewById(R.id.spDistrict);
        // District and price go into separate fields as decimal strings, with null meaning no
        // filter.
        Integer distId = spDistrictList == null ? -1 : spDistrictList.get((int) (spDistrict.getSelectedItemId())).getId();
        if (distId != -1) {
            bListFragment.districtId = distId.toString();
        } else {
            bListFragment.districtId = null;
        }

        Spinner spPrice = (Spinner) searchDlgView.findViewById(R.id.spPrice);
        Integer priceId = spPriceList == null ? -1 : spPriceList.get((int) (spPrice.getSelectedItemId())).getId();
        if (priceId != -1) {
            bListFragment.priceId = priceId.toString();
        } else {
            bListFragment.priceId = null;
        }

        EditText searchTxt = (EditText)searchDlgView.findViewById(R.id.txtSearchName);
        // Text that is only whitespace counts as empty and clears the search; any other text is
        // stored untrimmed.
        if (searchTxt.getText().toString() != null &&
                !searchTxt.getText().toString().trim().equals("")) {
            bListFragment.searchText = searchTxt.getText().toString();
        } else {
            bListFragment.searchText = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Posts the city parameter to Const.HOST plus url and parses the reply as a JSON array of
     * SpinnerItem. It then installs the result in the spinner whose id is spCode. A reply that is
     * not a JSON array is logged, and the spinner is left unchanged.
     */
    private void addSpinner(final int spCode, final View view, String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityName", "深圳市");

        VolleyUtils.connect(Request.Method.POST, Const.HOST + url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray arr = new JSONArray(response);
                            List<SpinnerItem> itemList = JsonUtils.jsonToBean(arr,
                                    SpinnerItem.class);
                            addItemAdapter(spCode, view, itemList);

                        } catch (JSONException e) {
                            LogUtils.printStack(e);
                        }
                    }
                });
    }

    private void addItemAdapter(int spCode, View view, List<SpinnerItem> itemList) {
        // Caching comes first because cacheItemList may insert the all entry at index 0. The
        // adapter labels built next must include that entry so spinner positions line up with list
        // indices.
        cacheItemList(spCode, itemList);

        ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(this.getActivity(),
                R.layout.item_simple_spinner, itemToString(itemList));
        itemAdapter.setDropDownViewResource(R.layout.item_simple_spinner_dropdown);

        Spinner sp = (Spinner) view.findViewById(spCode);
        sp.setAdapter(itemAdapter);
    }

    private void cacheItemList(int spCode, List<SpinnerItem> itemList) {
        // A single entry with id -1, the value searchGoCondition reads as no filter. Only one of
        // the four branches can match a given spCode, so the entry is inserted at most once.
        SpinnerItem spAll = new SpinnerItem();
        spAll.setId(-1);

        // ONLY cache ALL item for 物业类型, 区域, 价格, 户型
        if (spCode == R.id.spDistrict && spDistrictList == null) {
            spAll.setName("全部区域");
            itemList.add(0, spAll);
            spDistrictList = itemList;
        }

        if (spCode == R.id.spPrice && spPriceList == null) {
            spAll.setName("全部价格");
            itemList.add(0, spAll);
            spPriceList = itemList;
        }

        if (spCode == R.id.spPropType && spPropTypeList == null) {
            spAll.setName("全部物业类型");
            itemList.add(0, spAll);
            spPropTypeList = itemList;
        }

        if (spCode == R.id.spRoom && spRoomList == null) {
            spAll.setName("全部户型");
            itemList.add(0, spAll);
            spRoomList = itemList;
        }
    }

    /**
     * Labels keep the list order, so spinner position i shows list item i.
     */
    private List<String> itemToString(List<SpinnerItem> list) {
        List<String> strList = new ArrayList<String>();
        for (SpinnerItem item:list) {
            strList.add(item.getName());
        }
        return strList;
    }
}
