/*
 * Shows a paged, pull-to-refresh list of shops loaded from the server, and sends taps to a shop
 * detail screen or a search screen. onCreate builds the shop list, the image loader and a first
 * adapter. onCreateView wires the views and calls onRefresh, which clears the list, installs a
 * fresh adapter, resets the page counter and calls onLoadMore. onLoadMore posts the next page
 * request, appends the parsed shops to shopList and notifies the adapter; a page shorter than
 * PAGE_ITEM_COUNT turns pull-to-load off. The adapter, the item click listener and the response
 * callback all read the same shopList.
 */
package com.beldanor.client;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.HouseListActivity;
import com.beldanor.appv2.ServiceDetailsActivity;
import com.beldanor.appv2.model.Shop;
import com.beldanor.appv2.model.ShopDisplayUnit;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.MultiXListView;
import com.beldanor.appv2.widget.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ShopListFragment extends Fragment implements MultiXListView.IXListViewListener {
    /**
     * Sent as "rows" with every request; a reply with fewer shops than this is taken as the last
     * page.
     */
    private static int PAGE_ITEM_COUNT = 12;
    private List<Shop> shopList;
    /**
     * Number of the last page requested; 0 means none yet, because onLoadMore increments it before
     * building the request.
     */
    private int curPageNo;
    private MultiXListView multiXListView;
    private ItemAdapter shopItemAdapter;
    private ImageUtils imageUtils;
    ShopDisplayUnit shopDisplayHeadUnit;
    View shopListHeadView = null;
    boolean isHeadUnitInit = false;
    private static int PAGE_HEAD_ITEM_COUNT = 6;
    private List<Shop> headerShopList;
    private List<ShopDisplayUnit> shopDisplayUnitList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curPageNo = 0;
        shopList = new ArrayList<>();
        imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST);

        // Created here so an adapter exists when onCreateView sets it; onRefresh replaces it on
        // every refresh.
        shopItemAdapter = new ItemAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View shopListView = inflater.inflate(R.layout.fragment_shop_list, container, false);

        shopListView.findViewById(R.id.textTip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopListFragment.this.getActivity(), ServiceDetailsActivity.class);
                startActivity(intent);
            }
        });
        multiXListView = (MultiXListView) shopListView.findViewById(R.id.multiXListView);
        multiXListView.setPullRefreshEnable(true);
        multiXListView.setPullLoadEnable(true);
        // Pulling down calls onRefresh and pulling up calls onLoadMore on this fragment.
        multiXListView.setXListViewListener(this);
        multiXListView.setRefreshTime(StrUtils.getTime());

        multiXListView.setAdapter(shopItemAdapter);


        multiXListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the row position, so the id indexes shopList directly.
                Shop shop = shopList.get((int) id);
                openShopDetail(shop);// 打开商铺显示界面
            }
        });

        // 打开列表搜索框
        shopListView.findViewById(R.id.searchRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),HouseListActivity.class);
                // The search icon and the keyboard search both start the same screen with
                // CALLER_PARAMS 3; only the keyboard path adds searchText.
                intent.putExtra("CALLER_PARAMS",3);
                startActivity(intent);
            }
        });

        // 输入内容后搜索
        ((EditText)shopListView.findViewById(R.id.searchText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers an Enter key press as well as the keyboard's search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_NULL) {
                    // 进行查询操作
                    String searchText = ((EditText)shopListView.findViewById(R.id.searchText)).getText().toString();
                    // A blank or whitespace-only query shows a toast and still returns true, so
                    // the key event is consumed and no screen opens.
                    if (searchText == null || searchText.trim().equals("")) {
                        LogUtils.toast("请输入查询关键字");
                        return true;
                    }
                    Intent intent = new Intent(getActivity(), HouseListActivity.class);
                    intent.putExtra("CALLER_PARAMS", 3);
                    intent.putExtra("searchText", searchText);
                    startActivity(intent);

                    //显示取消按钮
                    shopListView.findViewById(R.id.btnSearchCancel).setVisibility(View.VISIBLE);
                    //收起软键盘
                    InputMethodManager inputMgr =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when the input service is available.
                    if(inputMgr !=null)
                        inputMgr.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    return true;
                }
                // Other editor actions return false so the default handling runs.
                return false;
            }
        });

        // 点击取消按钮
        shopListView.findViewById(R.id.btnSearchCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空输入框，取消按钮隐藏
                ((EditText)shopListView.findViewById(R.id.searchText)).setText("");
                // Only the box is reset; the list is not reloaded.
                shopListView.findViewById(R.id.btnSearchCancel).setVisibility(View.GONE);
            }
        });


        shopDisplayHeadUnit = new ShopDisplayUnit();
        // Loads page 1 when the view is created; multiXListView must already be assigned because
        // onRefresh uses it.
        onRefresh();

        // 点击关闭banner
        shopListView.findViewById(R.id.btnCloseBanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopListView.findViewById(R.id.shopListbanner).setVisibility(View.GONE);
            }
        });
        return shopListView;
    }

    @Override
    public void onRefresh() {
        shopList.clear();
        // A fresh adapter is installed and loading is re-enabled, because a short last page may
        // have turned pull-to-load off.
        shopItemAdapter = new ItemAdapter();
        multiXListView.setAdapter(shopItemAdapter);
        multiXListView.setPullLoadEnable(true);

        // Reset to 0 so the onLoadMore call below requests page 1.
        curPageNo = 0;
        onLoadMore();

        multiXListView.setRefreshTime(StrUtils.getTime());
    }

    @Override
    public void onLoadMore() {
        Map<String, String> params = new HashMap<>();

        // Example: after a refresh the first request sends page=1 and rows=12, and the next
        // pull-up sends page=2.
        curPageNo++;
        params.put("page", Integer.toString(curPageNo));
        params.put("rows", String.valueOf(PAGE_ITEM_COUNT));
        // cityId is sent only when a city has been chosen.
        if (AppContext.getInstance().getCityId() != null) {
            params.put("cityId", AppContext.getInstance().getCityId());
        }

        VolleyUtils.connect(Request.Method.POST, Const.HOST
                + "/appv2.do?agentShopList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (JsonUtils.isValid(response)) {
                        JSONArray arr = new JSONArray(response);
                        List<Shop> list = JsonUtils.jsonToBean(arr, Shop.class);
                        if (list != null){
                            // Example: a reply with 5 shops for page 3 appends them, and since 5 <
                            // 12 pull-to-load stays off until the next refresh.
                            shopList.addAll(list);
                            shopItemAdapter.notifyDataSetChanged();

                            //没有分页或全部分页都显示之后
                            if (list.size() < PAGE_ITEM_COUNT)
                                multiXListView.setPullLoadEnable(false);
                        }
                    }
                    // Both stop calls run on every reply, including an invalid one, so whichever
                    // spinner started the request is ended.
                    multiXListView.stopRefresh();
                    multiXListView.stopLoadMore();
                } catch (JSONException e) {
                    // On a parse error the loaded shops are kept; curPageNo has already advanced,
                    // so the next pull requests the following page.
                    LogUtils.printStack(e);
                    multiXListView.stopRefresh();
                    multiXListView.stopLoadMore();
                }
            }
        });
    }

    // 打开商铺详细内容界面
    private void openShopDetail(Shop shop) {
        // The description, id, name and main image path are passed as extras for the detail
        // screen.
        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
        intent.putExtra("shopDesc",shop.getDescription());// 商铺描述
        intent.putExtra("shopId", shop.getId());// 商铺id
        intent.putExtra("shopName",shop.getName());// 商铺名称
        intent.putExtra("shopImage", shop.getShopImage());// 商铺主图imgUrl
        startActivity(intent);
    }

    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shopList.size();
        }

        @Override
        public Object getItem(int position) {
            return shopList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the item click listener depends on this.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; otherwise its ViewHolder
            // is read back from the tag.
            if (contentView == null) {
                contentView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_shop_list3, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.mainImage = (ImageView) contentView.findViewById(R.id.mainImage);
                viewHolder.shopName = (TextView) contentView.findViewById(R.id.shopName);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }

            String mainImagePath = ((Shop)getItem(position)).getShopImage();
            if (mainImagePath == null || mainImagePath.trim().equals("null"))
                mainImagePath = "drawable://" + R.drawable.ic_shop_default;
            imageUtils.load(mainImagePath, viewHolder.mainImage);

            //显示商家名称
            String shopName = ((Shop)getItem(position)).getName();
            // The name is set only when it is not null.
            if(shopName != null)
                viewHolder.shopName.setText(shopName);

            return contentView;
        }

        private class ViewHolder {
            public ImageView mainImage;
            public TextView shopName;
        }
    }
}
