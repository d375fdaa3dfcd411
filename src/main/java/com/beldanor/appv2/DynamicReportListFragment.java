/*
 * Shows dynamic reports one per screen in a swipeable pager, fetching them from the server's
 * dynamicReportList action twenty at a time. onCreateView resets the list and page counter, wires
 * the pager and the previous/next buttons, then calls preload(0) to fetch the first page. Each
 * later page selection calls preload again, and a response appends to reportList and notifies the
 * adapter. The inner adapter takes its count from reportList and builds each page view. That view
 * also queries and toggles the signed-in member's favorite state for its report, and opens the
 * report's link on tap.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldanor.appv2.model.DynamicReport;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Pager of reports; reportList and curPageNo are reset in onCreateView, so each new view starts
 * again from the first server page.
 */
@Deprecated
public class DynamicReportListFragment extends Fragment {

	private static final int LOAD_TYPE_STOP = -1;

	/**
	 * Created in onCreateView and notified by preload's response handler after reports are
	 * appended.
	 */
	ViewPagerAdapter adapter;

	private ViewPager viewPager;
	/**
	 * Reports in server order; the pager's page count is always its size.
	 */
	private List<DynamicReport> reportList;
	private ImageUtils imageUtils;
	/**
	 * Last page number requested, starting at 0 so the first preload asks for page 1; it advances
	 * before the request is sent.
	 */
	private Integer curPageNo;
	/** True while a page request is pending; no other page is asked for until it answers. */
	private boolean loading;

	public DynamicReportListFragment() {

	}

	/**
	 * Stores isMemberFav in the arguments; when true, preload limits the list to reports favorited
	 * by the current member.
	 */
	public static DynamicReportListFragment newInstance(boolean isMemberFav) {
		DynamicReportListFragment fragment = new DynamicReportListFragment();
		Bundle args = new Bundle();
		args.putBoolean("isMemberFav", isMemberFav);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reset with each new view, so a recreated view fetches again from page 1 into an empty
		// list.
		reportList = new ArrayList<DynamicReport>();
		curPageNo = 0;
		imageUtils = new ImageUtils(getActivity(),false,true,ImageUtils.FADEIN_TYPE_FIRST,R.drawable.item_def);

		View view = inflater.inflate(R.layout.fragment_area_report_list, container, false);

		viewPager = (ViewPager) view.findViewById(R.id.reportPager);
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);

		// Every selected page, whether reached by swiping or by the buttons, asks preload whether
		// the end of the loaded list is near.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				LogUtils.d("onPageSelected:",""+position);
				preload(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		view.findViewById(R.id.btnAreaReportNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The change is posted to the main thread's queue and runs after this click
				// returns; ViewPager clamps the target to existing pages, so at the last loaded
				// page nothing moves.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
					}
				});

			}
		});

		view.findViewById(R.id.btnAreaReportPrev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same as the next button; at page 0 the clamped target keeps the pager where it
				// is.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						viewPager.setCurrentItem(viewPager.getCurrentItem()-1,true);
					}
				});

			}
		});

		// The list is empty here, so 0 - 0 <= 4 and page 1 is requested at once.
		preload(0);
		return view;
	}

	/**
	 * Requests the next page when at most four reports lie beyond position. For example, with 20
	 * loaded, selecting page 16 gives 20 - 16 = 4, so page 2 is fetched. While a request is
	 * pending no other is sent, so pages are appended in order.
	 */
	private void preload(int position){

		//剩余不超过4项时加载下一页
		if(!loading && reportList.size() - position <= 4){
			Map<String, String> params = new HashMap<String, String>();
			// Pre-increment: from 0 the first request sends page=1, the next page=2.
			params.put("page", Integer.toString(++curPageNo));
			Bundle args = getArguments();
			// Without arguments, or with isMemberFav false, the request covers all reports.
			if(args != null){
				if(args.getBoolean("isMemberFav")){
					// Reads the current member's id, so a member must be signed in when
					// isMemberFav is set.
					params.put("favMemberId", MemberUtils.getInstance().getCurrentMember().getId());
				}
			}
			params.put("rows", Integer.valueOf(20).toString());
			// Set before sending so that page selections arriving while this request is in flight
			// send nothing.
			loading = true;
			VolleyUtils.connect(Request.Method.POST,Const.HOST + "/appv2.do?dynamicReportList",
            params,new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Cleared before parsing, so a malformed body still lets the next page
                            // selection send a request.
                            loading = false;
                            try
                            {
                                if (JsonUtils.isValid(response))
                                {
                                    JSONArray jsonArray = new JSONArray(response);
                                    List<DynamicReport> retList = JsonUtils.jsonToBean(jsonArray,DynamicReport.class);

                                    // An empty page appends nothing and skips the notify, though
                                    // curPageNo has already moved on.
                                    if (retList.size() > 0)
                                    {
                                        for(DynamicReport dynamicReport : retList){
                                            reportList.add(dynamicReport);
                                        }

                                        // Makes the pager read getCount again so the new reports
                                        // become swipeable.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                LogUtils.printStack(e);
                            }
                        }
            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.printStack(error);
                            // Cleared on failure too; otherwise preload would never send another
                            // request.
                            loading = false;
                        }
            });
		}

	}

	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Page views keyed by position, so destroyItem can find the view the pager is discarding.
		 */
		Map<Integer,View> pagerItemViewCache;

		ViewPagerAdapter(){
			pagerItemViewCache = new HashMap<Integer,View>();
		}

		@Override
		public int getCount() {
			return reportList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough.
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			LogUtils.d("","destroyItem-pos:"+position);

			// Looks the view up in the cache by position; it is the same view instantiateItem
			// returned as the object.
			container.removeView(pagerItemViewCache.get(position));
			pagerItemViewCache.remove(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LogUtils.d("","instantiateItem-pos:"+position);

			final View view = getActivity().getLayoutInflater().inflate(R.layout.item_area_report_pager, container, false);

			// The pager passes positions below getCount, which is reportList.size(), so this
			// lookup stays in range.
			final DynamicReport report = reportList.get(position);

			TextView titleTxt = (TextView)view.findViewById(R.id.txtReportTitle);
			ImageView img = (ImageView)view.findViewById(R.id.imgReportMainImage);

			titleTxt.setText(report.getTitle());

			imageUtils.load(report.getImage(),img);

			((TextView)view.findViewById(R.id.txtAreaName)).setText("此处待确认");

			//获取是否为会员收藏的状态,并设置,
			if(MemberUtils.getInstance().getCurrentMember() != null)
			{
				// Only a signed-in member's state is queried; otherwise the button keeps its
				// layout icon and the report keeps its current flag.
				Map<String, String> params = new HashMap<String, String>();
				params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
				params.put("dynamicReportId", report.getId().toString());
				VolleyUtils.connect(Request.Method.POST,Const.HOST + "/appv2.do?favoriteCheck",
                        params,new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // A successful result is taken as already favorited, and it sets
                                // both the report's flag and the heart icon.
                                Result result = JsonUtils.jsonToBean(response, Result.class);
                                report.setMemberFavStatus(result.isSuccess());

                                ImageView btn = (ImageView)view.findViewById(R.id.btnFavorite);
                                if (report.isMemberFavStatus())
                                {
                                    btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(),R.drawable.ic_heart));
                                }
                                else
                                {
                                    btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(),R.drawable.ic_heart_hollow));
                                }
                            }
                });
			}

			// The current flag picks favoriteRemove or favoriteAdd; only a successful reply flips
			// the flag and the icon, so a failed call leaves both unchanged and just shows the
			// message.
			view.findViewById(R.id.btnFavorite).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView btn = (ImageView) v;
					//切换会员收藏状态
					if(MemberUtils.getInstance().getCurrentMember() != null)
					{
						Map<String, String> params = new HashMap<String, String>();
						params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
						params.put("dynamicReportId", report.getId().toString());
						String url;
						if (report.isMemberFavStatus()) {
							url = "/appv2.do?favoriteRemove";
						} else {
							url = "/appv2.do?favoriteAdd";
						}
						VolleyUtils.connect(Request.Method.POST, Const.HOST + url, params, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Result result = JsonUtils.jsonToBean(response, Result.class);
								if (result.isSuccess()) {
									if (report.isMemberFavStatus()) {
										btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart_hollow));
										report.setMemberFavStatus(false);
									} else {
										btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart));
										report.setMemberFavStatus(true);
									}

									LogUtils.toast(result.getMsg());
								} else {
									LogUtils.toast(result.getMsg());
								}
							}
						});
					}
					else
					{
						LogUtils.toast("请先登录再收藏");

						// Without a member the tap opens LoginActivity instead of calling the
						// server.
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				}
			});


			view.findViewById(R.id.itemAreaReport).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					Intent intent = new Intent(getActivity(),DynamicReportActivity.class);
					// Only the report's link is handed to the detail activity.
					intent.putExtra("link",report.getLink());

					startActivity(intent);

				}
			});

			// Added to the container and cached under its position so destroyItem can remove it
			// later.
			container.addView(view);
			pagerItemViewCache.put(position,view);
			return view;
		}
	}

}
