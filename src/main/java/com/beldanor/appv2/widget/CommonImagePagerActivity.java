/*
 * Shows a swipeable full-screen set of images. The image URLs, the start position and an optional
 * title come from the launching intent. The adapter creates pages as the pager asks for them. Each
 * page loads its image through ImageUtils behind a progress dialog, and a position-to-view map
 * lets destroyItem remove exactly the view it added. When the title equals a specific report
 * title, images are scaled to fit the width.
 */
package com.beldanor.appv2.widget;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldanor.appv2.R;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommonImagePagerActivity extends AppCompatActivity {
    ViewPager imagePager;
    List<String> imageList;
    private int currentPosition;
    private String title;
    private ImageUtils imageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_image_pager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CustomizeHelper.registBackBtn(this, null);

        // The unchecked cast needs the extra to be a List of String; getCount calls size on it, so
        // a missing extra fails once the adapter is used.
        this.imageList = (List<String>) getIntent().getSerializableExtra("imageList");
        // Start page, 0 when the extra is absent.
        this.currentPosition = getIntent().getIntExtra("position", 0);
        this.title=getIntent().getStringExtra("title");
        if(title!=null){
            TextView toolbarTitle=(TextView)findViewById(R.id.toolbarTitle);
            toolbarTitle.setText(title);
        }

        imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_FIRST);
        this.imagePager = (ViewPager) findViewById(R.id.commonImagePager);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        imagePager.setAdapter(adapter);
        // Set after setAdapter, because the pager needs the adapter's count to move to this
        // position.
        imagePager.setCurrentItem(currentPosition);
    }

    class ViewPagerAdapter extends PagerAdapter {
        /**
         * Maps each live page position to its view, so destroyItem removes the same view that
         * instantiateItem added.
         */
        Map<Integer, View> pagerItemViewCache = new HashMap<Integer, View>();

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.d("", "destroyItem-pos:" + position);
            // The cached view is the same object the pager passed in, because instantiateItem
            // returns the view it caches.
            container.removeView(pagerItemViewCache.get(position));
            pagerItemViewCache.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LogUtils.d("", "instantiateItem-pos:" + position);
            View view = getLayoutInflater().inflate(R.layout.item_common_image_pager, container, false);
            ScaleImageView imageView = (ScaleImageView) view.findViewById(R.id.imageContent);
            // One progress dialog per created page; it is dismissed in onLoadingFailed,
            // onLoadingComplete and onLoadingCancelled.
            final ProgressDialog progressDialog = LogUtils.progressDialog(CommonImagePagerActivity.this, "正在加载图片", "请稍等....");
            imageUtils.load(imageList.get(position), imageView, new ImageLoadingListener() {
                // A new list is created for each page instance, so the fade-in runs on the first
                // completed load of every newly created page.
                final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    progressDialog.dismiss();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Log.e("---loadComplete----","loadComplete is start");
                    progressDialog.dismiss();
                    if (loadedImage != null) {
                        ScaleImageView imageView = (ScaleImageView) view;
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        if (firstDisplay) {
                            // Fades the image in over 1000 ms, once per URI for this listener.
                            FadeInBitmapDisplayer.animate(imageView, 1000);
                            displayedImages.add(imageUri);
                        }
                        // The constant is compared first, so a null title simply skips the width
                        // scaling.
                        if("图文报告".equals(title)){
                            imageView.setMatrixType(ScaleImageView.MATRIX_WIDTH);
                        }
                        // Runs after the matrix type is chosen so the view's setup uses it.
                        imageView.setupView();
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    progressDialog.dismiss();
                }
            });
            container.addView(view);
            pagerItemViewCache.put(position, view);
            return view;
        }
    }
}
