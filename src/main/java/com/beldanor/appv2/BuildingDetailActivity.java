/*
 * Shows the detail screen for one building, named by the "buildingId" intent extra, and fills it
 * from several independent POST requests that onCreate sends through VolleyUtils. The
 * building-detail response fills the title, tags, main picture, description, basic-info rows,
 * surround-map buttons and diary rows, and it triggers initToolbar's favorite check. A separate
 * chain runs queryBuildingStat, queryOfferPrice, loadOfferPrice, queryDealPrice, loadDealPrice and
 * queryBuildingBigData in that fixed order. Each step leaves fields for the next, and the chain
 * ends by building the big-data tab fragment. House listings are paged in as the scroll view
 * reaches its bottom, with curPageNo shared between the scroll listener and refreshHouseList.
 */
package com.beldanor.appv2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldanor.appv2.model.BuildingBigDataBO;
import com.beldanor.appv2.model.BuildingInfo;
import com.beldanor.appv2.model.BuildingStatisticBO;
import com.beldanor.appv2.model.DealOfferData;
import com.beldanor.appv2.model.DealOfferRanking;
import com.beldanor.appv2.model.DealOfferStat2;
import com.beldanor.appv2.model.Diary;
import com.beldanor.appv2.model.HouseData;
import com.beldanor.appv2.model.HouseDealRecord;
import com.beldanor.appv2.model.HouseInfo;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.view.RadarView;
import com.beldanor.appv2.widget.hellocharts.model.Axis;
import com.beldanor.appv2.widget.hellocharts.model.AxisValue;
import com.beldanor.appv2.widget.hellocharts.model.Column;
import com.beldanor.appv2.widget.hellocharts.model.ColumnChartData;
import com.beldanor.appv2.widget.hellocharts.model.ComboLineColumnChartData;
import com.beldanor.appv2.widget.hellocharts.model.Line;
import com.beldanor.appv2.widget.hellocharts.model.LineChartData;
import com.beldanor.appv2.widget.hellocharts.model.PointValue;
import com.beldanor.appv2.widget.hellocharts.model.SubcolumnValue;
import com.beldanor.appv2.widget.hellocharts.view.ColumnChartView;
import com.beldanor.appv2.widget.hellocharts.view.ComboLineColumnChartView;
import com.beldanor.appv2.widget.hellocharts.view.LineChartView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BuildingDetailActivity extends AppCompatActivity {
	/**
	 * Parsed building detail. It is null until the detail response arrives, so the diary button
	 * checks it first, and the basic-info tab passes it on in whatever state it has at that
	 * moment.
	 */
	private BuildingInfo buildingInfo;
	private String buildingId;
	private String buildingName;
	private String buildDescription;
	/**
	 * Id of the tab the user last selected, written by the tab-change listener just before it
	 * rebuilds that tab.
	 */
	private String currentTabId;
	private ImageUtils imageUtils;
	/**
	 * Filled from the detail response. The living-area click opens the living-area screen only
	 * when this is non-null.
	 */
	private Long livingAreaId;
	/**
	 * Full deal-record list from loadDealRecord, drawn in full when the "more" toggle is expanded.
	 */
	private List<HouseDealRecord> dealList;
	/**
	 * 1-based page number sent as "page" with the house-list request. It is raised when the scroll
	 * view reaches the bottom and lowered again when that page comes back empty or cannot be
	 * parsed.
	 */
	private int curPageNo = 1;
	private TabHost tabHost;
	private String surroundMapType;
	private int curSurroundBtnCode = 0;
	/**
	 * Title views of the tab indicators, collected in the order the tabs were added. Index 0 is
	 * the big-data tab and index 1 the basic-info tab, which changeBuildingTab relies on.
	 */
	private List<TextView> textViews = new ArrayList<>();

	//走势图
	private Axis lineAxisPriceX;
	/**
	 * Axes and line list of the price trend chart. loadOfferPrice builds them fresh and adds the
	 * offer line, then loadDealPrice adds the deal line and hands everything to the chart, so the
	 * two must run in that order.
	 */
	private Axis lineAxisPriceY;
	private List<Line> lines = new ArrayList<>();
	/**
	 * X-axis labels for the price chart, one per offer-price month at positions 0, 1, 2…; the deal
	 * line is drawn against the same positions.
	 */
	private List<AxisValue> xPriceValue;

	/**
	 * Monthly averages from the offer and deal price queries. Both are passed to the big-data
	 * fragment and stay null if their responses never parse.
	 */
	private List<DealOfferData> dealData;
	private List<DealOfferData> offerData;
	/**
	 * Building statistics for the big-data fragment. changeBuildingTab replaces null with an empty
	 * instance before passing it on.
	 */
	private BuildingBigDataBO buildingBigDataBO;
	private DealOfferStat2 dealOfferStat2;
	/**
	 * At most the first two entries of dealList, drawn while the record list is collapsed.
	 */
	private List<HouseDealRecord> shortDealList;

	private LinearLayout hotBuildingLayout;
	private List<DealOfferRanking> hotBuildingsList = new ArrayList<>();

	/**
	 * Price trend chart, looked up in loadOfferPrice and given its data in loadDealPrice.
	 */
	private LineChartView dealOfferChart;
	private ComboLineColumnChartView chart;
	private ComboLineColumnChartData data;
	/**
	 * Whether the current member has favorited this building. The favorite check sets it, and each
	 * successful add or remove flips it; it decides which endpoint the next click calls and which
	 * heart icon is shown.
	 */
	private boolean memberFavStatus;
	/**
	 * Underline bars under the two tabs. changeBuildingTab clears both and colors only the one for
	 * the selected tab.
	 */
	private View lineView1;
	private View lineView2;
	/**
	 * "More records" toggle. It is visible only when more than two deal records exist.
	 */
	private TextView textMoreRecord;
	private List<BuildingStatisticBO> list;

	/**
	 * Binds the views and listeners, then fires the independent requests. Their responses can come
	 * back in any order, so each callback touches only its own views plus the shared fields
	 * described on them.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_building_detail);

		memberFavStatus = false;
		// One loader shared by the main picture, the diary avatars and the house thumbnails.
		imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_ALWAYS);

		Intent intent = getIntent();
		buildingId = intent.getStringExtra("buildingId");
		Log.e("---buildingId--", String.valueOf(buildingId));

		// Without an id nothing else is bound or requested, so the screen shows only the inflated
		// layout.
		if (buildingId == null || buildingId.trim().equals("")) {
			return;
		}

		// 楼盘大图
		final ImageView img = (ImageView) findViewById(R.id.buildingMainImg);
		// The name is read at click time, so a click before the detail response sends a null
		// building name.
		img.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(BuildingDetailActivity.this, BuildingImageListActivity.class);
				intent.putExtra("buildingId", buildingId);
				intent.putExtra("buildingName", buildingName);
				startActivity(intent);
			}
		});

		// 点击跳转到该楼盘生活圈
		findViewById(R.id.textLivingArea).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(BuildingDetailActivity.this, LivingAreaDetailActivity.class);
				// livingAreaId is null before the detail response and for buildings without a
				// living area; in that case only a toast is shown.
				if (livingAreaId != null) {
					intent.putExtra("livingAreaId", "" + String.valueOf(livingAreaId));
					startActivity(intent);
				} else {
					Toast.makeText(BuildingDetailActivity.this, "该楼盘暂无生活圈!", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// These parameters are used only by the building-detail request below.
		Map<String, String> params = new HashMap<String, String>();
		params.put("buildingId", buildingId);

		// 浮动客服
		findViewById(R.id.btnFloatCustomService).setOnClickListener(new View.OnClickListener() {
			// Opens chat for this building. The name is read when the button is clicked, so it is
			// null until the detail response has set it.
			@Override public void onClick(View v) {
				Intent intent = new Intent(BuildingDetailActivity.this, ChatActivity.class);
				intent.putExtra("buildingId", buildingId);
				intent.putExtra("buildingName", buildingName);
				startActivity(intent);
			}
		});

		// Building-detail request. Its response parses a BuildingInfo and drives the title, tags,
		// picture, description, basic-info rows, map buttons and diaries.
		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?buildingDetail", params, new Response.Listener<String>() {
			@Override public void onResponse(String response) {
				buildingInfo = JsonUtils.jsonToBean(response, BuildingInfo.class);

				buildingName = buildingInfo.getName();
				livingAreaId = buildingInfo.getLivingAreaId();

				// initToolbar is called only here, once the id and name are known, because its
				// favorite check and favorite button need the building id.
				initToolbar(buildingInfo.getId().toString(), buildingName);

				// 楼盘标签
				LinearLayout rowParent = (LinearLayout) findViewById(R.id.rowParent);
				// One inflated tag view per entry of getAppTags, appended to rowParent in list
				// order.
				for (String tag : buildingInfo.getAppTags()) {
					View buildingTagView = getLayoutInflater().inflate(R.layout.item_building_tag, null);

					TextView buildingTagItem = (TextView) buildingTagView.findViewById(R.id.buildingTag);
					buildingTagItem.setText(tag);

					rowParent.addView(buildingTagView);
				}

				// 大图
				String path = buildingInfo.getSmallMainPicture();
				// The picture loads only when the path is non-null, is not the literal text
				// "null", and is non-empty.
				if (path != null && !path.equals("null") && path.length() > 0) {
					imageUtils.load(buildingInfo.getSmallMainPicture(), img);
				}

				// 描述
				buildDescription = buildingInfo.getShortDescription();
				// Null, blank or placeholder descriptions are replaced with a fixed message. The
				// resulting text is also passed to house detail screens when a listing row is
				// clicked.
				if (buildDescription == null || "".equals(buildDescription.trim()) || "暂无数据".equals(buildDescription.trim())) {
					buildDescription = "这个楼盘还没人来描述噢！";
				}
				((TextView) findViewById(R.id.txtDesc)).setText(buildDescription);

				// 基本信息
				String decor = StrUtils.strOrNull(buildingInfo.getDecorationStandard());
				// Rows whose value equals the placeholder text are left out.
				if (!decor.equals("暂无数据")) {
					addBasicInfoRow("装修状况", decor);
				}
				String floorArea = StrUtils.strOrNull(buildingInfo.getFloorAreaRatio());
				if (!floorArea.equals("暂无数据")) {
					addBasicInfoRow("容积率", floorArea);
				}
				String landscaping = StrUtils.strOrNull(buildingInfo.getLandscapingRatio());
				if (!landscaping.equals("暂无数据")) {
					addBasicInfoRow("绿化率", landscaping);
				}
				String parking = StrUtils.strOrNull(buildingInfo.getParkingCount());
				if (!parking.equals("暂无数据")) {
					addBasicInfoRow("车位数", parking);
				}
				String dev = StrUtils.strOrNull(buildingInfo.getDeveloper());
				if (!dev.equals("暂无数据")) {
					addBasicInfoRow("开发商", dev);
				}
				String areaName = StrUtils.strOrNull(buildingInfo.getAreaName());
				if (!areaName.equals("暂无数据")) {
					addBasicInfoRow("所属片区", areaName);
				}

				// 查看周边地图
				bindSurroundMapBtnClick(R.id.imagePlanning, buildingInfo);
				bindSurroundMapBtnClick(R.id.imageDegree, buildingInfo);
				bindSurroundMapBtnClick(R.id.imageSubway, buildingInfo);
				bindSurroundMapBtnClick(R.id.imageSight, buildingInfo);
				bindSurroundMapBtnClick(R.id.imageShopping, buildingInfo);
				bindSurroundMapBtnClick(R.id.imageHospital, buildingInfo);

				// 楼盘日记
				List<Diary> diaryList = buildingInfo.getDiaryList();
				LinearLayout parent = (LinearLayout) findViewById(R.id.diaryRowParent);
				// A null or empty diary list shows the no-diary text instead of any rows.
				if (diaryList != null && diaryList.size() > 0) {
					for (Diary diary : diaryList) {
						View row = getLayoutInflater().inflate(R.layout.item_diary_list2, null);
						// Captured per row so that each row's click opens its own diary.
						final String diaryId = diary.getId().toString();
						TextView textView = (TextView) row.findViewById(R.id.textView);
						// The title is trimmed, and null or the literal "null" becomes an empty
						// string.
						String diaryTitle = diary.getTitle() == null ? null : diary.getTitle().trim();
						if (diaryTitle == null || diaryTitle.equals("null")) {
							diaryTitle = "";
						}
						textView.setText(diaryTitle);

						// judge if avator is null and add default one
						String defPicPath = "drawable://" + R.drawable.ic_avator_diary_default2;
						ImageView imgAuthorAvator = (ImageView) row.findViewById(R.id.imgAuthorAvator);
						String avatorPath;
						if (diary.getMember() != null) {
							avatorPath = diary.getMember().getAvator();
							if (avatorPath == null || avatorPath.trim().equals("")) {
								avatorPath = defPicPath;
							}
						} else {
							avatorPath = defPicPath;
						}

						imageUtils.load(avatorPath, imgAuthorAvator);

						TextView txtAuthorName = (TextView) row.findViewById(R.id.txtAuthorName);
						if (diary.getMember() != null) {
							String str = diary.getMember().getNickName();
							// The nickname goes through StrUtils.toSubLen with 10 before it is
							// displayed.
							str = StrUtils.toSubLen(str, 10);
							txtAuthorName.setText(str);
						} else {
							txtAuthorName.setText("暂无用户名称");
						}

						TextView textDiaryDate = (TextView) row.findViewById(R.id.textDiaryDate);
						textDiaryDate.setText(diary.getDiaryDate());

						TextView textContent = (TextView) row.findViewById(R.id.textContent);
						String content = diary.getContent();
						// The content is trimmed only for the "null" check; the untrimmed text is
						// what gets displayed.
						if (content == null || content.trim().equals("null")) {
							content = "";
						}
						textContent.setText(content);

						row.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View view) {
								Intent intent = new Intent(BuildingDetailActivity.this, DiaryDetailActivity.class);
								intent.putExtra("diaryId", diaryId);
								startActivity(intent);
							}
						});

						parent.addView(row);
					}
				} else {
					TextView textView = (TextView) findViewById(R.id.textNoDiary);
					textView.setVisibility(View.VISIBLE);
				}

			}
		});

		// Loads page 1 of the listings now; later pages come from the scroll listener below.
		refreshHouseList();


		//Tab下划线
		lineView1 = findViewById(R.id.lineView1);
		lineView2 = findViewById(R.id.lineView2);
		//Tab切换
		tabHost = (TabHost) findViewById(R.id.tabBuildingHost);
		// setup() has to run before addTab when the TabHost is found by id instead of being hosted
		// by a TabActivity.
		tabHost.setup();
		tabHost.addTab(tabHost
				.newTabSpec("tabBuildingBigData")
				.setIndicator("楼盘大数据")
				.setContent(R.id.tabBuildingBigData));
		tabHost.addTab(tabHost
				.newTabSpec("tabBasicInfo")
				.setIndicator("基本信息").setContent(R.id.tabBasicInfo));
		// Each tab change recolors the indicators and builds a new fragment for the selected tab.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				currentTabId = tabId;
				changeBuildingTab(currentTabId);
			}
		});
		TabWidget tabWidget = tabHost.getTabWidget();
		// Titles are gathered in tab order so that textViews indices match the tabs. Each title
		// gets the app typeface, 16dp text and the neutral title color.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			TextView tv = (TextView) tabWidget.getChildAt(i)
					.findViewById(android.R.id.title);
			textViews.add(tv);
			tabWidget.setDividerDrawable(getResources().getDrawable(
					R.color.transparent));
			tv.setTypeface(AppContext.getInstance().getDefaultTypeface());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tv.setTextColor(getResources().getColor(R.color.common_title_color));
		}
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// Every indicator gets the same background drawable, after the title styling above.
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_indicatetor_ihome);
		}

		//设置NestScrollView监听,滚动到底部时加载下一页房源
		final NestedScrollView view = (NestedScrollView) findViewById(R.id.nestedScrollView);
		((NestedScrollView) findViewById(R.id.nestedScrollView))
				.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Fires only when scrollY equals the scroll range minus the visible extent, i.e.
				// exactly at the bottom. For example, 3000 px of content in a 1200 px view
				// triggers at scrollY 1800 and requests the next page.
				if (scrollY == v.computeVerticalScrollRange() - v.computeVerticalScrollExtent()) {
					curPageNo++;
					refreshHouseList();
				}
			}
		});

		// Container that loadHotBuildings appends ranking rows to.
		hotBuildingLayout = (LinearLayout) findViewById(R.id.hotBuildingLayout);

		//按总价区间统计挂牌房源
		queryPriceQty();

		//按户型统计挂牌房源
		queryRoomsQty();


		//楼盘日记
		View btnDiaryView =  findViewById(R.id.btnDiary);
		// Sends the building's id, name, latitude and longitude to the diary list.
		btnDiaryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The building's diaries open once its detail has arrived.
				if (buildingInfo == null) {
					return;
				}
				Intent intent = new Intent(BuildingDetailActivity.this, DiaryListActivity.class);
				intent.putExtra("buildingId", buildingInfo.getId().toString());
				intent.putExtra("subTitle", buildingInfo.getName());
				intent.putExtra("buildingLat", buildingInfo.getLantitude());
				intent.putExtra("buildingLng", buildingInfo.getLongitude());
				startActivity(intent);
			}
		});

		//还款计算器
		View calView = findViewById(R.id.btnPlan);
		calView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuildingDetailActivity.this, CalculatorActivity.class);
				startActivity(intent);
			}
		});

		// The radar chart and the deal-record requests also run independently.
		onLoadHouseChart();
		loadDealRecord();

		//查看更多最新成交
		textMoreRecord = (TextView) findViewById(R.id.textMoreRecord);
		// The toggle reads dealList and shortDealList, which loadDealRecord fills; it is only
		// shown once that response reports more than two records.
		textMoreRecord.setOnClickListener(new View.OnClickListener() {
			// tag 0 means the short list (shortDealList) is shown, and 1 means the full list (dealList)
			// is shown.
			private int tag = 0;

			@Override
			public void onClick(View view) {
				if (tag == 0) {
					tag = 1;
					textMoreRecord.setText("收起");
					loadRecordRow(dealList);
				} else if (tag == 1) {
					tag = 0;
					textMoreRecord.setText("查看更多");
					loadRecordRow(shortDealList);
				}
			}
		});

		// Starts the chain that ends with the big-data tab being built; see queryBuildingStat.
		queryBuildingStat();

	}

	/**
	 * First step of the big-data chain. It fetches building statistics into buildingBigDataBO,
	 * then calls queryOfferPrice, which continues through queryDealPrice and queryBuildingBigData.
	 * The rest of the chain is started only from this response callback.
	 */
	private void queryBuildingStat() {
		Map<String, String> params = new HashMap<>();
		params.put("buildingId", buildingId);

		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?queryBuildingStat",
				params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!JsonUtils.isValid(response)) {
					buildingBigDataBO = null;
					Log.e("-response-", "response is null");
				}

				// The response is parsed even when the validity check fails, and the next step of
				// the chain always follows.
				buildingBigDataBO = JsonUtils.jsonToBean(response, BuildingBigDataBO.class);
				queryOfferPrice();
			}
		});
	}

	//切换楼盘标签页
	private void changeBuildingTab(String tabId){
		// Resets both underlines and all tab titles to neutral, then highlights the selected tab
		// and replaces its content with a new fragment. It is called both from the tab listener
		// and at the end of the big-data chain.
		lineView1.setBackgroundColor(getResources().getColor(R.color.transparent));
		lineView2.setBackgroundColor(getResources().getColor(R.color.transparent));
		for(int i = 0; i < textViews.size(); i++){
			textViews.get(i).setTextColor(ContextCompat.getColor(AppContext.getInstance(),
					R.color.common_title_color));
		}
		if(tabId.equals("tabBuildingBigData")){
			lineView1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			// The size checks keep the title lookup within the list if fewer indicators were
			// collected than the tab index.
			if(textViews.size() > 0){
				textViews.get(0).setTextColor(ContextCompat.getColor(AppContext.getInstance(),
						R.color.colorPrimary));
			}
			Bundle args = new Bundle();
			// The fragment always receives a non-null statistics object, either empty or parsed.
			if(buildingBigDataBO == null)
				buildingBigDataBO = new BuildingBigDataBO();

			// The lists are cast to Serializable to fit in the Bundle. The cast succeeds only if
			// the list instances JsonUtils returned implement it; a null list passes as null.
			args.putSerializable("dealData", (Serializable) dealData);
			args.putSerializable("offerData", (Serializable) offerData);
			args.putSerializable("buildingBigDataBO", buildingBigDataBO);
			args.putSerializable("dealOfferBigData", dealOfferStat2);

			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			BuildingBigDataFragment frag = new BuildingBigDataFragment();
			frag.setArguments(args);
			// replace() swaps in a new fragment under the same tag, so repeated calls do not stack
			// fragments in the container.
			transaction.replace(R.id.tabBuildingBigData, frag,
					Const.FRAGMENT_TAG_BUILDING_BIG_DATA);
			transaction.commit();
		}
		if(tabId.equals("tabBasicInfo")){
			lineView2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			if(textViews.size() > 1){
				textViews.get(1).setTextColor(ContextCompat.getColor(AppContext.getInstance(),
						R.color.colorPrimary));
			}
			Bundle args = new Bundle();
			// buildingInfo is passed as it is now, which is null if the detail response has not
			// arrived yet.
			args.putSerializable("basicInfo", buildingInfo);

			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			BuildingBasicInfoFragment frag = new BuildingBasicInfoFragment();
			frag.setArguments(args);
			transaction.replace(R.id.tabBasicInfo, frag, Const.FRAGMENT_TAG_BUILDING_BASIC_INFO);
			transaction.commit();
		}
	}

	/**
	 * 查询挂牌均价
	 */
	private void queryOfferPrice() {
		// Fetches monthly offer averages into offerData and draws them through loadOfferPrice,
		// which then starts queryDealPrice. An invalid response hides the price layout and shows
		// the no-data text, and parsing is still attempted afterwards.
		Map<String, String> params = new HashMap<>();
		params.put("buildingId", buildingId);
		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryMonthOfferPrice",
				params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("-response-", response);
				if (!JsonUtils.isValid(response)) {
					LinearLayout layout = (LinearLayout) findViewById(R.id.layoutOfferPrice);
					TextView textView = (TextView) findViewById(R.id.textNoOfferPrice);
					layout.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
				}
				// A JSONException ends the chain here, so queryDealPrice and the later steps do
				// not run.
				try {
					JSONArray arr = new JSONArray(response);
					offerData = JsonUtils.jsonToBean(arr, DealOfferData.class);
					loadOfferPrice(offerData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.printStack(error);
			}
		}, 10000);
	}

	/**
	 * Rebuilds the axes and the line list from scratch, so a repeated load does not pile up old
	 * lines. Entry i becomes point (i, offer average), and X label i shows its month; three months
	 * give points at x 0, 1 and 2 with those labels. A null list leaves the line list empty but
	 * still moves on to queryDealPrice.
	 */
	private void loadOfferPrice(List<DealOfferData> dealOfferDataList) {
		dealOfferChart = (LineChartView) findViewById(R.id.offerPriceChart);
		List<PointValue> pointValues = new ArrayList<>();
		lines = new ArrayList<>();
		lineAxisPriceX = new Axis();
		lineAxisPriceX.setTypeface(AppContext.getInstance().getDefaultTypeface());
		lineAxisPriceX.setTextSize(10);
		xPriceValue = new ArrayList<>();
		lineAxisPriceY = new Axis().setHasLines(true);
		// Y-axis labels are limited to 5 characters, with grid lines drawn across the chart.
		lineAxisPriceY.setMaxLabelChars(5);
		lineAxisPriceY.setTextSize(10);

		if (dealOfferDataList != null) {
			int size = dealOfferDataList.size();
			for (int i = 0; i < size; i++) {
				int v = dealOfferDataList.get(i).getOfferAvgPrice();
				pointValues.add(new PointValue(i, v));

				String month = dealOfferDataList.get(i).getMonth();
				AxisValue av = new AxisValue(i);
				av.setLabel(month);
				xPriceValue.add(av);
			}
			lineAxisPriceX.setValues(xPriceValue);

			Line line = new Line(pointValues);
			line.setColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
			line.setCubic(false);//平滑曲线
			line.setHasLabels(false);//是否显示数值
			line.setHasLabelsOnlyForSelected(true);//点击的时候显示数值
			line.setHasLines(true);//是否用线显示
			line.setHasPoints(true);//是否显示圆点
			line.setStrokeWidth(1);
			line.setPointRadius(2);

			lines.add(line);
		}
		// The deal query is started only after the axes and the offer line exist, because
		// loadDealPrice builds on them.
		queryDealPrice();
	}

	/**
	 * 查询成交均价
	 */
	private void queryDealPrice() {
		// Fetches monthly deal averages into dealData. On an invalid response it hides the same
		// price layout as the offer query and shows the same no-data text.
		Map<String, String> params = new HashMap<>();
		params.put("buildingId", buildingId);
		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryMonthDealPrice",
				params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("-response-", response);
				if (!JsonUtils.isValid(response)) {
					LinearLayout layout = (LinearLayout) findViewById(R.id.layoutOfferPrice);
					TextView textView = (TextView) findViewById(R.id.textNoOfferPrice);
					layout.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
				}
				// On a JSONException loadDealPrice never runs, so the chart gets no data and
				// queryBuildingBigData is skipped.
				try {
					JSONArray arr = new JSONArray(response);
					dealData = JsonUtils.jsonToBean(arr, DealOfferData.class);

					loadDealPrice(dealData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.printStack(error);
			}
		}, 10000);
	}

	private void loadDealPrice(List<DealOfferData> dealOfferDataList) {
		// Adds the deal line at the same x positions as the offer line, so deal month i is drawn
		// above offer label i. The two only line up when both responses list the same months in
		// the same order.
		List<PointValue> pointValues = new ArrayList<>();

		if (dealOfferDataList != null) {
			int size = dealOfferDataList.size();
			for (int i = 0; i < size; i++) {
				int v = dealOfferDataList.get(i).getDealAvgPrice();
				pointValues.add(new PointValue(i, v));
			}

			Line line = new Line(pointValues);
			line.setColor(ContextCompat.getColor(AppContext.getInstance(), R.color.living_red));
			line.setCubic(false);//平滑曲线
			line.setHasLabels(false);//是否显示数值
			line.setHasLabelsOnlyForSelected(true);//点击的时候显示数值
			line.setHasLines(true);//是否用线显示
			line.setHasPoints(true);//是否显示圆点
			line.setStrokeWidth(1);
			line.setPointRadius(2);
			lines.add(line);
		}

		// Both lines go into one LineChartData. It uses dealOfferChart and the axes created in
		// loadOfferPrice, which is why that method must have run first.
		LineChartData lineChartData = new LineChartData(lines);
		lineChartData.setAxisXBottom(lineAxisPriceX);
		lineChartData.setAxisYLeft(lineAxisPriceY);

		dealOfferChart.setLineChartData(lineChartData);
		// Zoom is off and value selection is on, so tapping a point shows its value, matching the
		// lines' labels-only-for-selected setting.
		dealOfferChart.setZoomEnabled(false);
		dealOfferChart.setValueSelectionEnabled(true);

		// Last link of the chain: fetch the price-level statistics.
		queryBuildingBigData();
	}

	//装载楼盘大数据
	private void queryBuildingBigData(){
		// Parses the price-level statistics into dealOfferStat2, then builds the big-data tab with
		// the four values the chain has collected: offerData, dealData, buildingBigDataBO and
		// dealOfferStat2.
		Map<String, String> params = new HashMap<>();
		params.put("buildingId", buildingId);

		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryBuildingPriceLevel",
				params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("-response-", response);
				if (!JsonUtils.isValid(response)) {

				}
				Log.e("-response-", response);
				dealOfferStat2 = JsonUtils.jsonToBean(response, DealOfferStat2.class);
				changeBuildingTab("tabBuildingBigData");
			}
		});
	}

	/**
	 * Fetches listing counts per total-price range. An invalid response hides the chart layout and
	 * shows the no-data text; otherwise the parsed array goes to loadPriceQty.
	 */
	private void queryPriceQty() {
		Map<String, String> params = new HashMap<>();
		params.put("buildingId", buildingId);
		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryOfferByAmountRange",
				params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("-response-", response);

				if (!JsonUtils.isValid(response)) {
					LinearLayout layout = (LinearLayout) findViewById(R.id.layoutPriceQty);
					TextView textView = (TextView) findViewById(R.id.textNoPriceQty);
					layout.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
				} else {
					try {
						JSONArray arr = new JSONArray(response);
						List<HouseData> houseDataList = JsonUtils.jsonToBean(arr, HouseData.class);

						loadPriceQty(houseDataList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.printStack(error);
			}
		}, 10000);
	}

	/**
	 * Builds one column per price range, with a single subcolumn whose height is the range's total
	 * quantity. X label i is the range's classified text, shown tilted at text size 9 with up to 9
	 * characters so longer range names fit.
	 */
	private void loadPriceQty(List<HouseData> houseDataList) {
		ColumnChartView priceQtyChart = (ColumnChartView) findViewById(R.id.priceQtyChart);
		List<Column> columns = new ArrayList<>();
		Axis columnAxisPriceX = new Axis();
		columnAxisPriceX.setTypeface(AppContext.getInstance().getDefaultTypeface());
		columnAxisPriceX.setTextSize(9);
		columnAxisPriceX.setMaxLabelChars(9);
		columnAxisPriceX.setHasTiltedLabels(true);
		List<AxisValue> xPriceValue = new ArrayList<>();
		Axis columnAxisPriceY = new Axis().setHasLines(true);
		columnAxisPriceY.setMaxLabelChars(5);
		columnAxisPriceY.setTextSize(10);
		int size = 0;

		if (houseDataList != null) {
			size = houseDataList.size();

			for (int i = 0; i < size; i++) {
				int v = houseDataList.get(i).getTotalQty();

				List<SubcolumnValue> subcolumnvalues = new ArrayList<>();
				SubcolumnValue subcolumnValue = new SubcolumnValue(v,
						ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary), null);
				subcolumnvalues.add(subcolumnValue);

				String classified = houseDataList.get(i).getClassified();
				AxisValue av = new AxisValue(i);
				av.setLabel(classified);
				xPriceValue.add(av);

				Column column = new Column(subcolumnvalues);
				column.setHasLabels(false);//是否显示数值
				column.setHasLabelsOnlyForSelected(true);//点击的时候显示数值
				columns.add(column);
			}
		}
		// The labels are handed to the axis once, after every column has been built.
		columnAxisPriceX.setValues(xPriceValue);

		ColumnChartData columnChartData = new ColumnChartData(columns);
		// The fill ratio grows with the number of columns: 4 ranges give 0.1 × 5 = 0.5, and 9
		// ranges give 1.0.
		float ratio = 0.1f * (size + 1);//每一个区间宽度
		columnChartData.setFillRatio(ratio);
		columnChartData.setAxisXBottom(columnAxisPriceX);
		columnChartData.setAxisYLeft(columnAxisPriceY);

		priceQtyChart.setColumnChartData(columnChartData);
		priceQtyChart.setZoomEnabled(false);
		priceQtyChart.setValueSelectionEnabled(true);
	}

	/**
	 * Fetches listing counts per room layout. An invalid response hides the chart layout and shows
	 * the no-data text; a failed request also shows a toast.
	 */
	private void queryRoomsQty() {
		Map<String, String> params = new HashMap<>();
		params.put("buildingId", buildingId);
		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryOfferByRooms",
				params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("-response-", response);

				if (!JsonUtils.isValid(response)) {
					LinearLayout layout = (LinearLayout) findViewById(R.id.layoutRoomsQty);
					TextView textView = (TextView) findViewById(R.id.textNoRoomsQty);
					layout.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
				} else {
					try {
						JSONArray arr = new JSONArray(response);
						List<HouseData> houseDataList = JsonUtils.jsonToBean(arr, HouseData.class);

						loadRoomsQty(houseDataList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.printStack(error);
				LogUtils.toast("未查询到数据");
			}
		}, 10000);
	}

	/**
	 * Mirrors loadPriceQty for the room-layout chart: one colored column per layout, labeled with
	 * its classified text, with untilted labels at text size 10.
	 */
	private void loadRoomsQty(List<HouseData> houseDataList) {
		ColumnChartView priceQtyChart = (ColumnChartView) findViewById(R.id.roomsQtyChart);
		List<Column> columns = new ArrayList<>();
		Axis columnAxisPriceX = new Axis();
		columnAxisPriceX.setTypeface(AppContext.getInstance().getDefaultTypeface());
		columnAxisPriceX.setTextSize(10);
		List<AxisValue> xPriceValue = new ArrayList<>();
		Axis columnAxisPriceY = new Axis().setHasLines(true);
		columnAxisPriceY.setMaxLabelChars(5);
		columnAxisPriceY.setTextSize(10);
		int size = 0;

		if (houseDataList != null) {
			size = houseDataList.size();

			for (int i = 0; i < size; i++) {
				int v = houseDataList.get(i).getTotalQty();

				List<SubcolumnValue> subcolumnvalues = new ArrayList<>();
				SubcolumnValue subcolumnValue = new SubcolumnValue(v,
						ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary), null);
				subcolumnvalues.add(subcolumnValue);

				String classified = houseDataList.get(i).getClassified();
				AxisValue av = new AxisValue(i);
				av.setLabel(classified);
				xPriceValue.add(av);
				columnAxisPriceX.setValues(xPriceValue);

				Column column = new Column(subcolumnvalues);
				column.setHasLabels(false);//是否显示数值
				column.setHasLabelsOnlyForSelected(true);//点击的时候显示数值
				columns.add(column);
			}
		}
		ColumnChartData columnChartData = new ColumnChartData(columns);
		// Same width rule as the price chart; for example, 3 layouts give 0.1 × 4 = 0.4.
		float ratio = 0.1f * (size + 1);//每一个区间宽度
		columnChartData.setFillRatio(ratio);
		columnChartData.setAxisXBottom(columnAxisPriceX);
		columnChartData.setAxisYLeft(columnAxisPriceY);

		priceQtyChart.setColumnChartData(columnChartData);
		priceQtyChart.setZoomEnabled(false);
		priceQtyChart.setValueSelectionEnabled(true);
	}

	//查询热门楼盘数据
	private void queryHotBuildings() {
		// Fetches the top-deal building ranking into hotBuildingsList and renders it. Invalid or
		// unparsable responses leave the hot-building layout as it was.
		Map<String, String> params = new HashMap<>();
		params.put("buildingId", buildingId);

		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryTopDealBuilding",
				params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("-response-", response);

				if (JsonUtils.isValid(response)) {
					try {
						JSONArray arr = new JSONArray(response);
						hotBuildingsList = JsonUtils.jsonToBean(arr, DealOfferRanking.class);
						loadHotBuildings(hotBuildingsList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.printStack(error);
			}
		}, 10000);
	}

	private void loadHotBuildings(List<DealOfferRanking> hotBuildingsList) {
		// Appends one row per ranking entry without clearing the container, so a second call adds
		// rows after the existing ones. The name and price are set only when non-null, otherwise
		// the row keeps its layout defaults.
		for (int i = 0; i < hotBuildingsList.size(); i++) {
			DealOfferRanking building = hotBuildingsList.get(i);

			// Inflating against the container with attachToRoot false gives the row the
			// container's layout params, while addView below does the attaching.
			RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.item_hot_buildings, hotBuildingLayout, false);

			TextView buildingName = (TextView) row.findViewById(R.id.buildingName);
			TextView averagePrice = (TextView) row.findViewById(R.id.averagePrice);
			// Captured per row so each click opens another instance of this screen for that
			// building, with its id passed as a string.
			final long buildingId = building.getBuildingId();

			if (building.getBuildingName() != null) {
				buildingName.setText(building.getBuildingName());
			}
			if (building.getAveragePrice() != null) {
				averagePrice.setText("" + building.getAveragePrice());
			}

			hotBuildingLayout.addView(row);

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(BuildingDetailActivity.this, BuildingDetailActivity.class);
					intent.putExtra("buildingId", "" + buildingId);
					startActivity(intent);
				}
			});
		}
	}

	private void onLoadHouseChart() {
		// Fetches monthly deal/offer data and hands the parsed list to the radar view. The id is
		// added only when non-null, though onCreate has already returned earlier when it is
		// missing.
		final RadarView radarView = (RadarView) findViewById(R.id.houseRadarView);
		Map<String, String> params = new HashMap<>();
		if (buildingId != null) {
			params.put("buildingId", buildingId);
		}
		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryMonthDealOffer",
				params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!JsonUtils.isValid(response)) {
				}
				try {
					JSONArray array = new JSONArray(response);
					List<DealOfferData> valuesList = JsonUtils.jsonToBean(array, DealOfferData.class);
					radarView.setValues(valuesList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//成交记录
	private void loadDealRecord() {
		// Fetches deal records. An invalid response shows the no-record text and hides the toggle.
		// Otherwise it keeps the full list, copies the first two into shortDealList, shows the
		// toggle only when more than two exist, and draws the short list. Five records give size
		// 2, a visible toggle, and rows for records 0 and 1.
		Map<String, String> params = new HashMap<String, String>();
		params.put("buildingId", buildingId.toString());
		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?houseDealRecordList", params,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					if (!JsonUtils.isValid(response)) {
						findViewById(R.id.dealRecordText).setVisibility(View.VISIBLE);
						textMoreRecord.setVisibility(View.GONE);
					} else {
						JSONArray arr = new JSONArray(response);
						dealList = JsonUtils.jsonToBean(arr, HouseDealRecord.class);
						// A null parse result becomes an empty list so the size checks below work;
						// zero records then hide the toggle and draw no rows.
						if (dealList == null)
							dealList = new ArrayList<>();

						int size = dealList.size() > 2 ? 2 : dealList.size();

						if(dealList.size() > 2) {
							textMoreRecord.setVisibility(View.VISIBLE);
						} else{
							textMoreRecord.setVisibility(View.GONE);
						}

						// shortDealList is the short list and dealList the full one; the toggle set up
						// in onCreate switches between them.
						shortDealList = new ArrayList<>();
						if (dealList != null) {
							for (int i = 0; i < size; i++) {
								HouseDealRecord record = dealList.get(i);
								shortDealList.add(record);
							}
						}
						loadRecordRow(shortDealList);
					}
				} catch (JSONException e) {
					LogUtils.printStack(e);
				}
			}
		});

	}

	private void loadRecordRow(List<HouseDealRecord> list) {
		// Clears the container before adding rows, so switching between the short and full lists
		// replaces the rows instead of appending. Each row shows the trimmed room layout, the
		// total price and the area with their unit suffixes, and the deal date.
		LinearLayout parent = (LinearLayout) findViewById(R.id.dealRecordRowParent);
		parent.removeAllViews();
		for (HouseDealRecord deal : list) {
			View row = getLayoutInflater().inflate(R.layout.item_house_detail_deal_record, null);

			//户型
			TextView txtDealRooms = (TextView) row.findViewById(R.id.txtDealRooms);
			txtDealRooms.setText(deal.getRooms().trim());
			//总价
			TextView txtDealSumPrice = (TextView) row.findViewById(R.id.txtDealSumPrice);
			txtDealSumPrice.setText(deal.getSumPrice().toString() + "万");
			//成交时间
			TextView txtDealDate = (TextView) row.findViewById(R.id.txtDealDate);
			txtDealDate.setText(deal.getDealDate());
			//建筑面积
			TextView txtDealArea = (TextView) row.findViewById(R.id.txtDealArea);
			txtDealArea.setText(deal.getHouseArea().toString() + "平");

			parent.addView(row);
		}
	}

	// 刷新待售房源列表
	public void refreshHouseList() {
		// Requests page curPageNo with 10 rows and appends one row per house to tableOnSale
		// without clearing it, so pages accumulate as the user scrolls. An empty page 1 shows the
		// no-house text. An empty later page rolls the counter back, so page 4 coming back empty
		// sets curPageNo to 3 and the next bottom scroll asks for page 4 again.
		Map<String, String> params = new HashMap<String, String>();
		params.put("buildingId", buildingId);
		params.put("page", "" + curPageNo);
		params.put("rows", "10");

		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?houseList", params,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray arr = new JSONArray(response);

					List<HouseInfo> houseList = JsonUtils.jsonToBean(arr, HouseInfo.class);
					if (houseList == null || houseList.size() <= 0) {
						// 没有更多房源时, 回退已加的页码
						if (curPageNo == 1) {
							TextView textView = (TextView) findViewById(R.id.textNoHouse);
							textView.setVisibility(View.VISIBLE);
						}
						if (curPageNo > 1) {
							curPageNo--;
						}
						return;
					} else {
						LinearLayout tableParent = (LinearLayout) findViewById(R.id.tableOnSale);
						for (int row = 0; row < houseList.size(); row++) {
							final HouseInfo house = houseList.get(row);

							View view = getLayoutInflater().inflate(R.layout.item_house_list,
									null);
							// A new holder is created for each inflated row and is used only while
							// that row is being filled.
							final ViewHolder holder = new ViewHolder();
							holder.imgMain = (ImageView) view.findViewById(R.id.imgMain);
							holder.buildingName = (TextView) view
									.findViewById(R.id.buildingName);
							holder.buildingText = (TextView) view
									.findViewById(R.id.buildingText);
							holder.buildingPrice = (TextView) view
									.findViewById(R.id.buildingPrice);
							holder.title = (TextView) view.findViewById(R.id.title);
							holder.totalPrice = (TextView) view.findViewById(R.id.totalPrice);
							holder.rowParent = (LinearLayout) view
									.findViewById(R.id.rowParent);

							// The thumbnail loads only when the image path is non-null, is not the
							// text "null", and is not blank.
							if (house.getMainImage() != null
									&& !house.getMainImage().equals("null")
									&& house.getMainImage().trim().length() > 0) {
								imageUtils.load(house.getMainImage(), holder.imgMain);
							}

							holder.title.setText(house.getName());
							holder.buildingName.setText(house.getBuildingName());
							holder.buildingText.setText(house.getRoomHalls() + " "
									+ house.getHouseArea() + "平");
							// The total price is shown only when present, as its integer part
							// followed by the unit suffix.
							if (house.getSumPrice() != null) {
								holder.totalPrice.setText(house.getSumPrice().intValue()
										+ "万");
							}
							// The unit price is truncated by intValue, so 15234.8 is shown as
							// 15234.
							int unitPrice = house.getUnitPrice().intValue();
							holder.buildingPrice.setText(unitPrice + "元/平");

							holder.rowParent.removeAllViews();
							if (house.getTags() != null) {
								// The count is raised before the check, so at most
								// Const.MAX_HOUSE_LIST_TAG_COUNT tags are added. With a limit of
								// 3, the fourth tag brings the count to 4 and the loop stops.
								int tagCount = 0;
								for (String tag : house.getTags()) {
									tagCount++;
									if (tagCount > Const.MAX_HOUSE_LIST_TAG_COUNT)
										break;

									View houseTagView = getLayoutInflater().inflate(R.layout.item_building_tag_dark, null, false);
									((TextView) houseTagView.findViewById(R.id.buildingTag)).setText(tag);
									holder.rowParent.addView(houseTagView);
								}
							}

							// The house id is captured for this row's click, which also passes
							// this building's description to the house detail screen.
							final String houseIdFinal = house.getId().toString();
							View houseContent = view.findViewById(R.id.houseContent);
							if (!houseContent.hasOnClickListeners()) {
								houseContent.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(BuildingDetailActivity.this, HouseDetailActivity.class);
										intent.putExtra("houseId", houseIdFinal);
										intent.putExtra("buildDescription", buildDescription);
										startActivity(intent);
									}
								});
							}

							tableParent.addView(view);
						}
					}
				} catch (JSONException e) {
					// 返回内容无法转换为JSONArray时, 回退已加的页码
					if (curPageNo > 1) {
						curPageNo--;
					}
					LogUtils.printStack(e);
				}

			}
		});
	}

	// 查看周边地图
	private void bindSurroundMapBtnClick(int btnCode, final BuildingInfo bi) {
		// Binds one map button to open the surround map with the coordinates and name of the
		// BuildingInfo captured at binding. The switch maps the clicked view's id to a map type
		// code. surroundMapType is a field, so an id outside the six cases would send the value
		// left by the previous click, or null on the first click.
		ImageView btn = (ImageView) findViewById(btnCode);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuildingDetailActivity.this,
						BuildingSurroundMapActivity.class);
				intent.putExtra("lat", bi.getLantitude());
				intent.putExtra("lng", bi.getLongitude());
				intent.putExtra("buildingName", bi.getName());
				switch (v.getId()) {
					case R.id.imagePlanning:
						surroundMapType = "PP_PLANNING";
						break;
					case R.id.imageDegree:
						surroundMapType = "PP_DEGREE";
						break;
					case R.id.imageSubway:
						surroundMapType = "PP_METRO";
						break;
					case R.id.imageSight:
						surroundMapType = "PP_SIGHT";
						break;
					case R.id.imageShopping:
						surroundMapType = "PP_SHOPPING";
						break;
					case R.id.imageHospital:
						surroundMapType = "PP_HOSPITAL";
						break;
				}
				intent.putExtra("surroundMapType", surroundMapType);
				startActivity(intent);
			}
		});
	}

	// 初始化顶部
	private void initToolbar(final String buildingId, String buildingName) {
		// Registers the back button and sets the title. For a logged-in member it also checks the
		// favorite status and sets the heart icon to match.
		CustomizeHelper.registBackBtn(this, null);

		// Title
		((TextView) findViewById(R.id.buildingName)).setText(buildingName);

		if (MemberUtils.getInstance().getCurrentMember() != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
			params.put("buildingId", buildingId);
			VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?favoriteCheck",
					params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The server's success flag is the favorite status: filled heart when true,
					// hollow heart when false.
					Result result = JsonUtils.jsonToBean(response, Result.class);
					memberFavStatus = result.isSuccess();
					ImageView btn = (ImageView) findViewById(R.id.btnFavorite);
					if (memberFavStatus == true) {
						btn.setImageDrawable(ContextCompat.getDrawable(
								AppContext.getInstance(), R.drawable.ic_heart));
					} else {
						btn.setImageDrawable(ContextCompat.getDrawable(
								AppContext.getInstance(), R.drawable.ic_heart_hollow));
					}
				}
			});
		}

		// 收藏逻辑
		findViewById(R.id.btnFavorite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is bound to the favorite ImageView, so the clicked view can be cast
				// to set its icon.
				final ImageView btn = (ImageView) v;
				if (MemberUtils.getInstance().getCurrentMember() != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("memberId", MemberUtils.getInstance().getCurrentMember()
							.getId());
					params.put("buildingId", buildingId);

					String url;
					if (memberFavStatus) {
						url = "/appv2.do?favoriteRemove";
					} else {
						url = "/appv2.do?favoriteAdd";
					}

					VolleyUtils.connect(Request.Method.POST, Const.HOST + url, params,
							new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Result result = JsonUtils.jsonToBean(response, Result.class);

							if (result.isSuccess()) {
								if (memberFavStatus == true) {
									btn.setImageDrawable(ContextCompat.getDrawable(AppContext
											.getInstance(), R.drawable.ic_heart_hollow));
									memberFavStatus = false;
								} else {
									btn.setImageDrawable(ContextCompat.getDrawable(AppContext
											.getInstance(), R.drawable.ic_heart));
									memberFavStatus = true;
								}
								LogUtils.toast(result.getMsg());
							} else {
								LogUtils.toast(result.getMsg());
							}
						}
					});
				} else {
					LogUtils.toast("请先登录再收藏");
					Intent intent = new Intent(BuildingDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}

			}
		});

	}

	// 点击按钮时,展开/收起一个table
	private void bindFoldBtnClick(int btnCode, final int tableCode, final int arrowCode) {
		// Toggles a table's visibility. Showing makes the view visible, points the arrow down and
		// plays the show animation, whose fill-after keeps its final frame. Hiding points the
		// arrow right and plays the hide animation.
		View btn = findViewById(btnCode);
		final View view = findViewById(tableCode);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton btnOnSaleArrow = (ImageButton) findViewById(arrowCode);
				if (view.getVisibility() == View.GONE) {
					view.setVisibility(View.VISIBLE);
					btnOnSaleArrow.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_expand_arrow_down));
					Animation anim1 = AnimationUtils.loadAnimation(BuildingDetailActivity.this, R.anim.fold_show);
					anim1.setFillAfter(true);
					view.startAnimation(anim1);
				} else {
					btnOnSaleArrow.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_expand_arrow_right));
					Animation anim1 = AnimationUtils.loadAnimation(BuildingDetailActivity.this, R.anim.fold_hidden);
					anim1.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// GONE is set only when the hide animation ends, so the table stays
							// visible while it animates out.
							view.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					view.startAnimation(anim1);
				}
			}
		});
	}

	private void addBasicInfoRow(String title, String content) {
		// Inflates one title/content row and appends it to tableBasicInfo, so rows appear in the
		// order the detail callback calls this method. The title gets a full-width colon before it
		// is set.
		LinearLayout tableBasicInfo = (LinearLayout) findViewById(R.id.tableBasicInfo);
		View basicInfoRowView = getLayoutInflater().inflate(R.layout.row_basic_info, null);

		TextView tvTitle = (TextView) basicInfoRowView.findViewById(R.id.txtTitle);
		TextView tvContent = (TextView) basicInfoRowView.findViewById(R.id.txtContent);

		tvTitle.setText(title + "：");
		tvContent.setText(content);

		tableBasicInfo.addView(basicInfoRowView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Groups the views of one inflated house row so refreshHouseList looks each one up once and
	 * then fills it.
	 */
	private class ViewHolder {
		public ImageView imgMain;
		public TextView buildingName;
		public TextView buildingText;
		public TextView buildingPrice;
		public TextView title;
		public TextView totalPrice;
		public LinearLayout rowParent;
	}
}
