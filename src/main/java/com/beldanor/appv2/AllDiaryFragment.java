/*
 * Shows a paged list of diaries in an XListView with pull-to-refresh and automatic load-more. Each
 * load raises the page counter and posts the page number, 20 rows, and an optional search title
 * and city id. The reply's diaries are appended to diaryList, which the adapter reads. A refresh
 * clears the list, installs a new adapter and resets the counter before loading again, and replies
 * tied to the older adapter are ignored. Tapping a row opens DiaryDetailActivity with that diary's
 * id.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.Diary;
import com.beldanor.appv2.utils.Const;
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

public class AllDiaryFragment extends Fragment implements XListView.IXListViewListener {

	private View diaryListView;
	private XListView listView;

	/**
	 * Read at every load: null sends no title filter, and a new value takes effect from the next
	 * request.
	 */
	public String searchText = null;
	/**
	 * The last page number requested; sent 1-based, and 0 means no page has been asked for yet.
	 */
	private int curPageNo;
	/**
	 * Shared by the adapter and the click handler; pages are appended in the order their replies
	 * arrive.
	 */
	private List<Diary> diaryList;
	private ItemAdapter itemAdapter;
	private ImageUtils imageUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting at 0 makes the first onLoadMore request page 1.
		curPageNo=0;
		diaryList = new ArrayList<>();

		imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST);
		itemAdapter = new ItemAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		diaryListView = inflater.inflate(R.layout.fragment_user_favorite_diary, container, false);

		listView = (XListView) diaryListView.findViewById(R.id.list_view);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setRefreshTime(StrUtils.getTime());
		listView.setAdapter(itemAdapter);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The id comes from getItemId, which returns the adapter position, so it indexes
				// diaryList directly.
				String diaryId=diaryList.get((int)id).getId().toString();
				Intent intent = new Intent(getActivity(), DiaryDetailActivity.class);
				intent.putExtra("diaryId", diaryId);
				startActivity(intent);
			}
		});

		// Fetches the first page as soon as the view is built.
		onLoadMore();

		return diaryListView;
	}

	@Override
	public void onRefresh()
	{
		diaryList.clear();
		// Replacing the adapter makes any reply still pending from before the refresh fail the
		// check in the response callback, so it cannot add its old page to the cleared list.
		itemAdapter = new ItemAdapter();
		listView.setAdapter(itemAdapter);
		// Reset to 0 so the onLoadMore below requests page 1 again.
		curPageNo=0;
		onLoadMore();
		listView.setRefreshTime(StrUtils.getTime());
	}

	@Override
	public void onLoadMore() {

		Map<String, String> params = new HashMap<>();

		// The counter is raised before sending. For example, after two loads it is 2, and the next
		// request sends page "3".
		curPageNo++;

		params.put("page", Integer.toString(curPageNo));
		// Page size is fixed at 20 rows.
		params.put("rows", "20");

		if (searchText != null) {
			params.put("searchTitle", searchText);
		}


		// The city filter is sent only when AppContext holds a city id.
		if (AppContext.getInstance().getCityId() != null) {
			params.put("cityId", AppContext.getInstance().getCityId());
		}

		// A response to a request sent before a later refresh (which made a new adapter) is dropped.
		final ItemAdapter adapter = itemAdapter;
		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?diaryList", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (adapter != itemAdapter)
					return;
				try {
					// The reply must be a JSON array. Any other body goes to the catch branch,
					// which appends nothing.
					JSONArray arr = new JSONArray(response);
					List<Diary> list = JsonUtils.jsonToBean(arr, Diary.class);
					for (int i = 0; i < list.size(); i++) {
						Diary diary = list.get(i);
						diaryList.add(diary);
					}
					itemAdapter.notifyDataSetChanged();
					// Both indicators are stopped, since this one callback serves both a
					// pull-refresh and a load-more.
					listView.stopRefresh();
					listView.stopLoadMore();
				} catch (JSONException e) {
					LogUtils.printStack(e);
					// The page was not had: it is asked for again next time.
					curPageNo--;
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
		});

	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return diaryList.size();
		}

		@Override
		public Object getItem(int position) {
			return diaryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id that the click handler uses to index diaryList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is nothing to recycle. Otherwise the holder
			// stored in the row's tag is reused, so every field below must be set for this
			// position or the row would keep the earlier diary's values.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_diary_list, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(R.id.textView);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView);
				viewHolder.imgAuthorAvator = (ImageView) convertView.findViewById(R.id.imgAuthorAvator);
				viewHolder.txtAuthorName = (TextView) convertView.findViewById(R.id.txtAuthorName);
				viewHolder.rowParent = (LinearLayout) convertView.findViewById(R.id.rowParent);
				viewHolder.date = (TextView) convertView.findViewById(R.id.textDiaryDate);
				viewHolder.viewCount = (TextView) convertView.findViewById(R.id.textViewCount);
				viewHolder.commentCount = (TextView) convertView.findViewById(R.id.textCommentCount);
				viewHolder.favCount = (TextView) convertView.findViewById(R.id.txtFavCount);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.text.setText(diaryList.get(position).getTitle());

			// Image
			String defPicPath = "drawable://" + R.drawable.item_def;
			String mainImagePath = diaryList.get(position).getMainImage();

			// A missing or whitespace-only image path falls back to the drawable URI of the
			// default picture.
			if (mainImagePath == null || mainImagePath.trim().equals("")) {
				mainImagePath = defPicPath;
			}
			imageUtils.load(mainImagePath, viewHolder.image);

			// Author Avator
			String defAvator = "drawable://" + R.drawable.ic_avator_diary_default2;
			String avatorPath = defAvator;

			// The default avatar is kept when the diary has no member, or when the member's avatar
			// is blank.
			if (diaryList.get(position).getMember() != null) {
				avatorPath = diaryList.get(position).getMember().getAvator();
				if (avatorPath == null || avatorPath.trim().equals("")) {
					avatorPath = defAvator;
				}
			}
			imageUtils.load(avatorPath, viewHolder.imgAuthorAvator);

			if (diaryList.get(position).getMember() != null) {
				// Nickname is shortened with StrUtils.toSubLen at length 10.
				String nn = StrUtils.toSubLen(diaryList.get(position).getMember().getNickName(), 10);
				viewHolder.txtAuthorName.setText(nn);
			} else {
				viewHolder.txtAuthorName.setText("暂无用户名称");
			}

			// Building Tags
			viewHolder.rowParent.removeAllViews();
			int tagCount = 0;
			// The counter is raised before the limit check, so at most MAX_BLIST_TAG_COUNT tags
			// are added. With a limit of 3 and 5 tags, tags 1 to 3 are added and the fourth stops
			// the loop.
			for (String tag : diaryList.get(position).getAppTags()) {
				tagCount++;
				if (tagCount > Const.MAX_BLIST_TAG_COUNT) {
					break;
				}

				View row = getActivity().getLayoutInflater().inflate(R.layout.item_building_tag_dark, parent, false);
				TextView btag = (TextView) row.findViewById(R.id.buildingTag);
				btag.setText(tag);
				viewHolder.rowParent.addView(row);
			}

			// Date
			viewHolder.date.setText(diaryList.get(position).getDiaryDate());

			// View Count
			// A count the diary lacks shows as on a new row, not as the recycled row's.
			if (diaryList.get(position).getViewCount() != null) {
				viewHolder.viewCount.setText("浏览次数 " + diaryList.get(position).getViewCount());
			} else {
				viewHolder.viewCount.setText("");
			}

			// A missing collect count or comment count is shown as "0", whereas a missing view
			// count leaves its text empty.
			if (diaryList.get(position).getCollectCount() != null) {
				viewHolder.favCount.setText("" + diaryList.get(position).getCollectCount());
			} else {
				viewHolder.favCount.setText("0");
			}

			// Comment Count
			if (diaryList.get(position).getCommentCount() != null) {
				viewHolder.commentCount.setText("" + diaryList.get(position).getCommentCount());
			} else {
				viewHolder.commentCount.setText("0");
			}
			return convertView;
		}

		/**
		 * Holds one row's child views, looked up once at inflation and kept as the row's tag.
		 */
		private class ViewHolder {
			public TextView text;
			public TextView date;
			public TextView viewCount;
			public TextView commentCount;
			public TextView favCount;

			public ImageView image;
			public ImageView imgAuthorAvator;
			public TextView txtAuthorName;
			public LinearLayout rowParent;
		}
	}
}
