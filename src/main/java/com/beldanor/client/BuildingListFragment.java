/*
 * Shows a paged list of buildings fetched from the server, with three sort buttons, a search
 * dialog and the device location as query inputs. When the first location fix arrives, the code
 * clicks the place-order button. That click resets the filters, sets the sort column and calls
 * onRefresh, which clears the list and calls onLoadMore for page 1. onLoadMore posts the current
 * page with the non-null filter fields, and its response handler appends the parsed rows to
 * buildingList, which ItemAdapter renders. The public filter fields are read on each request, and
 * isResetSearchText decides whether the next sort click keeps them.
 */
package com.beldanor.client;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.BuildingDetailActivity;
import com.beldanor.appv2.model.BuildingInfo;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.IHMapUtils;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.IHButton;
import com.beldanor.appv2.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class BuildingListFragment extends Fragment implements XListView.IXListViewListener {
	private View BuildingListView;
	private XListView listView;
	private ItemAdapter itemAdapter;
	private List<BuildingInfo> buildingList;
	private ImageUtils imageUtils;
	/**
	 * Last page requested; onLoadMore increments it before use, so after a reset to 0 the next
	 * request is page 1.
	 */
	private int curPageNo;
	private SearchDlgFragment searchDlg;
	/**
	 * Button and underline IDs collected by bindFloatBtnClick, so each click can restore every
	 * button and line to its idle look before marking the chosen one.
	 */
	private Set<Integer> btnSet;
	private Set<Integer> lineSet;
	private View line1;
	private View line2;
	private View line3;
	private View line4;
	
	/**
	 * Filter values; a null value is left out of the request entirely.
	 */
	public String definingTagIds;
	public String districtId;
	public String priceId;
	public String searchText;
	public boolean isResetSearchText = true;
	/**
	 * Starts as the place-order button, so the first price click is treated as a switch and sets
	 * ascending order.
	 */
	private int lastBtnCode = R.id.btnPlaceOrder;
	private String sortOrder = "desc";
	private String sortColumn;
	
	/**
	 * Null until the first location fix; coordinates are sent only when both are set.
	 */
	private Double lat;
	private Double lng;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curPageNo = 0;
		buildingList = new ArrayList<BuildingInfo>();		
		imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST);
		itemAdapter = new ItemAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		BuildingListView = inflater.inflate(R.layout.fragment_building_list, container, false);
		// Reuses a search dialog already registered under the tag, so a re-created view does not
		// pair with a second instance.
		Fragment fg = getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_SEARCH_DLG);
		if(fg != null){
			searchDlg = (SearchDlgFragment) fg;
		}else{
			searchDlg = new SearchDlgFragment();
		}
		
    	listView = (XListView) BuildingListView.findViewById(R.id.list_view);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setRefreshTime(StrUtils.getTime());
    	
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses id, not position: getItemId returns the adapter position, so id indexes
				// buildingList even if the list view counts header rows in position.
				String buildingId = buildingList.get((int)id).getId().toString();
				Intent intent = new Intent(getActivity(), BuildingDetailActivity.class);
				intent.putExtra("buildingId", buildingId);
				startActivity(intent);				
			}			
		});
		// Each button is paired with the underline drawn beneath it; the click handler highlights
		// that line.
		bindFloatBtnClick(R.id.btnPlaceOrder, R.id.line1);
		bindFloatBtnClick(R.id.btnPriceOrder, R.id.line2);
		bindFloatBtnClick(R.id.btnHotOrder, R.id.line3);
		bindFloatBtnClick(R.id.btnSearch, R.id.line4);
		
		//开启定位
		IHMapUtils.getInstance().locate(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Locating stops at the first fix received.
				IHMapUtils.getInstance().stopLocate();
				lat = location.getLatitude();
				lng = location.getLongitude();
				
				// The shown code starts no list load before this, so the first page waits for a
				// location fix and goes out with coordinates.
				BuildingListView.findViewById(R.id.btnPlaceOrder).performClick();
			}
		});
		
		return BuildingListView;
	}
	/**
	 * 点击相应按钮响应的处理
	 * @param btnCode 按钮ID
	 * @param lineCode 线ID
	 */
	private void bindFloatBtnClick(final int btnCode, final int lineCode) {
		// Sets are created lazily, and repeated binds of the same ID leave a single entry.
		if(btnSet == null) {
			btnSet = new HashSet<Integer>();
		}
		if(!btnSet.contains(btnCode)) {
			btnSet.add(btnCode);
		}
		if(lineSet == null) {
			lineSet = new HashSet<Integer>();
		}
		if(!lineSet.contains(lineCode)) {
			lineSet.add(lineCode);
		}
		
		BuildingListView.findViewById(btnCode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				for(int i : btnSet) {
					// The search button is skipped, so its text color never changes.
					if(i != R.id.btnSearch) {
						Button btn = (Button)BuildingListView.findViewById(i);
						
						btn.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
					}					
				}
				for(int i : lineSet) {
					View line = BuildingListView.findViewById(i);
					line.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.color.bg_gray));		
				}
				// All lines were just reset to gray, so only this button's line stays highlighted.
				BuildingListView.findViewById(lineCode).setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.color.colorPrimary2));
				if(btnCode == R.id.btnSearch) {
					
				}
				
				if(btnCode != R.id.btnSearch) {					
					IHButton btn = (IHButton)BuildingListView.findViewById(btnCode);					
					btn.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary2));
				}
				
				if(btnCode == R.id.btnSearch) {
					Fragment fg = getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_SEARCH_DLG);
					// The dialog is shown only if none is attached under the tag, so a quick
					// double tap cannot add a second one. The show is carried out at once, so the
					// next tap finds the tag.
					if(fg == null) {
						searchDlg.show(getFragmentManager(), Const.FRAGMENT_TAG_SEARCH_DLG);
						getFragmentManager().executePendingTransactions();
					}else {
						LogUtils.d("", "exist");
					}					
				}else {
					// Any sort button clears every filter first. The filters survive once when
					// isResetSearchText is false, and then the flag goes back to true.
					resetSearch();
					// Sort codes are sent to the server as the sortColumn parameter: place "0",
					// price "1", hot "2".
					if(btnCode == R.id.btnPlaceOrder) {
						
						sortColumn = "0";
					}else if(btnCode == R.id.btnPriceOrder) {
						
						sortColumn = "1";
						// A repeated price click flips the order; clicking from another button
						// sets it to ascending. Place, price, price, price gives asc, desc, asc.
						if(lastBtnCode == btnCode) {
							if(sortOrder.equals("desc")) {
								sortOrder = "asc";
							}else {
								sortOrder = "desc";
							}
						}else {
							sortOrder = "asc";
						}
					}else if(btnCode == R.id.btnHotOrder) {
						
						sortColumn = "2";
					}
					// Recorded after the toggle check so the next click can compare against this
					// button.
					lastBtnCode = btnCode;
					onRefresh();
				}
			}
		});		
	}
	/**
	 * 下拉刷新：从第一页获取数据
	 */
	@Override
	public void onRefresh() {
		// Clears the data and installs a fresh adapter before resetting the page, so onLoadMore's
		// rows start a new list instead of appending to the old one.
		buildingList.clear();
		itemAdapter = new ItemAdapter();
    	listView.setAdapter(itemAdapter);
    	curPageNo = 0;
    	onLoadMore();
    	// The refresh time is set right after the request is queued, not when the response
    	// arrives.
    	listView.setRefreshTime(StrUtils.getTime());
	}
	
	/**
	 * 上拉加拉，获取后续页面的数据
	 */
	@Override
	public void onLoadMore() {				
		
		
		Map<String, String> params = new HashMap<String, String>();
		// With 20 rows per page, page 3 asks for items 41 to 60.
		curPageNo++;		
		params.put("page", Integer.toString(curPageNo));
		
		params.put("rows", "20");
		
		if(sortColumn != null) {
			params.put("sortColumn", sortColumn);	
			Log.e("--sortColumn--", sortColumn);
			// The sort order matters only for the price column, so it is sent only then.
			if(sortColumn.equals("1")) {
				params.put("sortOrder", sortOrder);	
			}			
		}
		
		if(definingTagIds != null) {
			params.put("definingTagIds", definingTagIds);	
			Log.e("--definingTagIds--", definingTagIds);
		}
		
		if(districtId != null) {
			params.put("districtId", districtId);	
			Log.e("--districtId--", districtId);
		}
		
		if(priceId != null ) {
			params.put("priceId", priceId);	
			Log.e("--priceId--", priceId);
		}
		
		if(searchText != null) {
			params.put("buildingName", searchText);	
			Log.e("--searchText--", searchText);
		}
		
		if(lat != null && lng != null) {
			params.put("latitude", lat.toString());	
			params.put("longitude", lng.toString());	
			Log.e("---latitude,longitude--", lat.toString() + lng.toString());
		}	
		
		
		// The city comes from the app-wide context and is sent only when set.
		if (null != AppContext.getInstance().getCityId()) {
			params.put("cityId", AppContext.getInstance().getCityId());
		}
		
		
		
		
		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?buildingList", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					JSONArray arr = new JSONArray(response);
					
					// Parsed rows are appended in server order after any earlier pages.
					List<BuildingInfo> list = JsonUtils.jsonToBean(arr, BuildingInfo.class);

					for(int i = 0; i < list.size(); i++) {
						BuildingInfo bio = list.get(i);
						LogUtils.d("LOG_DEF_TAG", "Bio(" + i + "):" + bio.getName() + ",ID:" + bio.getId() + ",smallPic:" + bio.getSmallMainPicture());
						buildingList.add(bio);
					}
					itemAdapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.stopLoadMore();
				
				} catch (JSONException e) {
					LogUtils.printStack(e);
					// Parse failures still stop both list indicators, so the header and footer do
					// not keep spinning.
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
		});
	}
	/**
	 * 重置搜索值为初始值
	 */
	private void resetSearch() {
		// The sort column is always cleared; the caller sets it again right after.
		sortColumn = null;
		if(isResetSearchText) {
			definingTagIds = null;
			districtId = null;
			priceId = null;
			searchText = null;
		}else {
			// A false flag keeps the filters for a single reset and then returns to true, so the
			// following sort click clears them.
			isResetSearchText = true;
		}		
		// The next search tap shows this new dialog instance.
		searchDlg = new SearchDlgFragment();
	}
	
	/**
	 * 适配器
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
			// The position doubles as the ID that onItemClick uses to index buildingList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			ViewHolder holder;
			// A new row is inflated only when none is recycled; its views are looked up once and
			// cached in the tag.
			if(convertView == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.item_building_list, parent, false);
				
				holder = new ViewHolder();
				holder.text = (TextView)view.findViewById(R.id.textView);
				holder.image = (ImageView)view.findViewById(R.id.imageView);
				
				holder.distantce = (TextView)view.findViewById(R.id.txtDistance);
				holder.rowParent = (LinearLayout)view.findViewById(R.id.rowParent);
				holder.unitPrice = (TextView)view.findViewById(R.id.txtUnitPrice);
				holder.count = (TextView)view.findViewById(R.id.txtCount);
				holder.dealTrend = (ImageView)view.findViewById(R.id.dealTrend);
				
				
				
				view.setTag(holder);
				
			}else {
				holder = (ViewHolder) view.getTag();
			}
			
			BuildingInfo building = buildingList.get(position);
			holder.text.setText(building.getName());
			String picPath = building.getSmallMainPicture();
			// A missing picture or the literal text "null" falls back to the bundled default
			// image.
			if(picPath == null || picPath.trim().equals("null")) {
				picPath = "drawable://" + R.drawable.ic_building_default;
			}
			imageUtils.load(picPath, holder.image);
			
			holder.distantce.setText(building.getDistanceWithUnit());
			
			Long unitPrice = building.getAveragePrice();
			if(unitPrice != null) {
				holder.unitPrice.setText(unitPrice.toString() + "元/㎡");
			}else {
				holder.unitPrice.setText("暂无均价");
			}
			
			
			if(building.getBuildingDeals() != null) {
				holder.count.setText("成交量(" + building.getBuildingDeals() + ")");
			}else {
				// Every field is set on each bind, including empty text and a null image, so a
				// recycled row never keeps another building's values.
				holder.count.setText("");
			}
			
			if(building.getDealTrend() != null) {
				// Only "UP" shows the rising icon; any other non-null value shows the falling one.
				if(building.getDealTrend().equals("UP")) {
					holder.dealTrend.setImageResource(R.drawable.ic_price_up);
				}else {
					holder.dealTrend.setImageResource(R.drawable.ic_price_down);
				}				
			}else {
				holder.dealTrend.setImageDrawable(null);
			}
			
			
			//标签
			holder.rowParent.removeAllViews();
			//设置标签
			int tagCount = 0;
			for (String tag : building.getAppTags()) {
				// The counter rises before the check, so at most MAX_BLIST_TAG_COUNT tags are
				// added; with a limit of 3 and five tags, the fourth pass breaks.
				tagCount++;
				if(tagCount > Const.MAX_BLIST_TAG_COUNT) {
					break;
				}
				View buildingTagView = getActivity().getLayoutInflater().inflate(R.layout.item_building_tag, parent, false);
				TextView buildingTagItem = (TextView)buildingTagView.findViewById(R.id.buildingTag);
				buildingTagItem.setText(tag);
				holder.rowParent.addView(buildingTagView);
			}
			return view;
		}
		/**
		 * Cached child views of one row, stored in the row's tag.
		 */
		private class ViewHolder {
			public TextView text;
			public ImageView image;
			public TextView count;			
			public TextView distantce;
			public TextView unitPrice;
			public LinearLayout rowParent;
			
			public ImageView dealTrend;
		}
	}

}
