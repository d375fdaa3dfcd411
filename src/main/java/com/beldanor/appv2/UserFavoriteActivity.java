/*
 * Shows the member's favorites in five tabs on one TabHost. The building, house and diary tabs
 * show views declared in the layout. The two report tabs get their list fragment only when the tab
 * is selected. Tab labels are restyled after all tabs exist, because the styling loops walk the
 * tab widget's children.
 */
package com.beldanor.appv2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;

public class UserFavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_favorite);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CustomizeHelper.registBackBtn(this, null);

        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("tabBuilding").setIndicator("楼盘")
                .setContent(R.id.tabBuilding));
        tabHost.addTab(tabHost.newTabSpec("tabHouse").setIndicator("房源")
                .setContent(R.id.tabHouse));
        tabHost.addTab(tabHost.newTabSpec("tabAR").setIndicator("置业报告")
                .setContent(R.id.tabAR));
        tabHost.addTab(tabHost.newTabSpec("tabDynamicReport").setIndicator("分析报告")
                .setContent(R.id.tabDynamicReport));
        tabHost.addTab(tabHost.newTabSpec("tabDiary").setIndicator("日记")
                .setContent(R.id.tabDiary));

        // Each tab title gets the app's default typeface at 14dp, plus the shared indicator
        // background. This runs after every addTab, so each indicator already exists.
        TabWidget tabWidget = tabHost.getTabWidget();
        for(int i=0; i < tabWidget.getChildCount(); i++){
            TextView tv = (TextView)tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTypeface(AppContext.getInstance().getDefaultTypeface());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        for(int i=0; i < tabWidget.getChildCount(); i++) {
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_indicatetor_ihome);
        }

        // The listener is set after the tabs are added, so the first tab's initial selection does
        // not trigger it. Each switch to a report tab replaces its fragment with a new instance,
        // so that list is rebuilt every time the tab is shown.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if(tabId.equals("tabAR"))
                {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.tabAR, AreaReportListFragment.newInstance(true), Const.FRAGMENT_TAG_AREA_REPORT_LIST);
                    transaction.commit();
                }
                else if(tabId.equals("tabDynamicReport"))
                {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.tabDynamicReport, DynamicReportListFragment2.newInstance(true), Const.FRAGMENT_TAG_DYNAMIC_REPORT_LIST);
                    transaction.commit();
                }
            }
        });
    }
}
