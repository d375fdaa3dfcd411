/*
 * Switches between two follow lists with a pair of text tabs: each tap builds a fresh
 * FollowersFragment for the chosen type, replaces whatever fills followContent and recolours both
 * tabs. No fragment is reused, so going back to a tab starts a new instance; the screen opens on
 * type 0.
 */
package com.beldanor.appv2;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.client.FollowersFragment;

/**
 * The signed-in member's follow lists on two tabs: the members followed (我的关注) and the
 * members following (关注我的). Each tab shows a FollowersFragment of that list type.
 */
public class FollowersActivity extends AppCompatActivity {

    /**
     * Kept as fields so showList can recolour both tabs on every switch.
     */
    private TextView tabMyFollow;
    private TextView tabFollowMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);
        CustomizeHelper.registBackBtn(this, null);

        tabMyFollow = (TextView) findViewById(R.id.tabMyFollow);
        tabFollowMe = (TextView) findViewById(R.id.tabFollowMe);
        tabMyFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(0);
            }
        });
        tabFollowMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(1);
            }
        });
        showList(0);
    }

    /**
     * Puts a new FollowersFragment of the given type (0: my follows, 1: my followers) in place and
     * highlights its tab. The type is set before the fragment creates its view, as it requires.
     */
    private void showList(int followListType) {
        FollowersFragment frag = new FollowersFragment();
        frag.setFollowListType(followListType);
        // replace drops the previous fragment, and with no back stack entry the back button leaves
        // the screen instead of returning to the other tab.
        getFragmentManager().beginTransaction().replace(R.id.followContent, frag).commit();

        int selected = ContextCompat.getColor(this, R.color.colorPrimary);
        int normal = ContextCompat.getColor(this, R.color.common_title_color);
        // Exactly one tab is highlighted for type 0 or 1.
        tabMyFollow.setTextColor(followListType == 0 ? selected : normal);
        tabFollowMe.setTextColor(followListType == 1 ? selected : normal);
    }
}
