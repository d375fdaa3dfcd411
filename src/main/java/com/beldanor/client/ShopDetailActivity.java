/*
 * Shows one shop. The shop's name and, when an image address is present, its main image come from
 * the launching intent. A HouseListFragment is placed in the main content area, with the shop id
 * and description passed as arguments along with a fixed CALLER_TYPE of 3.
 */
package com.beldanor.client;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldanor.appv2.HouseListFragment;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.ImageUtils;

public class ShopDetailActivity extends AppCompatActivity {

    private ImageUtils imageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shop_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        CustomizeHelper.registBackBtn(this, null);
        imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_FIRST);

        String shopDesc = "";
        String shopId = null;
        if (this.getIntent().getExtras() != null) {
            // Bundle.getLong returns 0 when the key is missing, so the boxed value is never null
            // and an intent without shopId yields the string "0". shopId stays null only when the
            // intent has no extras at all.
            Long shopIdLong = this.getIntent().getExtras().getLong("shopId");
            if (shopIdLong != null) {
                shopId = shopIdLong.toString();
            }
            String shopName = this.getIntent().getExtras().getString("shopName");
            String shopImage = this.getIntent().getExtras().getString("shopImage");

            // getString gives null for a missing key, so shopDesc can be null here even though it
            // starts as an empty string.
            shopDesc = this.getIntent().getExtras().getString("shopDesc");

            TextView textView = (TextView) findViewById(R.id.textView);
            textView.setText(shopName);

            // A blank or missing image address skips loading and leaves the layout's own image in
            // place.
            if (shopImage != null && !shopImage.trim().equals("")) {
                ImageView img = (ImageView) findViewById(R.id.shopMainImage);
                imageUtils.load(shopImage, img);
            }
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        HouseListFragment houseListFrag = new HouseListFragment();

        Bundle fragParams = new Bundle();
        fragParams.putInt("CALLER_TYPE", 3);
        // Without extras, shopDesc is left out of the arguments, while shopId is always put,
        // possibly as null.
        if (getIntent().getExtras() != null) {
            fragParams.putString("shopDesc", shopDesc);
        }
        fragParams.putString("shopId", shopId);
        houseListFrag.setArguments(fragParams);
        // The house-list tag lets the fragment be found by that tag later. commit schedules the
        // transaction rather than running it at once.
        transaction.replace(R.id.mainContent, houseListFrag, Const.FRAGMENT_TAG_HOUSE_LIST);
        transaction.commit();
    }
}
