/*
 * Shows a member's profile page: the signed-in member's own page, or another member's page passed
 * in through the intent extra "member". onCreate picks the member and works out from the signed-in
 * member whether the page is the viewer's own (isManage). It then shows either a profile card
 * fragment or a login-needed fragment, and hides rows to match. For another member's page it asks
 * the server whether the signed-in member already follows them, and stores the answer in isFollow,
 * which the follow button reads. Logout swaps the card back to the login-needed fragment in place,
 * without restarting the activity.
 */
package com.beldanor.appv2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class UserActivity extends AppCompatActivity {

    /**
     * Becomes true when the follow check reports a follow or when a follow request returns; the
     * follow button sends a request only while it is false.
     */
    boolean isFollow;

    /**
     * Member whose page is shown. onCreate reassigns it from the intent or from the signed-in
     * member, so a value set through setMember before onCreate is replaced.
     */
    Member member;
    public void setMember(Member member) {
        this.member = member;
    }

    /**
     * True when the page belongs to the signed-in member; it unlocks logout and the own-account
     * rows. onCreate resets it to false and recomputes it, so setIsManage has effect only after
     * that.
     */
    boolean isManage;
    public void setIsManage(boolean isManage) {
        this.isManage = isManage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CustomizeHelper.registBackBtn(this, null);

        // Clicking while isFollow is true does nothing, so this button never unfollows. The
        // request sends type "0", with the signed-in member as memberId and the shown member as
        // followId. The reply's message is toasted and the button switches to the followed icon.
        final ImageButton btnFollow = (ImageButton)findViewById(R.id.toolbarFollow);
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFollow)
                {
                    Map<String,String> params = new HashMap<>();
                    params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
                    params.put("followId", member.getId());
                    params.put("type", "0");
                    VolleyUtils.connect(Request.Method.POST, Const.HOST+"/appv2.do?follow", params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String json) {
                            Result result = JsonUtils.jsonToBean(json, Result.class);
                            LogUtils.toast(result.getMsg());
                            isFollow = true;
                            btnFollow.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_followed));
                            btnFollow.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        // The listeners are bound before member is chosen, but they read member only when clicked,
        // so btnMyDiary uses the member assigned below.
        bindBtnClick(R.id.btnFavorite);
        bindBtnClick(R.id.btnMyDiary);
        bindBtnClick(R.id.btnMyDiaryDraft);
        bindBtnClick(R.id.btnFollowers);
        bindBtnClick(R.id.btnMessage);


        // Example: no extra and a signed-in member gives that member with isManage true. An extra
        // whose id equals the signed-in id also gives true. An extra for someone else, or no one
        // signed in, gives false.
        isManage = false;
        member = (Member)getIntent().getSerializableExtra("member");
        if(member==null) {
            member = MemberUtils.getInstance().getCurrentMember();
            if(member!=null)
                isManage = true;
        }
        else{
            Member loginMember = MemberUtils.getInstance().getCurrentMember();
            if(loginMember!=null && member.getId().equals(loginMember.getId()))
                isManage = true;
        }

        // The follow check runs only when a signed-in member views someone else's page. With no
        // one signed in the button is hidden; on one's own page it keeps its layout state. Until
        // the reply arrives, isFollow stays false.
        if(MemberUtils.getInstance().getCurrentMember() == null)
        {
            btnFollow.setVisibility(View.INVISIBLE);
        }
        else if(member!=null && !isManage)
        {
            Map<String,String> params = new HashMap<>();
            params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
            params.put("followId", member.getId());
            VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?followCheck", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    Result result = JsonUtils.jsonToBean(json, Result.class);
                    if (result.isSuccess()) {
                        isFollow = true;
                        btnFollow.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_followed));
                        btnFollow.setVisibility(View.VISIBLE);
                    } else {
                        isFollow = false;
                        btnFollow.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_follow));
                        btnFollow.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        final TextView btnLogout = (TextView)findViewById(R.id.btnLogout);

        // A known member gets a profile card, registered under the login-success tag so it can be
        // found by tag.
        if(member!=null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragLogin, UserInfoCardFragment.newInstance(member), Const.FRAGMENT_TAG_LOGIN_SUCCESS);
            transaction.commit();

            // Viewing someone else hides logout and every own-account entry, and relabels the
            // diary row, so only that member's diary stays reachable.
            if(isManage)
            {
                btnLogout.setVisibility(View.VISIBLE);
            }
            else
            {
                btnLogout.setVisibility(View.INVISIBLE);
                findViewById(R.id.btnFavorite).setVisibility(View.GONE);
                findViewById(R.id.btnFollowers).setVisibility(View.GONE);
                findViewById(R.id.btnMessage).setVisibility(View.GONE);
                findViewById(R.id.btnMyDiaryDraft).setVisibility(View.GONE);
                findViewById(R.id.btnMyHouse).setVisibility(View.GONE);

                ((TextView)findViewById(R.id.labelMyDiary)).setText("TA的日记");
                findViewById(R.id.rowAbout).setVisibility(View.GONE);
            }
        }
        else{
            // With no member at all, this builds the same state that the logout handler sets
            // below.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragLogin, new LoginNeedFragment(), Const.FRAGMENT_TAG_LOGIN_NEED);
            transaction.commit();
            btnLogout.setVisibility(View.INVISIBLE);
            findViewById(R.id.rowManageFunction).setVisibility(View.GONE);
            findViewById(R.id.rowMyThing).setVisibility(View.GONE);
        }

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared through MemberUtils first, then the no-member view is
                // rebuilt in place. The follow button and isFollow are not touched.
                MemberUtils.logout();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.fragLogin, new LoginNeedFragment(), Const.FRAGMENT_TAG_LOGIN_NEED);
                transaction.commit();
                btnLogout.setVisibility(View.INVISIBLE);
                findViewById(R.id.rowManageFunction).setVisibility(View.GONE);
                findViewById(R.id.rowMyThing).setVisibility(View.GONE);
            }
        });

        // These rows open their screens directly, with no extras; the daily report opens as a
        // dialog fragment tagged "dailyReportDlg".
        findViewById(R.id.btnMyHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, UserHouseManageActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnDailyReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyReportDlgFragment dailyReportDlg = new DailyReportDlgFragment();
                dailyReportDlg.show(getFragmentManager(), "dailyReportDlg");
            }
        });

        findViewById(R.id.btnAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, AboutIhomeActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Gives each listed row one shared listener that branches on the row id captured at bind time.
     * btnMyDiary passes the shown member's nick name and id, so it lists the diary of whoever owns
     * this page. The other rows open screens with no extras, and btnMessage only shows a toast. An
     * id not listed here gets a listener that does nothing.
     */
    private void bindBtnClick(final int btnCode) {
        View v = findViewById(btnCode);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnCode==R.id.btnFavorite)
                {
                    Intent intent = new Intent(UserActivity.this, UserFavoriteActivity.class);
                    startActivity(intent);
                }
                else if(btnCode==R.id.btnFollowers)
                {
                    Intent intent = new Intent(UserActivity.this, FollowersActivity.class);
                    startActivity(intent);
                }
                else if(btnCode==R.id.btnMyDiary)
                {
                    Intent intent = new Intent(UserActivity.this, DiaryListActivity.class);
                    intent.putExtra("subTitle", member.getNickName());
                    intent.putExtra("memberId", member.getId());
                    startActivity(intent);
                }
                else if(btnCode==R.id.btnMyDiaryDraft)
                {
                    Intent intent = new Intent(UserActivity.this, DiaryDraftListActivity.class);
                    startActivity(intent);
                }
                else if(btnCode==R.id.btnMessage)
                {
                    LogUtils.toast("开发中，敬请期待。");
                }
            }
        });
    }
}
