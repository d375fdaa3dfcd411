/*
 * Shows a list of members tied to the current member by follows, in one of two directions picked
 * by followListType, and lets the user open a member's page or, in the first direction, swipe a
 * row to drop that follow. onCreateView builds the slide menu, wires the click handlers, attaches
 * ItemAdapter and posts one request whose JSON reply replaces followList. The adapter and both
 * listeners read the followList field on each call, so a list assigned by a reply shows up on the
 * next notifyDataSetChanged. followListType must be set before the view is created, because the
 * menu and the request URL are chosen only there.
 */
package com.beldanor.client;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.UserActivity;
import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.sdlv.Menu;
import com.beldanor.appv2.widget.sdlv.MenuItem;
import com.beldanor.appv2.widget.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FollowersFragment extends Fragment {

    /**
     * Set to an empty list in onCreateView so the adapter reports zero rows until the reply
     * arrives; after that the load reply replaces it and each successful delete shrinks it.
     */
    private List<Member> followList;
    /**
     * Kept in a field so the delete reply callback can refresh the rows after removing one.
     */
    private ItemAdapter adapter;
    //0:我的关注，1：关注我的
    private int followListType = 0;

    /**
     * Created again with each new view in onCreateView; getView uses it to load avatar images.
     */
    private ImageUtils imageUtils;

    public int getFollowListType() {
        return followListType;
    }

    /**
     * Takes effect only if called before onCreateView; changing it after the view exists alters
     * neither the menu nor the loaded list.
     */
    public void setFollowListType(int followListType) {
        this.followListType = followListType;
    }

    public FollowersFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        followList = new ArrayList<>();
        imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_followers, container, false);
        SlideAndDragListView followListView = (SlideAndDragListView) view.findViewById(R.id.followList);
        // The menu height comes from the row height dimension, so the swiped buttons line up with
        // the list rows.
        Menu menu = new Menu((int) getResources().getDimension(R.dimen.followers_row_height), new ColorDrawable(Color.WHITE), false);
        // Only type 0 gets the delete button; for type 1 the menu is set with no items added.
        if (followListType == 0) {
            MenuItem delItem = new MenuItem.Builder()
                    .setWidth(200)
                    .setBackground(new ColorDrawable(Color.RED))
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setDirection(-1)
                    .build();
            menu.addItem(delItem);
        }

        followListView.setMenu(menu);
        followListView.setOnSlideListener(new SlideAndDragListView.OnSlideListener() {

            @Override
            public void onSlideOpen(View view, View parentView, int position, int direction) {
            }

            @Override
            public void onSlideClose(View view, View parentView, int position, int direction) {
            }
        });
        followListView.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {

            @Override
            public int onMenuItemClick(View v, final int itemPosition, int buttonPosition, int direction) {
                LogUtils.d("", "itemPosition:" + itemPosition);
                LogUtils.d("", "buttonPosition:" + buttonPosition);
                LogUtils.d("", "direction:" + direction);
                Map<String, String> params = new HashMap<>();
                params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
                // The member is taken here, so the reply removes this member's row (Member
                // equals by id) wherever it sits by then.
                final Member follow = followList.get(itemPosition);
                params.put("followId", follow.getId());
                params.put("type", "1");
                // The row is removed only inside this reply, so the list on screen stays unchanged
                // until the server answers.
                VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?follow", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Result result = JsonUtils.jsonToBean(s, Result.class);
                            LogUtils.toast(result.getMsg());
                            // The server message is toasted in every case, but the row is dropped
                            // only when the result reports success.
                            if (result.isSuccess()) {
                                followList.remove(follow);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            LogUtils.printStack(e);
                        }
                    }
                });
                return 0;
            }
        });
        followListView.setOnListItemClickListener(new SlideAndDragListView.OnListItemClickListener() {
            @Override
            public void onListItemClick(View v, int position) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                // The Member object itself goes into the intent, so the user page gets the row's
                // data without another request.
                intent.putExtra("member", followList.get(position));
                startActivity(intent);
            }
        });
        adapter = new ItemAdapter();
        followListView.setAdapter(adapter);

        String url;
        // The same params and handler serve both directions; only the endpoint differs by
        // followListType.
        if (followListType == 0) {//我的关注
            url = "/appv2.do?myFollowList";
        } else {//关注我的
            url = "/appv2.do?followMeList";
        }
        Map<String, String> params = new HashMap<>();
        params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
        VolleyUtils.connect(Request.Method.POST, Const.HOST + url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The toast is only a notice and parsing still runs: "[]" yields an empty
                    // list, while a blank reply makes the JSONArray constructor throw, which is
                    // caught below and leaves the old list in place.
                    if (s == null || s.trim().equals("") || s.equals("[]")) {
                        LogUtils.toast("暂无数据");
                    }
                    // A new list is assigned rather than appended to, so the adapter, which reads
                    // the field on every call, shows exactly the rows in the reply.
                    followList = JsonUtils.jsonToBean(new JSONArray(s), Member.class);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    LogUtils.printStack(e);
                }

            }
        });

        return view;
    }

    /**
     * An inner class, so it reads the fragment's current followList and imageUtils directly
     * instead of holding its own copies.
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return followList.size();
        }

        @Override
        public Object getItem(int position) {
            return followList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so after a delete every later row's id shifts down
            // by one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is offered; the ViewHolder stored as
            // the tag saves repeated findViewById calls on reused rows.
            if (convertView == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_followers, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.txtNickname);
                holder.image = (ImageView) view.findViewById(R.id.imageAvator);
                holder.signature = (TextView) view.findViewById(R.id.txtSignature);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Member member = followList.get(position);
            holder.name.setText(member.getNickName());
            holder.signature.setText(member.getSignature());
            // A null or empty avatar falls back to the default drawable; setting it explicitly
            // also replaces an avatar left over in a recycled row.
            if (member.getAvator() != null && !member.getAvator().equals("")) {
                imageUtils.load(member.getAvator(), holder.image);
            } else {
                holder.image.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.item_def));
            }
            return view;
        }

        /**
         * Holds the three child views of one row so that getView can rebind a reused row to
         * another member.
         */
        private class ViewHolder {
            public TextView name;
            public ImageView image;
            public TextView signature;
        }
    }
}
