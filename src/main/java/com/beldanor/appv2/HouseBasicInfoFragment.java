/*
 * Shows the basic details of one house listing from a HouseInfo passed in the arguments under
 * "basicInfo", leaving the inflated layout unfilled when none is given.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldanor.appv2.model.HouseInfo;
import com.beldanor.appv2.utils.StrUtils;

public class HouseBasicInfoFragment extends Fragment {

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_house_basic_info, container, false);

		// getArguments() must be non-null here; a missing HouseInfo returns the layout with its
		// default texts.
		HouseInfo houseInfo = (HouseInfo)getArguments().getSerializable("basicInfo");
		if(houseInfo == null){
			return view;
		}

		String tags = "";

		// Tags are joined with "、" and the trailing separator removed: ["a","b"] builds "a、b、",
		// then substring drops the last character to give "a、b". With no tags the text stays
		// empty.
		if(houseInfo.getTags()!=null&&houseInfo.getTags().size()>0){
			for (String tag : houseInfo.getTags()) {
				tags += tag;
				tags += "、";
			}
			tags = tags.substring(0,tags.length()-1);
		}

		((TextView)view.findViewById(R.id.txtTags)).setText(tags);
		((TextView)view.findViewById(R.id.txtUnitPrice)).setText(StrUtils.toStr(Integer.valueOf(houseInfo.getUnitPrice().intValue()))+"元/㎡");
		((TextView)view.findViewById(R.id.txtFirstPay)).setText(StrUtils.toStr(Integer.valueOf(houseInfo.getFirstPay().intValue())));
		((TextView)view.findViewById(R.id.txtMonthPay)).setText(StrUtils.toStr(Integer.valueOf(houseInfo.getMonthPay().intValue())));
		((TextView)view.findViewById(R.id.txtOrientation)).setText(StrUtils.toStr(houseInfo.getOrientation()));
		((TextView)view.findViewById(R.id.txtFloor)).setText(StrUtils.toStr(houseInfo.getFloor()));
		((TextView)view.findViewById(R.id.txtDecoStandard)).setText(StrUtils.toStr(houseInfo.getDecoStandard()));
		((TextView)view.findViewById(R.id.txtBuildingName)).setText(StrUtils.toStr(houseInfo.getBuildingName()));
		((TextView)view.findViewById(R.id.txtAreaName)).setText(StrUtils.toStr(houseInfo.getAreaName()));
		// The label defaults to the no-data text; codes "0" to "3" from getIhomeHouse pick one of
		// four labels, and any other code or null keeps the default.
		String sourceType = "暂无数据";

		//根据房源类型编码设置显示文字
		if(houseInfo.getIhomeHouse()!=null){
			if(houseInfo.getIhomeHouse().equals("0")){
				sourceType = "抓取房源";
			}else if (houseInfo.getIhomeHouse().equals("1")){
				sourceType = "Acme房源";
			}else if (houseInfo.getIhomeHouse().equals("2")){
				sourceType = "中介房源";
			}else if (houseInfo.getIhomeHouse().equals("3")){
				sourceType = "业主放盘";
			}
		}

		((TextView)view.findViewById(R.id.txtSourceType)).setText(sourceType);

		return view;
	}
}
