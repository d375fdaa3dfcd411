/*
 * Draws Baidu map overlays and tracks the device location. A lazily created singleton holds marker
 * bitmaps, scratch views and the location client. The static addCircle and addMarker methods turn
 * an Android layout into a bitmap through getViewBitmap and add it to the map with the caller's
 * Bundle attached as extra info. The location methods share one LocationClient field, so
 * stopLocate and reLocate act on whichever client locate built last. The remaining static helpers
 * do coordinate arithmetic: point shifts, distances, offsets by distance and bearing, and the
 * bearing between two MyLatLng points.
 */
package com.beldanor.appv2.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.R;

public class IHMapUtils {
	
	/**
	 * The first three stay null until addCircle builds them from an inflated view on the first
	 * call for each circle type. buildingMarker and the ic_ descriptors are loaded from drawables
	 * in the constructor.
	 */
	public BitmapDescriptor livingAreaMarker, schoolMarker, subwayMarker,buildingMarker;
	public  BitmapDescriptor ic_poi_biz,ic_poi_biz_w;
	public  BitmapDescriptor ic_poi_leisure,ic_poi_leisure_w;
	public  BitmapDescriptor ic_poi_metro,ic_poi_metro_w;
	public  BitmapDescriptor ic_poi_school,ic_poi_school_w;
	public  BitmapDescriptor ic_poi_shopping,ic_poi_shopping_w;
	public  BitmapDescriptor ic_surround_poi_biz;
	public  BitmapDescriptor ic_surround_poi_school;
	public  BitmapDescriptor ic_surround_poi_hospital;
	public  BitmapDescriptor ic_surround_poi_metro;
	
	
	/**
	 * posMove compares these with equals, so only these exact strings select a direction.
	 */
	public static final String DIR_UP = "DIR_UP";
	public static final String DIR_DOWN = "DIR_DOWN";
	public static final String DIR_LEFT = "DIR_LEFT";
	public static final String DIR_RIGHT = "DIR_RIGHT";
	private static IHMapUtils instance = null;
	/**
	 * addMarker groups these into three layouts: BUILDING, the seven POI_ values, and the three
	 * CIR_ values.
	 */
	public enum markerEnum{
		BUILDING,CIR_LIVINGAREA,CIR_SCHOOL,CIR_METRO,POI_PLANNING,POI_SHOPPING,POI_DEGREE,POI_BIZ,POI_METRO,POI_SIGHT,POI_HOSPITAL
	}
	
	/**
	 * Loads each resource descriptor once, so every caller of the singleton shares the same
	 * descriptor objects.
	 */
	private IHMapUtils(){
		
		buildingMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_building_marker);
		
		ic_poi_biz = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_biz);
		ic_poi_biz_w = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_biz_w);
		ic_poi_leisure = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_leisure);
		ic_poi_leisure_w = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_leisure_w);
		ic_poi_metro = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_metro);
		ic_poi_metro_w = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_metro_w);
		ic_poi_school = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_school);
		ic_poi_school_w = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_school_w);
		ic_poi_shopping = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_shopping);
		ic_poi_shopping_w = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_shopping_w);
		
		ic_surround_poi_biz = BitmapDescriptorFactory.fromResource(R.drawable.ic_surround_poi_biz);
		ic_surround_poi_school = BitmapDescriptorFactory.fromResource(R.drawable.ic_surround_poi_school);
		ic_surround_poi_hospital = BitmapDescriptorFactory.fromResource(R.drawable.ic_surround_poi_hospital);
		ic_surround_poi_metro = BitmapDescriptorFactory.fromResource(R.drawable.ic_surround_poi_metro);
	}
	
	/**
	 * Creates the instance on first use with no locking, then returns the same object on later
	 * calls.
	 */
	public static IHMapUtils getInstance(){
		if(instance == null){
			instance = new IHMapUtils();
		}
		return instance;
	}
	
	/**
	 * Adds four overlays at one point: a translucent circle, the name text, the count text, and a
	 * marker raised slightly above the centre. The marker's icon is cached in the singleton for
	 * each circle type, so the inflate-and-render cost is paid once per type.
	 */
	public static void addCircle(Activity ctx,BaiduMap baiduMap,double lat,double lng,String name,Integer total,int ratio,markerEnum type,Bundle extra){
		if(instance == null){
			instance = new IHMapUtils();
		}
		LatLng ll = new LatLng(lat, lng);
		float zoom = baiduMap.getMapStatus().zoom ;
		CircleOptions circle = new CircleOptions();
		circle.center(ll);
		
		// The radius scales with the current zoom, and the int cast truncates it. For example,
		// ratio 30 at zoom 15.5 gives 465, and ratio 0 at zoom 15 falls back to 20*15 = 300.
		if(ratio>0){
			circle.radius((int)(ratio*zoom));
		}else{
			circle.radius((int)(20*zoom));
		}
		
		circle.fillColor(Color.argb(100, 0, 0, 0));
		circle.extraInfo(extra);

		TextOptions text = new TextOptions();  
        text.typeface(AppContext.getInstance().getDefaultTypeface());
        text.fontColor(Color.WHITE);
        
        text.position(ll);
     
        // Names longer than 7 characters get a backslash after the sixth character. For example,
        // "ABCDEFGHI" becomes "ABCDEF\GHI", and the final text is " \ABCDEF\GHI".
        String dispText = name;
        if(name.length()>7){
        	dispText = name.substring(0, 6) + "\\" +name.substring(6, name.length());
        }
        text.text(" \\"+dispText);
        text.fontSize(32);
        
        TextOptions countText = new TextOptions();  
        countText.typeface(AppContext.getInstance().getDefaultTypeface());
        countText.fontColor(Color.rgb(255, 215, 0));
        countText.position(ll);
        //如果message传进来的资源总数<=0则显示为0
        if(total!=null && total>0){
        	countText.text(" \\ \\ \\ \\"+total);
        }else{
        	countText.text(" \\ \\ \\ \\"+String.valueOf(0));
        }
        // This check runs after the one above, so -99 overrides it and shows a single space
        // instead of a number.
        if(total!=null &&total ==-99){
        	countText.text(" ");
        }
        countText.fontSize(32);
        
        MarkerOptions marker = new MarkerOptions();
        // Moves the marker 0.0003 degrees of latitude north of the circle centre, so it sits above
        // the labels.
        marker.position(posMove(ll, IHMapUtils.DIR_UP, 0.0003));
        marker.extraInfo(extra);
        
        
        //根据类型设置marker的图标
        switch (type) {
		// Each cached icon is rendered from the same layout with a different drawable. Types other
		// than the three CIR_ values leave the marker without an icon.
		case CIR_LIVINGAREA:
			if(instance.livingAreaMarker == null){
				View view = ctx.getLayoutInflater().inflate(
						R.layout.map_marker_view_poi_2, null, false);

				ImageView img = (ImageView) view.findViewById(R.id.poiIcon);
				img.setImageResource(R.drawable.ic_white_marker_x1);
				Bitmap bitmap = getViewBitmap(view);
				instance.livingAreaMarker= BitmapDescriptorFactory
						.fromBitmap(bitmap);
			}
			
			marker.icon(instance.livingAreaMarker);
			break;
		case CIR_SCHOOL:
			if(instance.schoolMarker== null){
				View view = ctx.getLayoutInflater().inflate(
						R.layout.map_marker_view_poi_2, null, false);

				ImageView img = (ImageView) view.findViewById(R.id.poiIcon);
				img.setImageResource(R.drawable.ic_poi_school_white_2);
				Bitmap bitmap = getViewBitmap(view);
				instance.schoolMarker = BitmapDescriptorFactory
						.fromBitmap(bitmap);
			}
			
			marker.icon(instance.schoolMarker);
			break;
		case CIR_METRO:
			if(instance.subwayMarker== null){
				View view = ctx.getLayoutInflater().inflate(
						R.layout.map_marker_view_poi_2, null, false);

				ImageView img = (ImageView) view.findViewById(R.id.poiIcon);
				img.setImageResource(R.drawable.ic_poi_metro_white_2);
				Bitmap bitmap = getViewBitmap(view);
				instance.subwayMarker = BitmapDescriptorFactory
						.fromBitmap(bitmap);
			}
			
			marker.icon(instance.subwayMarker);
			break;
		default:
			break;
		}
        
        
        // All four overlays get the same position, and the circle and marker carry the same extra
        // Bundle.
        baiduMap.addOverlay(circle);
        baiduMap.addOverlay(text);
        baiduMap.addOverlay(countText);
        baiduMap.addOverlay(marker);
		
	}
	/**
	 * Reads buildingMarker through the static instance, so getInstance or addCircle must have run
	 * first.
	 */
	@Deprecated	
	public void addBuilding(BaiduMap baiduMap,double lat,double lng,String name,Bundle extra){
		LatLng ll = new LatLng(lat, lng);
		
		MarkerOptions marker = new MarkerOptions();
		marker.position(ll);
		marker.icon(instance.buildingMarker);
        marker.extraInfo(extra);
        
		TextOptions text = new TextOptions();  
        text.typeface(AppContext.getInstance().getDefaultTypeface());
        text.fontColor(Color.WHITE);
        text.position(ll);
     
        String dispText = name;
        // Names longer than 7 characters keep their first six characters plus "...". For example,
        // "ABCDEFGHIJ" becomes "ABCDEF...", while a 7-character name is left whole.
        if(name.length()>7){
        	dispText = name.substring(0, 6) + "...";
        }
        // Appends a run of spaces and backslashes after the name.
        text.text(dispText + " \\ \\ \\");
        text.fontSize(32);
        	
        baiduMap.addOverlay(marker);
        baiduMap.addOverlay(text);
	}
	
	
	/**
	 * A fresh view is inflated on each call for the type's group.
	 */
	@SuppressWarnings("deprecation")
	public static void addMarker(Activity ctx,BaiduMap baiduMap,double lat,double lng,String name,Bundle extra,markerEnum type){
		// Writes the freshly inflated view into the instance field for the type's group. The
		// switch below reads only that field, so the two must stay in step.
		if(type== markerEnum.BUILDING){
			instance.viewBuilding = ctx.getLayoutInflater().inflate(
					R.layout.map_marker_view_poi_3, null, false);
		}else if(type == markerEnum.POI_BIZ||type == markerEnum.POI_DEGREE||type==markerEnum.POI_HOSPITAL||type ==markerEnum.POI_METRO || type == markerEnum.POI_SHOPPING|| type==markerEnum.POI_SIGHT || type == markerEnum.POI_PLANNING){
			instance.viewPoi =ctx.getLayoutInflater().inflate(R.layout.map_marker_view_poi, null, false);
		}else if( type ==markerEnum.CIR_LIVINGAREA||type == markerEnum.CIR_METRO|| type ==markerEnum.CIR_SCHOOL){
			instance.viewCircle = ctx.getLayoutInflater().inflate(R.layout.map_marker_view_poi_circle, null, false);
		}
		LatLng ll = new LatLng(lat, lng);
	
		MarkerOptions marker = new MarkerOptions();
		marker.position(ll);
		
		 
		String dispText =name;
		
		//如果marker没有要求不截断文字，对文字进行截断
		String no_truncate = "false";
		// Truncation is skipped only when extra holds a "no_truncate" value other than "false". A
		// null extra or a missing key keeps truncation on.
		if(extra!=null && extra.getString("no_truncate")!=null){
			no_truncate = extra.getString("no_truncate");
		}
		if(no_truncate.equals("false")){
			if (name.length() > 7) {
				dispText = name.substring(0, 6) + "...";
			}
		}
		//根据type绘制marker的图标
		switch (type) {
		case CIR_LIVINGAREA:
			ImageView view = (ImageView) instance.viewCircle
					.findViewById(R.id.circleImg);
			TextView tvPoi = (TextView) instance.viewCircle
					.findViewById(R.id.circleName);

			TextView circleNum = (TextView) instance.viewCircle
					.findViewById(R.id.circleNum);
			// Removes this literal substring after truncation, so the removed characters still
			// counted toward the 7-character limit.
			dispText = dispText.replace("生活圈", "");
			tvPoi.setText(dispText);
			// The CIR_ types read "circleNum" from extra with no null check, so extra must be
			// non-null for them.
			circleNum.setText(extra.getString("circleNum"));
			instance.bitmap = getViewBitmap(instance.viewCircle);
			marker.anchor(0.5f, 0.5f);
			break;
			
		case CIR_SCHOOL:
			ImageView view2 = (ImageView) instance.viewCircle
					.findViewById(R.id.circleImg);
			TextView tvPoi2 = (TextView) instance.viewCircle
					.findViewById(R.id.circleName);

			TextView circleNum2 = (TextView) instance.viewCircle
					.findViewById(R.id.circleNum);
			 
			tvPoi2.setText(dispText);
			circleNum2.setText(extra.getString("circleNum"));
			instance.bitmap = getViewBitmap(instance.viewCircle);
			marker.anchor(0.5f, 0.5f);
			break;
			
		case CIR_METRO:
			ImageView view3 = (ImageView) instance.viewCircle
			.findViewById(R.id.circleImg);
			TextView tvPoi3 = (TextView) instance.viewCircle
			.findViewById(R.id.circleName);

			TextView circleNum3 = (TextView) instance.viewCircle
			.findViewById(R.id.circleNum);
			
			tvPoi3.setText(dispText);
			circleNum3.setText(extra.getString("circleNum"));
			instance.bitmap = getViewBitmap(instance.viewCircle);
			marker.anchor(0.5f, 0.5f);
			break;
		case BUILDING:
			TextView tv = (TextView) instance.viewBuilding
					.findViewById(R.id.textContent);
			tv.setText(dispText);
			instance.bitmap = getViewBitmap(instance.viewBuilding);
			break;
		case POI_PLANNING:
			ImageView img = (ImageView) instance.viewPoi
					.findViewById(R.id.poiIcon);
			img.setImageResource(R.drawable.ic_poi_map_1);
			instance.bitmap = getViewBitmap(instance.viewPoi);
			break;
		case POI_BIZ:
			ImageView img2 = (ImageView) instance.viewPoi
					.findViewById(R.id.poiIcon);
			img2.setImageResource(R.drawable.ic_poi_map_2);
			instance.bitmap = getViewBitmap(instance.viewPoi);
			break;
		case POI_DEGREE:
			ImageView img3 = (ImageView) instance.viewPoi
					.findViewById(R.id.poiIcon);
			img3.setImageResource(R.drawable.ic_poi_map_6);
			instance.bitmap = getViewBitmap(instance.viewPoi);
			break;
		case POI_METRO:
			ImageView img4 = (ImageView) instance.viewPoi
					.findViewById(R.id.poiIcon);
			img4.setImageResource(R.drawable.ic_poi_map_4);
			instance.bitmap = getViewBitmap(instance.viewPoi);
			break;
		case POI_SHOPPING:
			ImageView img5 = (ImageView) instance.viewPoi
					.findViewById(R.id.poiIcon);
			img5.setImageResource(R.drawable.ic_poi_map_2);
			instance.bitmap = getViewBitmap(instance.viewPoi);
			break;
		case POI_SIGHT:
			ImageView img6 = (ImageView) instance.viewPoi
					.findViewById(R.id.poiIcon);
			img6.setImageResource(R.drawable.ic_poi_map_5);
			instance.bitmap = getViewBitmap(instance.viewPoi);
			break;
		case POI_HOSPITAL:
			ImageView img7 = (ImageView) instance.viewPoi
					.findViewById(R.id.poiIcon);
			img7.setImageResource(R.drawable.ic_poi_map_7);
			instance.bitmap = getViewBitmap(instance.viewPoi);
			break;
		default:
			break;
		}
		
		// instance.bitmap is shared scratch state; each call overwrites it before wrapping it in a
		// new descriptor.
		marker.icon(BitmapDescriptorFactory.fromBitmap(instance.bitmap));
		marker.extraInfo(extra);

	
		baiduMap.addOverlay(marker);
	}
	
	/**
	 * Renders a view that was never attached to a window. It has to be measured and laid out
	 * before its drawing cache holds any pixels.
	 */
	private static Bitmap getViewBitmap(View addViewContent) {
		addViewContent.setDrawingCacheEnabled(true);
		// UNSPECIFIED lets the view take its natural content size instead of being limited by a
		// parent.
		addViewContent
				.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
						0, View.MeasureSpec.UNSPECIFIED));

		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
				addViewContent.getMeasuredHeight());
		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		// Returns Bitmap.createBitmap of the drawing cache rather than the cache object itself.
		return Bitmap.createBitmap(cacheBitmap);

	}
	
	 /**
     * 计算两经纬点之间的距离
     * @param lat1 纬度1
     * @param lng1 经度1
     * @param lat2 纬度2
     * @param lng2 经度2
     * @return 距离，单位：米
     */
	public static int distance(double lat1,double lng1,double lat2,double lng2){
		// The int cast drops the fraction, so 1234.9 metres becomes 1234.
		return (int) DistanceUtil.getDistance(new LatLng(lat1,lng1), new LatLng(lat2,lng2));	
	}
	
   /**
	 * 
	 * @param ll 要移动的经纬度点
	 * @param direction 移动方向
	 *            {@link #DIR_UP} up
	 *            {@link #DIR_DOWN} down
	 *            {@link #DIR_LEFT} left
	 *            {@link #DIR_RIGHT} right
	 * @param distance 移动偏移
	 * @return 返回移动后的经纬度
	 */
	public static  LatLng posMove(LatLng ll,String direction,double distance ){
		// Shifts the latitude or longitude by raw degrees, not metres. The direction must be
		// non-null, and any string other than the four constants returns null.
		if(direction.equals(DIR_DOWN)){
			return new LatLng(ll.latitude-distance, ll.longitude);
		}else if(direction.equals(DIR_UP)){
			return new LatLng(ll.latitude+distance, ll.longitude);
		}else if(direction.equals(DIR_LEFT)){
			return new LatLng(ll.latitude, ll.longitude-distance);
		}else if(direction.equals(DIR_RIGHT)){
			return new LatLng(ll.latitude, ll.longitude+distance);
		}else{
			return null;
		}
	}
	public LocationClient mLocationClient = null;
	
	/**定位
	 */
	public void locate(BDLocationListener myListener){
		// Each call stops the previous client and builds a new one in this field, so stopLocate
		// and reLocate reach the latest one.
		stopLocate();
		mLocationClient = new LocationClient(AppContext.getInstance()); 
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		
		// Asks for Baidu's bd09ll coordinates, the system the map overlays here are given in.
		option.setCoorType("bd09ll");
		int span=1000;
		// A span of 1000 ms makes the client report periodically instead of once.
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(false);
		option.setIsNeedLocationPoiList(false);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(true);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/**
	 * Restarts the current client. It does nothing if locate has never been called.
	 */
	public void reLocate() {
		if (mLocationClient != null) {
			mLocationClient.start();
		}
	}
	
	/**
	 * Does nothing if locate has never been called.
	 */
	public void stopLocate() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
	

	/**
	 * Scratch views and bitmap reused by addMarker; each call replaces the view for its type group
	 * and the bitmap.
	 */
	View viewPoi = null;
	View viewBuilding = null;
	View viewCircle = null;
	Bitmap bitmap = null;
	
	
	/**
	 * Returns the point reached by moving distance kilometres (scaled ×1000 to metres) from A on a
	 * bearing of angle degrees clockwise from north. For example, 1 km at 90 degrees from latitude
	 * 30 moves east by 1000/Ed ≈ 1.812e-4 rad, about 0.01038 degrees of longitude.
	 */
	public static MyLatLng calMyLatLng(MyLatLng A,double distance,double angle){
		// sin gives the east component and cos the north component, because the bearing is
		// measured from north.
		double dx = 1000 * distance * Math.sin(Math.toRadians(angle));
		double dy = 1000 * distance * Math.cos(Math.toRadians(angle));
		// Dividing metres by a radius converts them to radians, which are added to A's radian
		// position and then converted to degrees. The result is passed longitude first, matching
		// the MyLatLng constructor.
		double bjd = (dx / A.Ed + A.m_RadLo) * 180 / Math.PI;
		double bwd = (dy / A.Ec + A.m_RadLa) * 180 / Math.PI;
		return new MyLatLng(bjd, bwd);
	}

	/**
	 * @return 返回正北角，B对A的角度
	 */
	public static double calAngle(MyLatLng A, MyLatLng B) {
		// Both components are scaled by A's radii, so the result is a local planar approximation
		// around A.
		double dx = (B.m_RadLo - A.m_RadLo) * A.Ed;
		double dy = (B.m_RadLa - A.m_RadLa) * A.Ec;
		// This is the acute angle from the north–south axis. If dy is 0 and dx is nonzero, the
		// division gives infinity and atan returns 90.
		double angle = Math.atan(Math.abs(dx / dy)) * 180 / Math.PI;
		double dLo = B.m_Longitude - A.m_Longitude;
		double dLa = B.m_Latitude - A.m_Latitude;
		// Quadrants are chosen from the degree differences, giving a bearing in [0, 360).
		// Northeast stays acute, southeast becomes 180 minus it (45 → 135), southwest becomes 180
		// plus it, and northwest becomes 360 minus it.
		if (dLo > 0 && dLa <= 0) {
			angle = (90 - angle) + 90;
		} else if (dLo <= 0 && dLa < 0) {
			angle = angle + 180;
		} else if (dLo < 0 && dLa >= 0) {
			angle = (90 - angle) + 270;
		}

		return angle;
	}

	/**
	 * A point given as longitude then latitude in degrees, stored also as degrees/minutes/seconds
	 * and radians, with the local radii used by calMyLatLng and calAngle.
	 */
	public static class MyLatLng {
		final static double Rc = 6378137.0;
		final static double Rj = 6356725;
		public double m_LoDeg, m_LoMin, m_LoSec;
		public double m_LaDeg, m_LaMin, m_LaSec;
		public double m_Longitude;
		public double m_Latitude;
		public double m_RadLo;
		public double m_RadLa;
		public double Ec;// 子午圈半径
		public double Ed;// 卯酉圈半径

		public MyLatLng(double longitude, double latitude) {
			// The (int) casts truncate toward zero. For example, 116.5 gives 116° 30′ 0″, and
			// -116.5 gives -116° -30′ 0″.
			m_LoDeg = (int) longitude;
			m_LoMin = (int) ((longitude - m_LoDeg) * 60);
			m_LoSec = (longitude - m_LoDeg - m_LoMin / 60) * 3600;
			m_LaDeg = (int) latitude;
			m_LaMin = (int) ((latitude - m_LaDeg) * 60);
			m_LaSec = (latitude - m_LaDeg - m_LaMin / 60) * 3600;
			m_Longitude = longitude;
			m_Latitude = latitude;
			m_RadLo = longitude * Math.PI / 180;
			m_RadLa = latitude * Math.PI / 180;
			// Ec is interpolated linearly with latitude between 6378137 at 0 degrees and 6356725
			// at 90. At 30 degrees it is 6356725 + 21412·60/90 ≈ 6370999.7, and Ed = Ec·cos 30° ≈
			// 5517447.
			Ec = Rj + 21412 * (90 - m_Latitude) / 90;
			Ed = Ec * Math.cos(m_RadLa);
		}
	}
}
