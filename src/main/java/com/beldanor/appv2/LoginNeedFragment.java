/*
 * Stands in for the member card while nobody is signed in; its button opens LoginActivity for
 * result with request code 0. On RESULT_OK it replaces itself in R.id.fragLogin with a
 * UserInfoCardFragment for MemberUtils' current member, shows the host's logout and member rows,
 * and passes the member to the host, which must be a UserActivity or the casts fail.
 * RESULT_CANCELED, which LoginActivity returns on its WeChat path, closes the host activity.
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

import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.MemberUtils;

public class LoginNeedFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_need, container, false);
        v.findViewById(R.id.btnUserLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),LoginActivity.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent,0);
            }
        });
        return v;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0){
            switch (resultCode){
                case Activity.RESULT_OK:{
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // The tag lets the host find the card after login.
                    transaction.replace(R.id.fragLogin, UserInfoCardFragment.newInstance(MemberUtils.getInstance().getCurrentMember()), Const.FRAGMENT_TAG_LOGIN_SUCCESS);
                    transaction.commit();
                    TextView btnLogout = (TextView) getActivity().findViewById(R.id.btnLogout);
                    btnLogout.setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.rowManageFunction).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.rowMyThing).setVisibility(View.VISIBLE);
                    ((UserActivity) getActivity()).setMember(MemberUtils.getInstance().getCurrentMember());
                    ((UserActivity) getActivity()).setIsManage(true);
                    break;
                }
                case Activity.RESULT_CANCELED:{
                    //通过微信登录或取消登录时，关闭当前activity
                    getActivity().finish();
                    break;
                }


            }


        }
    }
}
