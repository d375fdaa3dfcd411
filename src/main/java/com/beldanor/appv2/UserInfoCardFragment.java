/*
 * Shows a member card (avatar, nickname or id, and signature) built from a member stored in the
 * fragment arguments, with an optional custom layout. Tapping the card opens UserActivity from any
 * other screen, or UserInfoActivity when already inside UserActivity. When UserInfoActivity
 * returns RESULT_OK, the card in the fragLogin container is replaced by a new one for the current
 * member.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.MemberUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInfoCardFragment extends Fragment {
    /**
     * Default layout, replaced in onCreate by the "layoutCode" argument when one was given.
     */
    public int layoutCode = R.layout.fragment_user_info_card;

    public static UserInfoCardFragment newInstance(Member member) {
        UserInfoCardFragment frag = new UserInfoCardFragment();
        Bundle params = new Bundle();
        params.putSerializable("member", member);
        frag.setArguments(params);
        return frag;
    }

    public static UserInfoCardFragment newInstance(Member member, int layout) {
        UserInfoCardFragment frag = new UserInfoCardFragment();
        Bundle params = new Bundle();
        params.putSerializable("member", member);
        // Kept in the arguments too, so a card the system makes again has the same layout.
        params.putInt("layoutCode", layout);
        frag.setArguments(params);
        frag.layoutCode = layout;
        return frag;
    }

    ImageUtils imageUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one-argument factory stores no "layoutCode", so the field's current value is kept as
        // the fallback.
        layoutCode = getArguments().getInt("layoutCode", layoutCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Whatever layout is used must contain imageAvator, txtNickname, txtSignature and
        // userInfoCard, since they are looked up and cast below.
        View v = inflater.inflate(layoutCode, container, false);
        imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST, R.drawable.ic_avator_diary_default2);
        Bundle bundle = getArguments();
        final Member member = (Member) bundle.getSerializable("member");
        if (member != null) {
            if (member.getAvator() != null) {
                CircleImageView img = (CircleImageView) v.findViewById(R.id.imageAvator);
                imageUtils.load(member.getAvator(), img);
            }
            // Falls back to the id only when the nickname is null; an empty nickname is shown as
            // is.
            if (member.getNickName() != null) {
                ((TextView) v.findViewById(R.id.txtNickname)).setText(member.getNickName());
            } else {
                ((TextView) v.findViewById(R.id.txtNickname)).setText(member.getId());
            }
            ((TextView) v.findViewById(R.id.txtSignature)).setText(member.getSignature());
        }

        View userInfoCard = v.findViewById(R.id.userInfoCard);
        userInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//        Aty跳转控制用户资料和用户详情
                if (!getActivity().getClass().equals(UserActivity.class)) {
                    Intent it = new Intent(getActivity(), UserActivity.class);
                    it.putExtra("member", member);
                    startActivity(it);
                } else {
                    Intent it = new Intent(getActivity(), UserInfoActivity.class);
                    it.putExtra("member", member);
                    // Request code 0 is the one onActivityResult checks below.
                    startActivityForResult(it, 0);
                }

            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
//                    重新显示LoginSuccess
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // Uses the one-argument factory, so the new card always has the default layout
                    // whatever layout this card had. It shows the member that the update stored as
                    // current.
                    transaction.replace(R.id.fragLogin, UserInfoCardFragment.newInstance(MemberUtils.getInstance().getCurrentMember()), Const.FRAGMENT_TAG_LOGIN_SUCCESS);
                    transaction.commit();
                }
        }
    }
}
