/*
 * Shows a paged, pull-to-refresh list of diaries fetched by POST from the server, filtered by the
 * building id and author id passed in the launching intent when those are present. onCreate wires
 * the XListView to the inner ItemAdapter and then calls onLoadMore to fetch the first page. Each
 * onLoadMore appends the parsed JSON array to diaryList, which the adapter reads directly.
 * onRefresh empties that list, swaps in a fresh adapter and restarts paging. A tapped row opens
 * DiaryDetailActivity, and the toolbar button opens DiaryAddStepsActivity.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.Diary;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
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

public class DiaryListActivity extends AppCompatActivity implements XListView.IXListViewListener {

    /**
     * Last page number requested: onLoadMore increments it before sending, so 0 means nothing has
     * been asked for yet.
     */
    private int curPageNo;
    private XListView listView;
    private ItemAdapter itemAdapter;

    /*绑定房产id*/
    private String buildingId;

    private String buildingName;
    /**
     * These 0.0 defaults are always overwritten in onCreate, where a missing extra also yields 0.
     */
    private Double buildingLat=0.0;
    private Double buildingLng=0.0;

    //绑定作者id
    private String memberId;
    /**
     * Backing list shared by the adapter and the load callback; the adapter holds no copy of its
     * own.
     */
    List<Diary> diaryList;
    private ImageUtils imageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        CustomizeHelper.registBackBtn(this, null);

        buildingId = getIntent().getStringExtra("buildingId");
        buildingName = getIntent().getStringExtra("subTitle");
        // getDoubleExtra returns the given 0 when the extra is absent, so missing coordinates are
        // passed on as 0.0.
        buildingLat = getIntent().getDoubleExtra("buildingLat", 0);
        buildingLng = getIntent().getDoubleExtra("buildingLng", 0);
        memberId = getIntent().getStringExtra("memberId");

        // The subtitle view is only filled when the intent carried "subTitle"; otherwise it keeps
        // its layout text.
        if (buildingName!=null){
            TextView subTitle  = (TextView) findViewById(R.id.toolbarSubTitle);
            subTitle.setText(buildingName);
        }
//日记
        curPageNo = 0;
        diaryList=new ArrayList<Diary>();
        imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_FIRST);

        itemAdapter = new ItemAdapter();

        listView = (XListView) findViewById(R.id.list_view);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);

        listView.setXListViewListener(this);
        listView.setRefreshTime(StrUtils.getTime());


        listView.setAdapter(itemAdapter);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // Row clicks resolve the diary through diaryList, so they rely on the list and adapter
        // staying in step.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses id rather than position: getItemId returns the index into diaryList, while
                // position also counts any header rows the list view adds.
                String diaryId = diaryList.get((int)id).getId().toString();
                Intent intent = new Intent(DiaryListActivity.this, DiaryDetailActivity.class);
                intent.putExtra("diaryId", diaryId);
                startActivity(intent);
            }
        });

        /* 右上角的发日记按钮 */
        ImageButton btnWriteDiary = (ImageButton) findViewById(R.id.toolbarWriteDiary);
        btnWriteDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiaryListActivity.this, DiaryAddStepsActivity.class);
                // Building details are forwarded only with a building id; the name goes out under
                // "buildingName", though it arrived here as "subTitle".
                if (null != buildingId) {
                    intent.putExtra("buildingId", buildingId);
                    intent.putExtra("buildingName", buildingName);
                    intent.putExtra("buildingLat", buildingLat);
                    intent.putExtra("buildingLng", buildingLng);
                }
                startActivity(intent);
            }
        });

        // Loads the first page at start: curPageNo goes from 0 to 1.
        onLoadMore();
    }

    @Override
    public void onRefresh() {
        diaryList.clear();
        // A new adapter object gives a new identity, which each load compares against when its
        // answer comes back.
        itemAdapter = new ItemAdapter();
        listView.setAdapter(itemAdapter);
        // Reset to 0 so the onLoadMore below requests page 1.
        curPageNo = 0;
        onLoadMore();

        // The refresh time is stamped when the request is sent, not when its answer arrives.
        listView.setRefreshTime(StrUtils.getTime());
    }

    @Override
    public void onLoadMore() {
        Map<String, String> params = new HashMap<String, String>();
        // Pre-increment: after a refresh 0 becomes 1, and each later scroll load asks for 2, 3 and
        // so on.
        curPageNo++;
        params.put("page", Integer.toString(curPageNo));
        // Page size is fixed at 20 rows.
        params.put("rows", "20");
        if(buildingId != null) {
            params.put("buildingId", buildingId);
        }
        if (memberId != null){
            params.put("memberId", memberId);
        }
        // A response to a request sent before a later refresh (which made a new adapter) is dropped.
        final ItemAdapter adapter = itemAdapter;
        VolleyUtils.connect(
                Request.Method.POST,
                Const.HOST + "/appv2.do?diaryList",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Identity check against the adapter current now; after a refresh the old
                        // one no longer matches.
                        if (adapter != itemAdapter)
                            return;
                        try {
                            // A null, blank or "[]" answer ends loading without rolling curPageNo
                            // back, so after an empty page 3 the next load asks for page 4.
                            if(response==null||response.trim().equals("")||response.equals("[]")){
                                LogUtils.toast("暂无更多日记");
                                listView.stopRefresh();
                                listView.stopLoadMore();
                                return;
                            }
                            JSONArray arr = new JSONArray(response);

                            // The array is mapped to Diary objects, which are appended in the
                            // order the server sent them.
                            List<Diary> list = JsonUtils.jsonToBean(arr, Diary.class);
                            for (int i = 0; i < list.size(); i++) {
                                Diary diary = list.get(i);
                                diaryList.add(diary);
                            }
                            // The adapter must be told after the append, or the list view keeps
                            // showing the old count.
                            itemAdapter.notifyDataSetChanged();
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

    /**
     * Inner adapter over the activity's diaryList; it keeps no data of its own, so every change to
     * that list must be followed by a notify.
     */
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
            // Position doubles as the row id, which the click handler uses as a diaryList index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its child lookups in the tag only once; recycled rows
            // reuse the holder, so every field below must be set again for each position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_diary_list, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.textView);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.imgAuthorAvator = (ImageView) convertView.findViewById(R.id.imgAuthorAvator);

                holder.txtAuthorName = (TextView) convertView.findViewById(R.id.txtAuthorName);
                holder.rowParent = (LinearLayout)convertView.findViewById(R.id.rowParent);
                holder.date = (TextView) convertView.findViewById(R.id.textDiaryDate);
                holder.viewCount = (TextView) convertView.findViewById(R.id.textViewCount);
                holder.commentCount = (TextView) convertView.findViewById(R.id.textCommentCount);
                holder.favCount=(TextView)convertView.findViewById(R.id.txtFavCount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String title=diaryList.get(position).getTitle();
            // Titles over 18 characters are cut: a 25-character title shows its first 18 plus
            // "...", 21 characters in all.
            if (title.length()>18){
                holder.text.setText(title.substring(0,18)+"...");
            }else{
                holder.text.setText(title);
            }

            String defPicPath = "drawable://" + R.drawable.item_def;
            String mainImagePath = diaryList.get(position).getMainImage();

            if (null == mainImagePath || mainImagePath.trim().equals("")) {
                mainImagePath = defPicPath;
            }

            imageUtils.load(mainImagePath, holder.image);

            String defAvator = "drawable://" + R.drawable.ic_avator_diary_default;

            String avatorPath="";

            // The default avatar is used both when the diary has no member and when the member's
            // avatar is null or blank.
            if(diaryList.get(position).getMember()!=null){

                avatorPath = diaryList.get(position).getMember().getAvator();

                if (null == avatorPath || avatorPath.trim().equals("")) {
                    avatorPath = defAvator;
                }

            }else{
                avatorPath = defAvator;
            }

            imageUtils.load(avatorPath, holder.imgAuthorAvator);

            if(diaryList.get(position).getMember()!=null){
                // The nickname is shortened through StrUtils.toSubLen with a limit of 10.
                String temp= StrUtils.toSubLen(diaryList.get(position).getMember().getNickName(),10);
                holder.txtAuthorName.setText(temp);
            }else{
                holder.txtAuthorName.setText("暂无用户名称");
            }

            // Clears tags left by a recycled row; without it tags from earlier diaries would pile
            // up.
            holder.rowParent.removeAllViews();
            int count = 0;
            for (String tag : diaryList.get(position).getAppTags()) {
                count++;
                // The count is raised before the check, so at most MAX_BLIST_TAG_COUNT tags show;
                // with a limit of 3 and five tags, the loop breaks on the fourth.
                if (count>Const.MAX_BLIST_TAG_COUNT){
                    break;
                }
                View buildingTagView = getLayoutInflater().inflate(R.layout.item_building_tag,
                        parent, false);
                TextView buildingTagItem = (TextView) buildingTagView.findViewById(R.id.buildingTag);
                buildingTagItem.setText(tag);
                holder.rowParent.addView(buildingTagView);
            }

            holder.date.setText(diaryList.get(position).getDiaryDate());
            // A count the diary lacks shows as on a new row, not as the recycled row's.
            if (diaryList.get(position).getViewCount()!=null){
                holder.viewCount.setText("浏览次数 "+diaryList.get(position).getViewCount());
            }else{
                holder.viewCount.setText("");
            }

            // Missing favourite and comment counts show as "0", whereas a missing view count
            // leaves its text empty.
            if (diaryList.get(position).getCollectCount()!=null){
                holder.favCount.setText(diaryList.get(position).getCollectCount()+"");
            }else{
                holder.favCount.setText("0");
            }
            if (diaryList.get(position).getCommentCount()!=null){
                holder.commentCount.setText(diaryList.get(position).getCommentCount()+"");
            }else{
                holder.commentCount.setText("0");
            }
            return convertView;
        }

        /**
         * Cached child views of one row, stored in the row's tag.
         */
        private class ViewHolder {
            public TextView text;
            public ImageView image;
            public ImageView imgAuthorAvator;

            public TextView txtAuthorName;
            public LinearLayout rowParent;
            public TextView date;
            public TextView viewCount;
            public TextView commentCount;
            public TextView favCount;
        }
    }
}
