/*
 * Lists a building's basic facts as title and content rows inside the tableBasicInfo1 container.
 * onCreateView inflates fragment_basic_info and reads the BuildingInfo from the "basicInfo"
 * argument. It passes six fields, from decoration standard through area name, through
 * StrUtils.strOrNull. A row is appended through addBasicInfoRow only when the result differs from
 * 暂无数据, so rows appear in that fixed order and any field equal to the placeholder is left out.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldanor.appv2.model.BuildingInfo;
import com.beldanor.appv2.utils.StrUtils;

public class BuildingBasicInfoFragment extends Fragment {

    /**
     * Both are set at the start of onCreateView, and addBasicInfoRow appends to parent, so rows
     * can only be added after that assignment.
     */
    View view;
    LinearLayout parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_basic_info,container,false);
        parent = (LinearLayout) view.findViewById(R.id.tableBasicInfo1);
        // Requires the arguments bundle. Without "basicInfo" (the building's detail has not
        // arrived) no row is listed.
        BuildingInfo bi = (BuildingInfo) this.getArguments().getSerializable("basicInfo");
        if (bi == null) {
            return view;
        }
        // equals is called on the result of strOrNull, so each field is skipped only when that
        // result is exactly 暂无数据.
        String decorationNote = StrUtils.strOrNull(bi.getDecorationStandard());
        if (!decorationNote.equals("暂无数据")) {
            addBasicInfoRow("装修状况",decorationNote,inflater);
        }
        String plotRatio = StrUtils.strOrNull(bi.getFloorAreaRatio());
        if (!plotRatio.equals("暂无数据")) {
            addBasicInfoRow("容积率",plotRatio,inflater);
        }
        String greenRatio = StrUtils.strOrNull(bi.getLandscapingRatio());
        if (!greenRatio.equals("暂无数据")) {
            addBasicInfoRow("绿化率",greenRatio,inflater);
        }
        String parkingQty = StrUtils.strOrNull(bi.getParkingCount());
        if (!parkingQty.equals("暂无数据")) {
            addBasicInfoRow("车位数",parkingQty,inflater);
        }
        String developer = StrUtils.strOrNull(bi.getDeveloper());
        if (!developer.equals("暂无数据")) {
            addBasicInfoRow("开发商",developer,inflater);
        }
        String districtName = StrUtils.strOrNull(bi.getAreaName());
        if (!districtName.equals("暂无数据")) {
            addBasicInfoRow("所属片区", districtName, inflater);
        }
        return view;
    }

    private void addBasicInfoRow(String title, String content, LayoutInflater inflater) {
        // Inflated with a null root, so no layout params come from the row's root XML; the
        // explicit WRAP_CONTENT width and height passed to addView supply them.
        View basicInfoRowView = inflater.inflate(R.layout.row_basic_info, null);
        TextView tvTitle = (TextView) basicInfoRowView.findViewById(R.id.txtTitle);
        TextView tvContent = (TextView) basicInfoRowView.findViewById(R.id.txtContent);
        // Appends a full-width colon to the title, so 容积率 is shown as 容积率：.
        tvTitle.setText(title+"：");
        tvContent.setText(content);
        parent.addView(basicInfoRowView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
