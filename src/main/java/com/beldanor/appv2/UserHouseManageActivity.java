/*
 * Shows the member's house management menu: a toolbar with a back button, plus buttons for adding
 * a house, houses pending review, houses taken offline and the member's own houses, while the
 * draft button is hidden. Adding and pending review each open their own screen. The offline and
 * own-houses buttons both open HouseListActivity with the current member's id, and only the
 * CALLER_PARAMS extra tells the two apart.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.MemberUtils;

public class UserHouseManageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_house_manage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar stands in for the action bar, with its default title hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // 返回按钮的监听器
        CustomizeHelper.registBackBtn(this, null);

        // The draft entry is hidden when the screen is built, so no button for it is shown here.
        findViewById(R.id.btnHouseDraft).setVisibility(View.GONE);

        /**
         * 添加房源
         */
        findViewById(R.id.btnAddHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserHouseManageActivity.this, UserAddHouseActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 房源待审
         */
        findViewById(R.id.btnHouseForAudit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserHouseManageActivity.this, UserCommissionListActivity.class);
                startActivity(intent);

            }
        });

        /**
         * 下架房源
         */
        findViewById(R.id.btnHouseOffline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(UserHouseManageActivity.this, HouseListActivity.class);
                // 表明从此处进入
                intent.putExtra("CALLER_TYPE", 2);
                // CALLER_TYPE 2 with CALLER_PARAMS 2 marks the offline-houses entry; the
                // own-houses button below sends 3 with the same CALLER_TYPE, and that number is
                // the only difference between the two intents.
                intent.putExtra("CALLER_PARAMS", 2);
                // The member is read when the button is tapped, not when the screen is built, so a
                // current member must be set at that moment.
                intent.putExtra("memberId", MemberUtils.getInstance().getCurrentMember().getId());
                startActivity(intent);
            }
        });


        /**
         * 我的房源列表
         */
        findViewById(R.id.btnMyhouseList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserHouseManageActivity.this, HouseListActivity.class);
                // 表明从此处进入
                intent.putExtra("CALLER_TYPE", 2);
                intent.putExtra("CALLER_PARAMS", 3);
                intent.putExtra("memberId", MemberUtils.getInstance().getCurrentMember().getId());
                startActivity(intent);
            }
        });

    }
}
