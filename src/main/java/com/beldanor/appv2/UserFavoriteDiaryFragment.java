/*
 * Shows the current member's favorite diaries as a paged list that grows as the user scrolls and
 * starts over on pull-to-refresh. onCreate builds the backing list, the page counter and the
 * adapter, and onCreateView hooks the XListView to this fragment and asks for the first page. Each
 * onLoadMore posts the next page number, a page size of 20 and the member id, then appends the
 * parsed Diary objects to diaryList and redraws the adapter. ItemAdapter reads diaryList directly,
 * so the list is the state both sides share. Tapping a row opens that diary's detail screen by its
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
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class UserFavoriteDiaryFragment extends Fragment implements XListView.IXListViewListener {

    private XListView listView;
    private View diaryListView;
    private ImageUtils imageUtils;

    private ItemAdapter itemAdapter;
    /**
     * Rows from every page received so far, in arrival order; adapter positions index straight
     * into this list.
     */
    private List<Diary> diaryList;
    /**
     * Number of the last page asked for; 0 means none yet, so the next onLoadMore asks for page 1.
     */
    private int curPageNo;

    public UserFavoriteDiaryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the list, counter and adapter already exist when
        // onCreateView attaches the adapter and calls onLoadMore.
        curPageNo = 0;
        diaryList = new ArrayList<Diary>();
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

        // The fragment itself receives the pull-down onRefresh and the bottom-of-list onLoadMore
        // callbacks.
        listView.setXListViewListener(this);
        listView.setRefreshTime(StrUtils.getTime());
        listView.setAdapter(itemAdapter);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is what getItemId returned, which is the adapter position, so it indexes
                // diaryList directly; the Diary id goes out as a string extra named diaryId.
                String diaryId = diaryList.get((int) id).getId().toString();
                Intent intent = new Intent(getActivity(), DiaryDetailActivity.class);
                intent.putExtra("diaryId", diaryId);
                startActivity(intent);
            }
        });

        // Fetches page 1 as soon as the view exists; later pages come from the list's load-more
        // callback.
        onLoadMore();
        return diaryListView;
    }

    @Override
    public void onRefresh() {
        // Drops all rows, puts a new adapter over the same list and sets the counter back to 0, so
        // the following onLoadMore asks for page 1 again.
        diaryList.clear();
        itemAdapter = new ItemAdapter();
        listView.setAdapter(itemAdapter);
        curPageNo = 0;
        onLoadMore();
        listView.setRefreshTime(StrUtils.getTime());
    }

    @Override
    public void onLoadMore() {

        final Map<String, String> params = new HashMap<>();
        // Bumped before the request, so the first call sends page=1, the next page=2, each asking
        // for 20 rows.
        curPageNo++;
        params.put("page", Integer.toString(curPageNo));
        params.put("rows", "20");
        // A current member must be set, since its id is read with no null check.
        params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());

        VolleyUtils.connect(
                Request.Method.POST,
                Const.HOST + "/appv2.do?favoriteDiaryList",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON array; anything else throws JSONException,
                            // which is only logged, leaving diaryList, the adapter and both
                            // loading indicators as they were.
                            JSONArray arr = new JSONArray(response);
                            List<Diary> list = JsonUtils.jsonToBean(arr, Diary.class);
                            for (int i = 0; i < list.size(); i++) {
                                Diary diary = list.get(i);
                                // Appends, so pages pile up; within this class only onRefresh
                                // empties the list.
                                diaryList.add(diary);
                            }

                            // The adapter reads diaryList live, so this redraw is what makes the
                            // appended rows appear.
                            itemAdapter.notifyDataSetChanged();
                            listView.stopRefresh();
                            listView.stopLoadMore();

                        } catch (JSONException e) {
                            LogUtils.printStack(e);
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
            // Position doubles as the id, which onItemClick uses as the diaryList index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no row to recycle: one is inflated and its child
            // views are cached in a ViewHolder on its tag, so recycled rows skip the lookups.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_diary_list, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.textView);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.imgAuthorAvator = (ImageView) convertView.findViewById(R.id.imgAuthorAvator);
                holder.txtAuthorName = (TextView) convertView.findViewById(R.id.txtAuthorName);
                holder.rowParent = (LinearLayout) convertView.findViewById(R.id.rowParent);
                holder.date = (TextView) convertView.findViewById(R.id.textDiaryDate);
                holder.viewCount = (TextView)convertView.findViewById(R.id.textViewCount);
                holder.commentCount = (TextView)convertView.findViewById(R.id.textCommentCount);
                holder.favCount = (TextView)convertView.findViewById(R.id.txtFavCount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(diaryList.get(position).getTitle());
            final String defPicPath = "drawable://" + R.drawable.item_def;
            String mainImagePath = diaryList.get(position).getMainImage();
            if (mainImagePath == null || mainImagePath.trim().equals("")) {
                mainImagePath = defPicPath;
            }
            imageUtils.load(mainImagePath, holder.image);

            // 加载头像
            final String defAvator = "drawable://" + R.drawable.ic_avator_diary_default;
            String avatorPath;
            // The avatar falls back to the default drawable both when the diary has no member and
            // when the member's avatar is null or blank.
            if (diaryList.get(position).getMember() != null)  {
                avatorPath = diaryList.get(position).getMember().getAvator();
                if (avatorPath == null || avatorPath.trim().equals("")) {
                    avatorPath = defAvator;
                }
            } else {
                avatorPath = defAvator;
            }

            imageUtils.load(avatorPath, holder.imgAuthorAvator);

            if (diaryList.get(position).getMember() != null) {
                holder.txtAuthorName.setText(diaryList.get(position).getMember().getNickName());
            } else {
                // With no member, a fixed placeholder text is shown in place of a nickname.
                holder.txtAuthorName.setText("暂无用户名称");
            }

            // 加载标签
            holder.rowParent.removeAllViews();
            // tagCount is raised before the check, so at most Const.MAX_BLIST_TAG_COUNT tags are
            // drawn; with a limit of 3 and five tags, tags one to three are added and the fourth
            // hits the break. The row's old tag views were removed first because a recycled row
            // still holds the previous diary's tags.
            int tagCount = 0;
            for (String tag : diaryList.get(position).getAppTags()) {
                ++tagCount;
                if (tagCount > Const.MAX_BLIST_TAG_COUNT) {
                    break;
                }

                // Each tag gets a freshly inflated view on every bind; tag views are not recycled.
                View buildingTagView = getActivity().getLayoutInflater().inflate(R.layout.item_building_tag, parent, false);

                TextView buildingTagItem = (TextView) buildingTagView.findViewById(R.id.buildingTag);
                buildingTagItem.setText(tag);
                holder.rowParent.addView(buildingTagView);
            }

            holder.date.setText(diaryList.get(position).getDiaryDate());

            // The view count carries a text label in front, while the favorite and comment counts
            // further down are turned into bare numbers by joining them with an empty string.
            if (diaryList.get(position).getViewCount() != null) {
                holder.viewCount.setText("浏览次数 " + diaryList.get(position).getViewCount());
            }

            if (diaryList.get(position).getCollectCount() != null) {
                holder.favCount.setText(diaryList.get(position).getCollectCount() + "");
            }

            if (diaryList.get(position).getCommentCount() != null) {
                holder.commentCount.setText(diaryList.get(position).getCommentCount() + "");
            }

            return convertView;
        }

        /**
         * Holds a row's child views so getView finds them only once per inflated row.
         */
        private class ViewHolder {
            public TextView text;
            public TextView date;
            public ImageView image;
            public ImageView imgAuthorAvator;
            public TextView txtAuthorName;
            public LinearLayout rowParent;
            public TextView viewCount;
            public TextView favCount;
            public TextView commentCount;

        }
    }
}
