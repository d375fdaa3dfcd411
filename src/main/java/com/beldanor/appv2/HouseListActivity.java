/*
 * Hosts the house list screen. It sets up the toolbar without a title and adds a back button. It
 * then builds HouseListFragment's arguments from the launching intent's extras and puts the
 * fragment into the main content area under a fixed tag.
 */
package com.beldanor.appv2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;

public class HouseListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CustomizeHelper.registBackBtn(this, null);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        HouseListFragment houseListFrag = new HouseListFragment();

        Bundle fragParams = new Bundle();
        // CALLER_TYPE defaults to 0 and is overwritten only when the intent supplies one.
        fragParams.putInt("CALLER_TYPE", 0);

        if(getIntent().getExtras()!=null && getIntent().getExtras().get("memberId")!=null){
            fragParams.putString("memberId", getIntent().getExtras().getString("memberId"));
        }

        if(getIntent().getExtras()!=null){
            // This is copied whenever any extras exist; a missing CALLER_PARAMS reads as 0.
            fragParams.putInt("CALLER_PARAMS",getIntent().getExtras().getInt("CALLER_PARAMS"));

            // The default of -1 tells an absent CALLER_TYPE apart from a given one, so an explicit
            // 0 is passed on too.
            if(getIntent().getExtras().getInt("CALLER_TYPE",-1) != -1) {
                fragParams.putInt("CALLER_TYPE", getIntent().getExtras().getInt("CALLER_TYPE"));
            }

            if(getIntent().getExtras().getString("searchText")!=null){
                fragParams.putString("searchText", getIntent().getExtras().getString("searchText"));
            }
        }

        String forShop = getIntent().getStringExtra("forShop");
        // Shop mode is passed on only for the exact string "true", together with livingAreaId,
        // which may be null.
        if("true".equals(forShop)){
            fragParams.putString("forShop", getIntent().getStringExtra("forShop"));
            fragParams.putString("livingAreaId", getIntent().getStringExtra("livingAreaId"));
        }

        houseListFrag.setArguments(fragParams);

        // replace drops any fragment already in mainContent.
        transaction.replace(R.id.mainContent, houseListFrag, Const.FRAGMENT_TAG_HOUSE_LIST);
        transaction.commit();
    }

}
