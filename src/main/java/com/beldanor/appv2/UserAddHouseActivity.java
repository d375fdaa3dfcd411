/*
 * Lets a signed-in member submit a house for sale. The building is chosen in
 * BuildingSelectorActivity, and onActivityResult stores its reply in buildingId and buildingName.
 * The submit handler then checks the building and each required text field in turn, stopping at
 * the first empty one with a toast, and posts the form. A successful reply closes the screen;
 * otherwise the screen stays open with the input kept.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.BuildingSelectorActivity;

import java.util.HashMap;
import java.util.Map;

public class UserAddHouseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_add_house);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CustomizeHelper.registBackBtn(this, null);

        // 进入页面时不弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Request code 0 ties the selector's reply to the matching check in onActivityResult.
        findViewById(R.id.btnSelectBuildingName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAddHouseActivity.this, BuildingSelectorActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A building must be picked first. buildingId stays null until the selector
                // returns OK, and a whitespace-only id counts as empty.
                if(buildingId==null || buildingId.trim().equals("")) {
                    LogUtils.toast("请选择楼盘");
                    return;
                }

                String txtArea = ((EditText)findViewById(R.id.txtArea)).getText().toString();
                String txtRooms = ((EditText)findViewById(R.id.txtRooms)).getText().toString();
                String txtPrice = ((EditText)findViewById(R.id.txtPrice)).getText().toString();
                String txtContactName = ((EditText)findViewById(R.id.txtContactName)).getText().toString();
                String txtTel = ((EditText)findViewById(R.id.txtTel)).getText().toString();
                String txtFloor = ((EditText)findViewById(R.id.txtFloor)).getText().toString();

                // Checks run in screen order: area, rooms, price, contact name, phone. Floor is
                // not checked, so it may be sent as an empty string. Values are sent as typed,
                // neither trimmed nor parsed.
                if(txtArea==null || txtArea.trim().equals("")) {
                    LogUtils.toast("请输入面积");
                    return;
                }

                if(txtRooms==null || txtRooms.trim().equals("")) {
                    LogUtils.toast("请输入户型");
                    return;
                }

                if(txtPrice==null || txtPrice.trim().equals("")) {
                    LogUtils.toast("请输入价格");
                    return;
                }

                if(txtContactName==null || txtContactName.trim().equals("")) {
                    LogUtils.toast("请输入联系人");
                    return;
                }

                if(txtTel==null || txtTel.trim().equals("")) {
                    LogUtils.toast("请输入联系电话");
                    return;
                }

                Map<String,String> params = new HashMap<>();
                params.put("buildingName", buildingName);
                params.put("rooms", txtRooms);
                params.put("floor", txtFloor);
                params.put("area", txtArea);
                params.put("price", txtPrice);
                params.put("contactName", txtContactName);
                params.put("tel", txtTel);
                // Needs a signed-in member; memberId is read at submit time, not when the screen
                // opens.
                params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
                VolleyUtils.connect(Request.Method.POST, Const.HOST+"/appv2.do?houseOwnerSaleAdd", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        Result result = JsonUtils.jsonToBean(json, Result.class);
                        // When the result is not successful nothing is shown, and the form stays
                        // filled for another try.
                        if (result.isSuccess()) {
                            LogUtils.toast("提交成功");
                            UserAddHouseActivity.this.finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Both stay null until a building is picked, and a later pick replaces them.
     */
    String buildingName = null;
    String buildingId = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection (result not OK) leaves the earlier pick and its label unchanged.
        if(requestCode==0 && resultCode==RESULT_OK)
        {
            buildingId = data.getExtras().getString("buildingId");
            buildingName = data.getExtras().getString("buildingName");
            ((TextView) findViewById(R.id.txtBuildingName)).setText(buildingName);
        }
    }
}
