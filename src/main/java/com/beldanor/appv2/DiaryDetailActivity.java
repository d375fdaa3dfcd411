/*
 * Shows one diary fetched from the server by the id in the starting intent, and lets the reader
 * favorite it, comment on it, page through comments and share it to WeChat. onCreate sends the
 * detail request, the favorite check and the first comment page, then binds the buttons and the
 * scroll listener. The detail reply fills the diary, sections and mainImage fields, which the
 * favorite handler and wechatShare read later. memberFavStatus is shared between the favorite
 * check and the favorite button. curPageNo is shared by refreshComment, the scroll listener and
 * comment submission.
 */
package com.beldanor.appv2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.Diary;
import com.beldanor.appv2.model.DiaryComment;
import com.beldanor.appv2.model.DiarySection;
import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.CommonImagePagerActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryDetailActivity extends AppCompatActivity {
    /**
     * Read from the "diaryId" intent extra and sent with every request this screen makes.
     */
    private String diaryId;
    /**
     * False until the favoriteCheck reply says otherwise, so a click before that reply arrives
     * goes to favoriteAdd.
     */
    private boolean memberFavStatus;
    /**
     * 1-based page of comments, ten rows per page: scrolling to the bottom raises it, an empty or
     * failed page lowers it again, and a new comment resets it to 1.
     */
    private int curPageNo = 1;
    private IWXAPI api;
    /**
     * Assigned only in the detail reply; wechatShare uses its drawing cache as the share
     * thumbnail.
     */
    ImageView mainImage;

    /**
     * Null until the detail reply has been parsed, which is why wechatShare checks both diary and
     * sections before using them.
     */
    Diary diary;
    List<DiarySection> sections;
    private ImageUtils imageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CustomizeHelper.registBackBtn(this, null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The same app id string is passed to the factory and to registerApp, and both run before
        // any share button can reach sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        diaryId = getIntent().getStringExtra("diaryId");

        // A missing or blank id returns before any request or listener is set up, leaving only the
        // toolbar and back button working.
        if (diaryId==null || diaryId.trim().equals("")) return;
        // One instance loads the main image, the section images and the comment avatars.
        imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_ALWAYS);

        Map<String, String> params = new HashMap<>();
        params.put("diaryId", diaryId);
        // The reply is parsed three ways: the whole object into Diary, its "sections" array into
        // DiarySection beans and its "member" object into Member. A missing key throws
        // JSONException, which is caught below, and the views after that point stay unfilled.
        VolleyUtils.connect(Request.Method.POST,
                Const.HOST + "/appv2.do?diaryDetail"
                , params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            diary = JsonUtils.jsonToBean(response, Diary.class);
                            JSONObject diaryObj = new JSONObject(response);
                            JSONArray sectionArr = diaryObj.getJSONArray("sections");
                            sections = JsonUtils.jsonToBean(sectionArr, DiarySection.class);

                            JSONObject memberObj = diaryObj.getJSONObject("member");
                            Member member = JsonUtils.jsonToBean(memberObj.toString(), Member.class);

                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            // Shows the author's card in the fragLogin container. Any fragment
                            // already there is replaced. The answer may come after the reader has
                            // left the screen, when a plain commit would throw.
                            transaction.replace(R.id.fragLogin
                                    , UserInfoCardFragment.newInstance(member, R.layout.fragment_user_info_card_2)
                                    , Const.FRAGMENT_TAG_LOGIN_SUCCESS);
                            transaction.commitAllowingStateLoss();

                            TextView txtAuthor = (TextView)findViewById(R.id.txtAuthor);
                            TextView txtDiaryDate = (TextView)findViewById(R.id.txtDiaryDate);
                            TextView txtFavCount = (TextView) findViewById(R.id.txtFavCount);

                            txtAuthor.setText(member.getNickName());
                            txtDiaryDate.setText(" · " + diary.getDiaryDate());
                            // A null count is replaced by 0 so the screen shows 0 and the favorite
                            // handler's null checks pass; the first successful add then shows 1.
                            if (diary.getCollectCount()!=null) {
                                txtFavCount.setText(diary.getCollectCount().toString());
                            }
                            else {
                                diary.setCollectCount(0);
                                txtFavCount.setText(diary.getCollectCount().toString());
                            }

                            TextView txtDiaryTitle = (TextView)findViewById(R.id.txtDiaryTitle);
                            txtDiaryTitle.setText(diary.getTitle());

                            mainImage = (ImageView)findViewById(R.id.mainImage);
                            imageUtils.load(diary.getMainImage(), mainImage);

                            LinearLayout diarySections = (LinearLayout)findViewById(R.id.diarySections);
                            // Pre-incremented below, so the first section gets 0; positions match
                            // imageList indexes, for example 0, 1 and 2 for three sections.
                            int seq = -1;
                            // 日记图片查看器的数据列表
                            final List<String> imageList = new ArrayList<>();
                            // Every section's image goes in, including empty ones, so list
                            // positions stay aligned with section order; sections without an image
                            // have a hidden view and so cannot be tapped.
                            for (DiarySection section : sections) {
                                imageList.add(section.getImage());
                            }
                            for (final DiarySection section : sections) {
                                View sectionView = getLayoutInflater().inflate(R.layout.item_diary_detail_section, null);
                                ImageView imgSectionImage = (ImageView)sectionView.findViewById(R.id.imgSectionImage);
                                String imagePath = section.getImage();
                                // The literal text "null" is treated the same as a missing or
                                // blank path.
                                if (imagePath==null || imagePath.equals("null") || imagePath.trim().length()<=0) {
                                    imgSectionImage.setVisibility(View.GONE);
                                } else {
                                    imageUtils.load(section.getImage(), imgSectionImage);
                                    imgSectionImage.setVisibility(View.VISIBLE);
                                }
                                TextView txtSection = (TextView)sectionView.findViewById(R.id.txtSection);
                                txtSection.setText(section.getContent());

                                // A final copy of the counter is needed for the anonymous
                                // listener, and each section keeps its own value.
                                final int imgSeq = ++seq;
                                imgSectionImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(DiaryDetailActivity.this, CommonImagePagerActivity.class);
                                        // The cast lets putExtra take the ArrayList as a
                                        // Serializable extra, so the viewer gets the whole list
                                        // and the start position.
                                        intent.putExtra("imageList", (Serializable) imageList);
                                        intent.putExtra("title", "日记图片");
                                        intent.putExtra("position", imgSeq);
                                        startActivity(intent);
                                    }
                                });

                                // Sections are appended in the order the server sent them.
                                diarySections.addView(sectionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                        } catch (JSONException e) {
                            LogUtils.printStack(e);
                        }
                    }
                }
        );

        // The check runs only for a logged-in member; a successful Result means this member
        // already favorites the diary, and the heart icon is set to match.
        if (MemberUtils.getInstance().getCurrentMember()!=null) {
            Map<String, String> params2 = new HashMap<>();
            params2.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
            params2.put("diaryId", diaryId);
            VolleyUtils.connect(Request.Method.POST,
                    Const.HOST + "/appv2.do?favoriteCheck"
                    , params2, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Result result = JsonUtils.jsonToBean(response, Result.class);
                            memberFavStatus = result.isSuccess();
                            ImageView btn = (ImageView)findViewById(R.id.btnFavorite);
                            if (memberFavStatus) {
                                btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart));
                            } else {
                                btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart_dark_hollow));
                            }
                        }
                    }
            );
        }

        findViewById(R.id.btnFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept final so the reply callback can change the icon of the button that was
                // tapped.
                final ImageView btn = (ImageView)v;
                if (MemberUtils.getInstance().getCurrentMember()!=null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
                    params.put("diaryId", diaryId);
                    String url;
                    // The endpoint is picked from the state at the moment of the click, and its
                    // reply is read by that same state. The state is flipped only after the server
                    // reports success.
                    final boolean wasFavorite = memberFavStatus;
                    if (memberFavStatus) {
                        // 已收藏，执行取消收藏操作
                        url = "/appv2.do?favoriteRemove";
                    } else {
                        // 未收藏，执行收藏操作
                        url = "/appv2.do?favoriteAdd";
                    }
                    // The diary id and member id are the only parameters, and both endpoints take
                    // the same ones.
                    VolleyUtils.connect(Request.Method.POST,
                            Const.HOST + url
                            , params, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Result result = JsonUtils.jsonToBean(response, Result.class);
                                    // On failure the icon, the state and the count are left
                                    // unchanged, and only the server's message is shown.
                                    if (result.isSuccess()) {
                                        TextView txtFavCount = (TextView)findViewById(R.id.txtFavCount);

                                        if (wasFavorite) {
                                            btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart_dark_hollow));
                                            // 设为未收藏状态
                                            memberFavStatus = false;

                                            // Decrements only from a positive count, so the
                                            // counter never goes below zero; a count of 0 stays 0.
                                            if (diary.getCollectCount()!=null && diary.getCollectCount()>0) {
                                                diary.setCollectCount(diary.getCollectCount()-1);
                                                // 收藏数减1
                                                txtFavCount.setText(diary.getCollectCount().toString());
                                            }
                                        } else {
                                            btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart));
                                            // 设为已收藏状态
                                            memberFavStatus = true;

                                            // A count of 0 or more is raised by one, for example 4
                                            // becomes 5.
                                            if (diary.getCollectCount()!=null && diary.getCollectCount()>=0) {
                                                diary.setCollectCount(diary.getCollectCount()+1);
                                                // 收藏数加1
                                                txtFavCount.setText(diary.getCollectCount().toString());
                                            }
                                        }
                                    }
                                    // The server's message is toasted whether or not the change
                                    // succeeded.
                                    LogUtils.toast(result.getMsg());
                                }
                            }
                    );

                } else {
                    // A guest is sent to login and this screen is closed, so it is not left under
                    // the login screen.
                    LogUtils.toast("请先登录再收藏");
                    Intent intent = new Intent(DiaryDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // 刷新评论
        refreshComment();

        // 发表评论
        findViewById(R.id.btnSubmitComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login requirement as favoriting: a guest is sent to the login screen and
                // this screen closes.
                if (MemberUtils.getInstance().getCurrentMember()==null) {
                    LogUtils.toast("请先登录再发表评论");
                    Intent intent = new Intent(DiaryDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    final Member curMember = MemberUtils.getInstance().getCurrentMember();

                    final EditText edit = (EditText)findViewById(R.id.txtSubmitCommentContent);
                    String commentText = edit.getText().toString();
                    // Whitespace-only text is rejected, but accepted text is sent untrimmed.
                    if (commentText==null || commentText.trim().equals("")) {
                        LogUtils.toast("请填写评论内容");
                        return;
                    }

                    Map params = new HashMap();
                    params.put("diaryId", diaryId);
                    params.put("commentText", commentText);
                    params.put("memberId", curMember.getId());
                    VolleyUtils.connect(Request.Method.POST,
                            Const.HOST + "/appv2.do?diaryCommentSave"
                            , params, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // The server's message is shown, and the steps below run
                                    // whatever the result.
                                    Result result = JsonUtils.jsonToBean(response, Result.class);
                                    LogUtils.toast(result.getMsg());

                                    // Going back to page 1 makes refreshComment clear the list and
                                    // reload it from the top, so the new comment shows up; the tip
                                    // text is reset to its load-more wording.
                                    curPageNo = 1;
                                    TextView txtCommentLoadTip = (TextView) findViewById(R.id.txtCommentLoadTip);
                                    txtCommentLoadTip.setText("上滑加载更多");
                                    refreshComment();

                                    // The keyboard is hidden and the field cleared only after the
                                    // reply arrives, so the text stays in place while the request
                                    // is pending.
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                                    edit.setText("");
                                }
                            }
                    );

                }

            }
        });

        // 监听滚动条位置
        NestedScrollView nestedScrollView = (NestedScrollView)findViewById(R.id.nestedScrollView);
        // The bottom is reached when scrollY equals the range minus the visible extent, for
        // example 3000 − 1200 = 1800. Each such event asks for the next page.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 滚动到底部时加载下一页评论
                if (scrollY==(v.computeVerticalScrollRange()-v.computeVerticalScrollExtent())) {
                    curPageNo++;
                    refreshComment();
                }
            }
        });

        // 微信分享
        findViewById(R.id.btnWechatSession).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same string is the request's transaction tag and the selector for the chat
                // scene in wechatShare.
                wechatShare("WECHAT_STATE_SESSION");
            }
        });

        findViewById(R.id.btnWechatTimeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the timeline (Moments) scene.
                wechatShare("WECHAT_STATE_TIMELINE");
            }
        });
        findViewById(R.id.btnWechatFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the WeChat favorites scene.
                wechatShare("WECHAT_STATE_FAVORITE");
            }
        });
    }

    /**
     * transaction is both the request tag and the selector for the target scene: chat, timeline or
     * favorites. Until the diary detail response has arrived there is nothing to share, and a tap
     * does nothing; a diary without sections is shared with "..." as its description.
     */
    private void wechatShare(String transaction) {
        if (diary == null || sections == null) {
            return;
        }
        // Two separate checks give different toasts: one when WeChat is not installed, one when
        // the installed version does not support the API.
        if (!api.isWXAppInstalled()) {
            LogUtils.toast("请先安装微信");
            return;
        }
        if (!api.isWXAppSupportAPI()) {
            LogUtils.toast("请先更新微信");
            return;
        }

        // 初始化一个WXMediaMessage对象
        WXWebpageObject web = new WXWebpageObject();
        // The shared link is built from Const.SERVER, a fixed path and the diary id.
        web.webpageUrl = Const.SERVER + "/beldanor/diary_" + this.diary.getId() + ".html";
        WXMediaMessage msg = new WXMediaMessage(web);
        msg.title = this.diary.getTitle();
        // The description is the first section's text cut to at most 35 characters, with "..."
        // always appended. A 50-character text gives its first 35 characters plus "...", a
        // 10-character text is kept whole plus "...", and no sections gives just "...".
        String desc = sections.isEmpty() ? "" : sections.get(0).getContent();
        int len = 35;
        if (desc.length()<=35) {len = desc.length();}
        msg.description = desc.substring(0, len) + "...";

        // 把图片设置为分享的信息
        mainImage.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(mainImage.getDrawingCache());
        bitmap = ImageUtils.imageScale(bitmap, 0, 128f);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            LogUtils.printStack(e);
        }
        msg.thumbData = result;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction用于唯一标识一个请求
        req.transaction = transaction;
        req.message = msg;

        // 调用api接口发送数据到微信（聊天页面、朋友圈或收藏）
        if(transaction.equals("WECHAT_STATE_SESSION")){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else if(transaction.equals("WECHAT_STATE_TIMELINE")){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        else if(transaction.equals("WECHAT_STATE_FAVORITE")){
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        }

        // The detail screen closes right after the request is handed to WeChat.
        api.sendReq(req);
        finish();
    }

    /**
     * Requests page curPageNo of ten comments. A non-empty page 1 replaces the list and later
     * pages are appended. An empty or failed page moves curPageNo back one page, so the next
     * scroll to the bottom asks for the same page again: an empty page 3 sets curPageNo to 2, and
     * the next scroll makes it 3 again.
     */
    private void refreshComment() {
        // Looked up once and captured by the reply callback.
        final LinearLayout diaryComment = (LinearLayout)findViewById(R.id.diaryComment);

        Map params = new HashMap();
        params.put("diaryId", diaryId);
        params.put("pageNo", "" + curPageNo);
        params.put("rows", "10");
        VolleyUtils.connect(Request.Method.POST,
                Const.HOST + "/appv2.do?diaryCommentList"
                , params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a bare JSON array; anything else throws and is
                            // handled by the rollback in the catch below.
                            JSONArray arr = new JSONArray(response);
                            List<DiaryComment> comments = JsonUtils.jsonToBean(arr, DiaryComment.class);
                            if (comments!=null && comments.size()>0) {
                                // curPageNo is read when the reply arrives, not when the request
                                // was sent.
                                if (curPageNo==1) {
                                    // The old rows are cleared only when the new page 1 has
                                    // comments, so an empty reload keeps the rows already shown.
                                    diaryComment.removeAllViews();
                                }
                                for (DiaryComment cmt : comments) {
                                    View commentView = getLayoutInflater().inflate(R.layout.item_diary_detail_comment, null);
                                    CircleImageView imgCommentMember = (CircleImageView)commentView.findViewById(R.id.imgCommentMember);
                                    // Avatars load through the shared loader, like the diary
                                    // images.
                                    imageUtils.load(cmt.getMemberAvator(), imgCommentMember);
                                    TextView txtMemberName = (TextView)commentView.findViewById(R.id.txtMemberName);
                                    txtMemberName.setText(cmt.getMemberName());
                                    TextView txtTimeInterval = (TextView)commentView.findViewById(R.id.txtTimeInterval);
                                    txtTimeInterval.setText(cmt.getInterval());
                                    TextView txtCommentContent = (TextView)commentView.findViewById(R.id.txtCommentContent);
                                    txtCommentContent.setText(cmt.getContent());

                                    diaryComment.addView(commentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                }
                            } else {
                                // 如果评论列表为空，则存储的当前页面指针回退一页
                                if (curPageNo>1) {
                                    curPageNo--;
                                }
                                TextView txtCommentLoadTip = (TextView)findViewById(R.id.txtCommentLoadTip);
                                // The tip switches to its no-more-comments wording, and a later
                                // comment submission sets it back.
                                txtCommentLoadTip.setText("暂无更多评论");
                            }
                        } catch (Exception e) {
                            // 如果出现异常，则存储的当前页面指针回退一页
                            if (curPageNo>1) {
                                curPageNo--;
                            }
                            LogUtils.printStack(e);
                        }
                    }
                }
        );
    }
}
