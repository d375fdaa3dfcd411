/*
 * Hosts a camera fragment plus four filter buttons that choose which kinds of nearby places the
 * fragment queries. Four flags record the choice: each button click sets only its own flag to
 * true, then applyBtnStyle gives every button its selected or normal background and applyFilter
 * passes a comma-separated type list and a boolean to the fragment. cameraFragment comes either
 * from a new instance or, after a restore, from the container, and it must be set before any
 * button is clicked.
 */
package com.beldanor.client.camera;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.client.R;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends AppCompatActivity {
    CameraFragment cameraFragment;
    /**
     * Only one of the four flags is true after any click; "all" starts selected.
     */
    private boolean hasSchool = false;
    private boolean hasMetro = false;
    private boolean hasBuilding = false;
    private boolean hasAll = true;

    ImageView btnAll;
    ImageView btnSchool;
    ImageView btnMetro;
    ImageView btnBuilding;

    /**
     * Public; each applyFilter call replaces it with a newly shown dialog.
     */
    public ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        // Set up the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is shown without a title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CustomizeHelper.registBackBtn(this, null);
        // The main screen closes its "正在打开摄像头" dialog when this screen returns RESULT_OK.
        setResult(RESULT_OK);

        // The fragment is added only on first creation, so a restored instance does not get a
        // second copy in the container; it takes back the copy the system restored.
        if (null == savedInstanceState) {
            cameraFragment = CameraFragment.newInstance();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, cameraFragment)
                    .commit();
        } else {
            // After a restore the fragment is looked up by its container id instead of being
            // created again.
            cameraFragment = (CameraFragment) getFragmentManager().findFragmentById(R.id.container);
        }

        // 显示所有周边
        btnAll = (ImageView) findViewById(R.id.btnAll);
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasAll = true;
                hasSchool = false;
                hasBuilding = false;
                hasMetro = false;
                applyBtnStyle();
                applyFilter();
            }
        });
        // 显示学校周边
        btnSchool = (ImageView)findViewById(R.id.btnSchool);
        btnSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasAll = false;
                hasSchool = true;
                hasBuilding = false;
                hasMetro = false;
                applyBtnStyle();
                applyFilter();
            }
        });
        // 显示地铁周边
        btnMetro = (ImageView)findViewById(R.id.btnMetro);
        btnMetro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasAll = false;
                hasSchool = false;
                hasBuilding = false;
                hasMetro = true;
                applyBtnStyle();
                applyFilter();
            }
        });
        // 显示楼盘周边
        btnBuilding = (ImageView)findViewById(R.id.btnBuilding);
        btnBuilding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasAll = false;
                hasSchool = false;
                hasBuilding = true;
                hasMetro = false;
                applyBtnStyle();
                applyFilter();
            }
        });

        // Sets the initial look with "all" selected; no query is made here, only button clicks
        // call applyFilter.
        applyBtnStyle();
    }

    /**
     * 切换并异步加载周边信息
     */
    private void applyFilter() {
        // The dialog is shown before the fragment is asked to change its query.
        progressDialog = LogUtils.progressDialog(this, "正在查询周边信息", "请稍等...");

        // 选择要显示的哪些类型周边
        List<String> ppTypeList = new ArrayList<String>();
        if (hasSchool)
            ppTypeList.add("PP_DEGREE");
        if (hasMetro)
            ppTypeList.add("PP_METRO");
        // "All" adds both the degree and the metro types.
        if (hasAll) {
            ppTypeList.add("PP_DEGREE");
            ppTypeList.add("PP_METRO");
        }

        // Joins the types with commas. Example: "all" gives "PP_DEGREE,PP_METRO", school gives
        // "PP_DEGREE", and building gives "" because no type is added for it.
        String ppType = "";
        for(int i=0; i<ppTypeList.size(); i++ ){
            String pp = ppTypeList.get(i);
            ppType += pp;
            if (i<ppTypeList.size()-1)
                ppType +=",";
        }
        // The boolean is true for "all"; otherwise it is hasBuilding, so the building button sends
        // an empty list with true while school or metro send false.
        if (hasAll)
            cameraFragment.changePPType(ppType, hasAll); // 查询周边
        else
            cameraFragment.changePPType(ppType, hasBuilding); // 查询周边，楼盘是否同时

    }

    /**
     * 取消图标的焦点，选中图标加焦点
     */
    private void applyBtnStyle() {
        // Each button shows its selected drawable only when its own flag is set, so exactly one
        // appears selected.
        if (!hasAll) {
            btnAll.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.camera_search_type_all));
        } else {
            btnAll.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.camera_search_type_all_selected));
        }

        if (!hasSchool) {
            btnSchool.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.camera_search_type_school));
        } else {
            btnSchool.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.camera_search_type_school_selected));
        }

        if (!hasMetro) {
            btnMetro.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.camera_search_type_metro));
        } else {
            btnMetro.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.camera_search_type_metro_selected));
        }

        if (!hasBuilding) {
            btnBuilding.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.camera_search_type_building));
        } else {
            btnBuilding.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.camera_search_type_building_selected));
        }
    }

}
