/*
 * Shows a building's photos as a paged, pull-to-refresh grid and opens a full-screen pager on tap.
 * onCreate reads the building id, wires the list, shows a progress dialog and requests the first
 * page; loadMore posts page and rows, appends the parsed images to buildingImageList and tells the
 * adapter to redraw. onRefresh empties that list, installs a fresh adapter and starts again from
 * page 1. For each row, getView measures the image on a worker thread and posts the size back
 * through a Handler before loading it.
 */
package com.beldanor.appv2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.beldanor.appv2.model.BuildingImage;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.CommonImagePagerActivity;
import com.beldanor.appv2.widget.MultiImageView;
import com.beldanor.appv2.widget.MultiXListView;
import com.beldanor.appv2.widget.lib.internal.PLA_AdapterView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BuildingImageListActivity extends AppCompatActivity implements MultiXListView.IXListViewListener {

    private MultiXListView buildingImageListView;
    private ItemAdapter itemAdapter;
    /**
     * Number of the last page requested; loadMore increments it before sending, so the value 0 set
     * in onCreate and onRefresh makes the next request ask for page 1.
     */
    private int curPageNo;
    /**
     * Page size sent as "rows" and compared with each reply's length to decide whether more pages
     * may exist.
     */
    private static int IMG_ROWS = 20;
    private ImageUtils imageUtils;
    /**
     * Every image loaded so far, in page order; the adapter reads it directly and the tap handler
     * turns it into the pager's URL list.
     */
    List<BuildingImage> buildingImageList = new ArrayList<>();
    String buildingId;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_image_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CustomizeHelper.registBackBtn(this, null);
        buildingId = getIntent().getStringExtra("buildingId");
        String buildingName = getIntent().getStringExtra("buildingName");
        // Without a building id the screen stays as inflated: no adapter, listener or request is
        // set up.
        if (buildingId == null || buildingId.trim().equals(""))
            return;
        curPageNo = 0;
        itemAdapter = new ItemAdapter();
        imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_FIRST);
        TextView title = (TextView) findViewById(R.id.toolbarTitle);
        title.setText(buildingName + "的实景");
        buildingImageListView = (MultiXListView) findViewById(R.id.buildingImageList);
        buildingImageListView.setPullRefreshEnable(true);
        buildingImageListView.setPullLoadEnable(true);
        buildingImageListView.setXListViewListener(this);
        buildingImageListView.setRefreshTime(StrUtils.getTime());
        itemAdapter = new ItemAdapter();
        buildingImageListView.setAdapter(itemAdapter);
        buildingImageListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BuildingImageListActivity.this, CommonImagePagerActivity.class);
                List<String> imageList = new ArrayList<>();
                for (BuildingImage bi : buildingImageList) {
                    imageList.add(bi.getBigImage());
                }
                intent.putExtra("imageList", (Serializable) imageList);
                intent.putExtra("title", "楼盘图片");
                // getItemId below returns the position itself, so id serves as the index into
                // imageList, which holds one big-image URL per entry of buildingImageList in the
                // same order.
                intent.putExtra("position", (int) id);
                startActivity(intent);
            }
        });
        // The dialog is dismissed by the first successful reply through closeDialog; pages fetched
        // later, including after a refresh, do not reopen it.
        openDialog();
        loadMore();
    }

    private void openDialog() {
        progressDialog = LogUtils.progressDialog(this, "正在加载实景图片", "请稍等....");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void closeDialog() {
        // Clearing the field after dismiss makes later calls no-ops, since every reply calls this.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void loadMore() {
        // Example: after onCreate sets 0, the first call sends page=1, rows=20; a scroll-to-end
        // call then sends page=2.
        curPageNo++;
        Map<String, String> params = new HashMap<>();
        params.put("buildingId", buildingId);
        params.put("page", Integer.toString(curPageNo));
        params.put("rows", String.valueOf(IMG_ROWS));
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?buildingImageList", params, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray arr = new JSONArray(response);
                    List<BuildingImage> list = JsonUtils.jsonToBean(arr, BuildingImage.class);
                    // a page shorter than IMG_ROWS is the last one
                    if (list.size() < IMG_ROWS)
                        buildingImageListView.setPullLoadEnable(false);
                    // Pages are appended, never merged, so a repeated request for the same page
                    // would add duplicate rows.
                    for (int i = 0; i < list.size(); i++) {
                        BuildingImage bi = list.get(i);
                        buildingImageList.add(bi);
                    }
                    itemAdapter.notifyDataSetChanged();
                    // Both stop calls are made whether the request came from a pull-down or a
                    // scroll-to-end, since either indicator may be showing.
                    buildingImageListView.stopRefresh();
                    buildingImageListView.stopLoadMore();
                    closeDialog();
                    if (list == null || list.size() == 0) {
                        Toast.makeText(BuildingImageListActivity.this, "暂无图片", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    LogUtils.printStack(e);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A new adapter is set rather than only notified, so the view drops rows built from the
        // old list before page 1 is fetched again.
        buildingImageList.clear();
        itemAdapter = new ItemAdapter();
        buildingImageListView.setAdapter(itemAdapter);
        curPageNo = 0;
        // Re-enabled because a short last page from the previous pass may have turned loading off.
        buildingImageListView.setPullLoadEnable(true);
        buildingImageListView.setRefreshTime(StrUtils.getTime());
        loadMore();
    }

    @Override
    public void onLoadMore() {
        // Scroll-to-end simply asks for the next page number.
        loadMore();
    }

    /**
     * 适配器
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return buildingImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return buildingImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_building_image_list, parent, false);
                holder = new ViewHolder();
                holder.image = (MultiImageView) view.findViewById(R.id.buildingImage);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The thumbnail URL is both measured by the worker thread and later handed to
            // imageUtils for display.
            final String picPath = buildingImageList.get(position).getSmallImage();
            // Records which row this recycled view now shows, so a late size reply for its
            // previous row can be recognised and ignored.
            holder.position = position;
            // Created inside getView on the UI thread, so handleMessage runs on the main looper,
            // where resizing the view is allowed. A reply for a position the recycled view no
            // longer shows is dropped.
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == holder.position) {
                        // If the worker got no bitmap, the bundle has no keys and getInt returns 0
                        // for both sizes.
                        int dw = msg.getData().getInt("dw");
                        int dh = msg.getData().getInt("dh");
                        holder.image.setImageWidth(dw);
                        holder.image.setImageHeight(dh);
                        imageUtils.load(picPath, holder.image);
                    }
                }
            };
            // Runs off the UI thread because loadImageSync blocks until the image is available; it
            // only reads the pixel size, then recycles the bitmap and sends the size tagged with
            // this row's position.
            class MyThread implements Runnable {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = position;
                    Bundle bundle = new Bundle();
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(picPath);
                    if (bitmap != null) {
                        bundle.putInt("dw", bitmap.getWidth());
                        bundle.putInt("dh", bitmap.getHeight());
                        bitmap.recycle();
                    }
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
            MyThread myThread = new MyThread();
            Thread thread = new Thread(myThread);
            thread.start();
            return view;
        }

        private class ViewHolder {
            public MultiImageView image;
            public int position;
        }
    }
}
