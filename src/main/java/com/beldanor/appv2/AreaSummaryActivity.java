/*
 * Shows one area summary from the data passed in its starting intent: the title, two text blocks,
 * an image pager over the "imageList" extra and a list of diaries. The intent must carry the
 * "report" and "imageList" extras, as AreaReportListFragment supplies them. The diaries are
 * fetched from the server by the report's id and added as rows. Tapping a row opens
 * DiaryDetailActivity with that diary's id.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.Diary;
import com.beldanor.appv2.model.Report;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.VolleyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AreaSummaryActivity extends AppCompatActivity {
    private ViewPager viewPager;
    List<String> imageList;
    private ImageUtils imageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_summary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CustomizeHelper.registBackBtn(this, null);

        imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_FIRST, R.drawable.item_def);

        String title = getIntent().getStringExtra("title");
        // Read before the adapter is attached, because getCount uses its size.
        imageList = (List<String>)getIntent().getSerializableExtra("imageList");
        final Report report = (Report)getIntent().getSerializableExtra("report");
        if(title != null) {
            TextView txtReportTitle = (TextView) findViewById(R.id.txtReportTitle);
            txtReportTitle.setText(title);
        }

        // Both purchase text parts are joined, then every CRLF and ASCII space is removed.
        // Example: "A\r\n B" becomes "AB".
        String purchaseDesc = report.getPurchaseDesc1()+report.getPurchaseDesc2();
        purchaseDesc = purchaseDesc.replace("\r\n", "").replace(" ", "");
        TextView txtPurchaseDesc = (TextView) findViewById(R.id.txtContent1);
        // The two leading full-width spaces act as a paragraph indent.
        txtPurchaseDesc.setText("　　"+purchaseDesc);

        String segmentationDesc = report.getSegmentationDesc();
        // A summary without a segmentation description shows only the indent.
        if (segmentationDesc == null) {
            segmentationDesc = "";
        }
        segmentationDesc = segmentationDesc.replace("\r\n", "").replace(" ", "");
        TextView txtSegmentationDesc = (TextView) findViewById(R.id.txtContent2);
        txtSegmentationDesc.setText("　　"+segmentationDesc);


        viewPager = (ViewPager) findViewById(R.id.summaryPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);

        // Diary rows are appended straight into this LinearLayout as the reply is parsed, with no
        // list adapter.
        final LinearLayout diaryListParent = (LinearLayout) findViewById(R.id.diaryList);

        Map<String, String> params = new HashMap<String, String>();
        // The server is queried with the report's id sent as areaId.
        params.put("areaId", report.getId().toString());
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?districtReportDiaryList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<Diary> diaryList = JsonUtils.jsonToBean(jsonArray, Diary.class);
                    for(Diary diary : diaryList) {
                        View view = getLayoutInflater().inflate(R.layout.item_area_summary_diary, null);

                        ImageView imgDiaryMainImage = (ImageView) view.findViewById(R.id.imgDiaryMainImage);
                        ImageView btnGotoDiary = (ImageView) view.findViewById(R.id.btnGotoDiary);
                        TextView textBuildingName = (TextView) view.findViewById(R.id.textBuildingName);
                        TextView textDiaryTitle = (TextView) view.findViewById(R.id.textDiaryTitle);
                        TextView textDiaryContent = (TextView) view.findViewById(R.id.textDiaryContent);

                        imageUtils.load(diary.getMainImage(), imgDiaryMainImage);
                        textBuildingName.setText(diary.getBuildingName());
                        textDiaryTitle.setText(diary.getTitle());
                        String content = diary.getContent();
                        // Content longer than 30 characters is cut to its first 30 plus "...".
                        // Example: 45 characters show as 30 and the ellipsis, while exactly 30 are
                        // shown whole.
                        if(content.length() > 30) {
                            textDiaryContent.setText(content.substring(0, 30)+"...");
                        } else {
                            textDiaryContent.setText(content);
                        }

                        // Copied into a final local so each row's click listener opens its own
                        // diary.
                        final String diaryId = diary.getId().toString();
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(AreaSummaryActivity.this, DiaryDetailActivity.class);
                                intent.putExtra("diaryId", diaryId);
                                startActivity(intent);
                            }
                        });

                        diaryListParent.addView(view);
                    }
                } catch(Exception e) {
                    LogUtils.printStack(e);
                }
            }
        });
    }

    /**
     * Pages the summary images, one image per page. Views are cached by position so destroyItem
     * removes the same view that instantiateItem added.
     */
    class ViewPagerAdapter extends PagerAdapter {
        Map<Integer, View> pagerItemViewCache = new HashMap<>();

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pagerItemViewCache.get(position));
            pagerItemViewCache.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtils.d("", "instantiateItem-pos:"+position);
            final View view = getLayoutInflater().inflate(R.layout.item_common_image_pager, container, false);
            String path = imageList.get(position);

            ImageView img = (ImageView) view.findViewById(R.id.imageContent);
            imageUtils.load(path, img);

            container.addView(view);
            pagerItemViewCache.put(position, view);
            return view;
        }
    }

}
