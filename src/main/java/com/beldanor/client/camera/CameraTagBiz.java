/*
 * Draws labels for nearby places on top of a camera preview. A transparent GLSurfaceView is
 * stacked over the preview, and this code works out where each label goes. Once a location fix
 * arrives, it requests nearby public places and, when hasBuilding is set, buildings too. It gives
 * each place an icon, short texts and an x/y/z position from its bearing and distance, sorts them
 * far to near, merges close points and hands the list to the renderer. Orientation azimuth turns
 * the view until a touch gesture takes over. The toolbar button resets the view, and
 * destoryListener unregisters the sensor.
 */
package com.beldanor.client.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.beldanor.appv2.model.BuildingInfo;
import com.beldanor.appv2.model.PublicPlace;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.IHMapUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class CameraTagBiz implements SensorEventListener, GestureDetector.OnGestureListener {

	/**
	 * Longer names are cut to this many characters plus "..." in calPPData; a 10-character name
	 * keeps its first 7.
	 */
	private static int MAX_NAME_LENGTH = 7;

	// 双指缩放时手指落下时两点间的距离
	float baseValue;

	public CameraActivity act;
	FrameLayout priview;

	// 是否继续运行，用于在暂停和当前处理冲突时候的控制
	public boolean keepRunning = true;

	/**
	 * Sent as the ppType request parameter; a blank value makes the parsed places list be cleared,
	 * leaving only buildings.
	 */
	public String ppType = "PP_DEGREE,PP_METRO";
	/**
	 * When true, an invalid places reply is still accepted and the building list is fetched as a
	 * second request.
	 */
	public boolean hasBuilding = true;
	// glView是否已添加到preview
	boolean hasView = true;
	private Double lng; // 经度
	private Double lat; // 纬度

	// 加载需要的资源
	Bitmap ic_poi_school;
	Bitmap ic_poi_building;
	Bitmap ic_poi_metro;

	private GLSurfaceView glView;
	private CameraTagOpenglRender render;
	SensorManager sm;
	// 周边点列表
	private List<PublicPlace> tmpPpList;

	/**
	 * Degrees-to-radians factor used when a bearing is turned into x and z.
	 */
	private double radianPre = Math.PI / 180;

	// 距离范围
	private static int DISTANCE_RANGE = 800;

	public CameraTagBiz(Activity context, FrameLayout preview) {
		this.act = (CameraActivity) context;
		this.priview = preview;

		// 初始化图标
		ic_poi_school = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_poi_school_color);
		ic_poi_building = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_poi_building_color);
		ic_poi_metro = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_poi_metro_color);

		// 初始化gl view
		preview.removeView(glView); // 避免GLSurfaceView重复绑定到preview
		glView = new GLSurfaceView(act);
		// 设置RGBA各8 bit，深度16 bit
		glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		// 渲染透明
		glView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		// Puts the GL surface above the camera surface so the labels appear over the preview.
		glView.setZOrderOnTop(true);

		render = new CameraTagOpenglRender();
		glView.setRenderer(render);

		// 渲染方式，只在页面调用requestrender时渲染
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		preview.addView(glView);

		/* 注册方向传感器 */
		sm = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// At the fastest rate onSensorChanged runs often, and each call asks for a redraw.
		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_FASTEST);
		// 初始化手势识别类
		gestureDetector = new GestureDetector(act, this);
		// Fixed step given to eyeForward on each move event while the fingers are farther apart
		// than at the start.
		final float scaleValue = 0.15f;
		preview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Cleared so the next two-finger move records a fresh starting distance.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					baseValue = 0;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Any move turns on gesture mode, so sensor updates stop turning the view
					// until resetView clears it; lifting the finger does not.
					isGesture = true;
					if (event.getPointerCount() == 2) {
						float x = event.getX(0) - event.getX(1);
						float y = event.getY(0) - event.getY(1);
						float value = (float) Math.sqrt(x * x + y * y); // 计算两点的距离
						// The first two-finger move only records the distance; scaling starts with
						// the next one.
						if (baseValue == 0) {
							baseValue = value;
						} else {
							float scale = value / baseValue; // 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
							LogUtils.d("", "scale:"+scale);
							// Only spreading the fingers moves the eye: with a base of 200 and a
							// current distance of 300, scale is 1.5 and each such event calls
							// eyeForward(0.15). Pinching in changes nothing but still requests a
							// redraw.
							if (scale > 1) {
								render.eyeForward(scaleValue);
							}
							glView.requestRender();
						}
					} else {
						// Move events with other than two pointers go to the GestureDetector,
						// which may call onScroll below.
						gestureDetector.onTouchEvent(event);
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(render.getEyeX() != 0 || render.getEyeZ() != 0){ 
						// 当目前视角不为0的时候，复位
						render.eyeXZReset();
						glView.requestRender();
					}
				}
				return true;
			}
		});

		act.findViewById(R.id.toolbarReset).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						resetView();
					}

				});

		// The fix arrives in a callback, which stores both coordinates before starting the lookup
		// and then stops locating.
		IHMapUtils.getInstance().locate(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				lat = bdLocation.getLatitude();
				lng = bdLocation.getLongitude();
				initPoiList();
				IHMapUtils.getInstance().stopLocate();
			}
		});
	}

	// 是否是手势，手势下不接受方向传感器控制
	private boolean isGesture = false;

	/**
	 * Restores the renderer's whole eye state and hands steering back to the orientation sensor.
	 */
	private void resetView() {
		render.eyeReset();
		glView.requestRender();
		isGesture = false;
	}

	/* 此方法为监听方向传感器提供给我们的角度值 */
	// values[0]: azimuth, rotation around the Z axis. 以Z轴为基准旋转。
	// values[1]:pitch, rotation around X axis, 以X轴为基准旋转。
	// values[2]: roll, rotation around Y axis, 以Y轴为基准旋转。
	@Override
	public void onSensorChanged(SensorEvent event) {
		// keepRunning lets the owner pause sensor-driven redraws without unregistering.
		if (keepRunning && event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			if (!isGesture) {
				// Only azimuth is used; pitch and roll are ignored.
				render.eyeRotationAt(event.values[0]);
				glView.requestRender();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Undoes the registration made in the constructor.
	 */
	public void destoryListener() {
		sm.unregisterListener(this);
	}

	public void initPoiList() {
		// When called from the location callback both values are already set, so this loop does
		// not run.
		while (lat == null || lng == null) {
			LogUtils.d("","正在定位请稍后");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				LogUtils.printStack(e);
				break;
			}
		}
		// A single dialog is created, and every success, error and parse-failure path below
		// dismisses it.
		if (act != null && act.progressDialog == null) {
			act.progressDialog = LogUtils.progressDialog(act, "正在查询周边信息",
					"请稍等...");
		}
		// A fresh list for each lookup, so older results are not mixed in.
		tmpPpList = new ArrayList<PublicPlace>();

		Map<String, String> params = new HashMap<String, String>();
		params.put("ppType", ppType);
		Log.e("--ppType--", ppType);
		params.put("lat", lat.toString());
		params.put("lng", lng.toString());
		params.put("radiusMeter", DISTANCE_RANGE + "");

		VolleyUtils.connect(Request.Method.POST, Const.HOST
				+ "/appv2.do?buildingPoiList", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							if (!JsonUtils.isValid(response) && !hasBuilding) {
								// 返回结果不合法
								LogUtils.toastLong("暂无数据");

								// An invalid reply takes the GL view off the preview, and a later
								// valid reply adds it back. hasView keeps it from being added
								// twice. With buildings asked for, an empty reply counts as no
								// places and the buildings are still fetched.
								if (act != null && act.progressDialog != null) {
									if (hasView) {
										priview.removeView(glView);
										hasView = false;
									}
									act.progressDialog.dismiss();
								}
							} else {
								if (!hasView) {
									priview.addView(glView);
									hasView = true;
								}

								// With hasBuilding true, an invalid reply is read as an empty
								// array, so only buildings remain.
								JSONArray arr = new JSONArray(JsonUtils.isValid(response) ? response : "[]");
								tmpPpList = JsonUtils.jsonToBean(arr,
										PublicPlace.class);
								Log.e("tmpPpList1", tmpPpList.size() + "");
								// 计算每个点的位置
								for (PublicPlace pp : tmpPpList) {
									// Type 0 marks a public place, whose icon depends on its type
									// identifier; type 1 below marks a building.
									pp.setType(0);
									calPPData(pp);
								}

								if (ppType.trim().equals("")) {
									// 没有选择任何类型
									tmpPpList.clear();
								}
								if (hasBuilding) {
									Map<String, String> params = new HashMap<String, String>();
									params.put("page", "1");
									params.put("rows", "100"); // 取100条数据
									params.put("sortColumn", "99");

									params.put("radiusMeter", DISTANCE_RANGE
											+ "");
									params.put("latitude", lat.toString());
									params.put("longitude", lng.toString());
									VolleyUtils
											.connect(
													Request.Method.POST,
													Const.HOST
															+ "/appv2.do?buildingList",
													params,
													new Response.Listener<String>() {

														@Override
														public void onResponse(
																String response) {
															try {
																JSONArray arr = new JSONArray(
																		response);
																List<BuildingInfo> list = JsonUtils
																		.jsonToBean(
																				arr,
																				BuildingInfo.class);
																// Each building becomes a PublicPlace, positioned
																// the same way and appended after the places.
																for (BuildingInfo bi : list) {
																	PublicPlace pp = new PublicPlace();
																	pp.setType(1);
																	pp.setId(bi
																			.getId()
																			.intValue());
																	pp.setName(bi
																			.getName());
																	pp.setLongitude(bi
																			.getLongitude());
																	pp.setLantitude(bi
																			.getLantitude());
																	calPPData(pp);
																	tmpPpList
																			.add(pp);
																}
																// At this point the list holds the places plus all
																// buildings.
																showPlaces();
															} catch (JSONException ex) {
																LogUtils.printStack(ex);
																if (act != null
																		&& act.progressDialog != null) {
																	act.progressDialog
																			.dismiss();
																}
															}
														}
													}, new Response.ErrorListener() {

														// The places already fetched are shown without the buildings.
														@Override
														public void onErrorResponse(VolleyError error) {
															LogUtils.toast("服务器异常，请重试");
															showPlaces();
														}
													});
								} else {
									showPlaces();
								}
							}
						} catch (JSONException ex) {
							LogUtils.printStack(ex);
							if (act != null && act.progressDialog != null) {
								act.progressDialog.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// If the first request fails, nothing reaches the renderer; the toast
						// shows and the dialog closes.
						LogUtils.toast("服务器异常，请重试");
						if (act != null && act.progressDialog != null) {
							act.progressDialog.dismiss();
						}
					}
				});
	}

	// The places fetched so far, sorted from far to near and merged, go to the renderer; the
	// progress dialog closes either way.
	private void showPlaces() {
		// With an empty list the renderer keeps what it had, and only the dialog closes.
		if (tmpPpList != null && tmpPpList.size() > 0) {
			// 从远到近排序
			tmpPpList = descOrder(tmpPpList);
			// 合并列表
			tmpPpList = combinePPList(tmpPpList);
			render.initPPList(tmpPpList);
			// Also clears gesture mode so sensor steering resumes with the new labels.
			resetView();
		}
		if (act != null && act.progressDialog != null) {
			act.progressDialog.dismiss();
		}
	}

	/**
	 * Fills in bearing, distance, icon, display texts and 3D position for one place, measured from
	 * the current lat and lng, which must already be set.
	 */
	private void calPPData(PublicPlace pp) {
		// 计算两点间的角度
		IHMapUtils.MyLatLng ppMyLatLng = new IHMapUtils.MyLatLng(
				pp.getLongitude(), pp.getLantitude());
		IHMapUtils.MyLatLng centerMyLatLng = new IHMapUtils.MyLatLng(lng, lat);

		double angle = IHMapUtils.calAngle(centerMyLatLng, ppMyLatLng);
		pp.setAngle(angle);

		pp.setDistance(IHMapUtils.distance(pp.getLantitude(),
				pp.getLongitude(), lat, lng));

		// A type-0 place whose identifier is neither PP_DEGREE nor PP_METRO gets no icon here.
		String type = pp.getPublicPlaceTypeIdentifier();
		if (pp.getType() == 0) {
			if (type.equals("PP_DEGREE")) {
				pp.setIconBitmap(ic_poi_school);
			} else if (type.equals("PP_METRO")) {
				pp.setIconBitmap(ic_poi_metro);
			}
		} else {
			pp.setIconBitmap(ic_poi_building);
		}

		// 名称不大于XX个字符
		String displayName = pp.getName();
		if (displayName.length() > MAX_NAME_LENGTH) {
			displayName = displayName.substring(0, MAX_NAME_LENGTH) + "...";
		}
		pp.setDisplayName(displayName);
		// 显示距离
		pp.setDisplayName2(pp.getDistance() + "米>");

		// 计算z值
		Double dist = pp.getDistance() / 200.0;
		// 个数值是为了减缺屏幕高度遮挡的问题，详细数字再调整
		double distZ = dist + 1.5;
		// Farther points are placed higher.
		Double distY = dist / 1.5;

		// A bearing of 360 or more is treated as 0.
		if (angle >= 360) {
			angle = 0;
		}

		Double x = distZ * Math.sin(radianPre * angle);
		// 实际z值为负
		Double z = -Math.cos(radianPre * angle) * distZ;
		pp.setTranslateX(x.floatValue());
		pp.setTranslateZ(z.floatValue());
		pp.setTranslateY(distY.floatValue());
	}

	// 距离从远到近排序(比给定距离长，放前面)，用于后期更好的排列位置，距离越近的点离摄像机越近
	public List<PublicPlace> descOrder(List<PublicPlace> ppList) {
		// An insertion sort: each place goes before the first entry it is not nearer than. Adding
		// 300 to [500, 300] gives [500, 300 new, 300 old], so among equal distances later places
		// come first.
		List<PublicPlace> orderList = new ArrayList<PublicPlace>();
		for (PublicPlace curPP : ppList) {
			if (orderList.size() == 0) {
				orderList.add(0, curPP);
			} else {
				int needPos = orderList.size();
				for (int i = 0; i < orderList.size(); i++) {
					PublicPlace orderPP = orderList.get(i);
					if (curPP.getDistance().doubleValue() >= orderPP
							.getDistance().doubleValue()) { // 不小于之前列表中的某个数，放到之前
						needPos = i;
						break;
					}
				}
				orderList.add(needPos, curPP);
			}
		}
		return orderList;

	}

	/**
	 * 合并位置相近的poi点
	 */
	public List<PublicPlace> combinePPList(List<PublicPlace> ppList) {

		List<PublicPlace> listCombine = new ArrayList<PublicPlace>();
		Set<Integer> removeIndex = new HashSet<Integer>();
		// Measured in the x/z plane in the units set by calPPData, ignoring height.
		double combineDist = 0.2; // 欧式距离小于此值的点合并
		int index1 = 0;
		// 读取每个点，找看看有没有可以合并的点
		for (PublicPlace pp1 : ppList) {
			// Each point not yet used becomes a seed and gathers every unused point within
			// combineDist of the seed itself. Earlier points are all marked used by then, so only
			// later ones can join. After descOrder the seed is the farthest of its group.
			if (!removeIndex.contains(index1)) {
				// 该点没有被合并
				int index2 = 0;
				PublicPlace ppCombine = null;
				List<String> textList = new ArrayList<String>();
				List<Bitmap> bitmapList = new ArrayList<Bitmap>();
				for (PublicPlace pp2 : ppList) {
					if (!removeIndex.contains(index2)) {
						if (index1 != index2) {
							float x1 = pp1.getTranslateX();
							float z1 = pp1.getTranslateZ();
							float x2 = pp2.getTranslateX();
							float z2 = pp2.getTranslateZ();
							// 计算欧式距离
							Double dist = Math.sqrt(Math.pow(x2 - x1, 2)
									+ Math.pow(z2 - z1, 2));
							if (dist < combineDist) {
								// The first neighbour creates the merged entry, which takes the
								// seed's position and angle and starts its lists with the seed's
								// two texts and icon.
								if (ppCombine == null) {
									ppCombine = new PublicPlace();
									ppCombine.setIsCombine(true);
									ppCombine.setTranslateX(pp1
											.getTranslateX());
									ppCombine.setTranslateY(pp1
											.getTranslateY());
									ppCombine.setTranslateZ(pp1
											.getTranslateZ());
									ppCombine.setAngle(pp1.getAngle());

									textList.add(pp1.getDisplayName());
									textList.add(pp1.getDisplayName2());
									bitmapList.add(pp1.getIconBitmap());

									ppCombine.setCombineDisplaNameList(textList);
									ppCombine.setCombineIconBitmapList(bitmapList);
								}

								// The text list holds two entries per point, name then distance,
								// and the icon list holds one.
								ppCombine.getCombineDisplaNameList().add(
										pp2.getDisplayName());
								ppCombine.getCombineDisplaNameList().add(
										pp2.getDisplayName2());
								ppCombine.getCombineIconBitmapList().add(
										pp2.getIconBitmap());

								// Both are marked used so neither becomes a seed or neighbour
								// again.
								removeIndex.add(index1);
								removeIndex.add(index2);
							}
						}
					}
					index2++;
				}

				// A point with no neighbour passes through unchanged and is marked used.
				if (ppCombine != null) {
					listCombine.add(ppCombine);
				} else {
					listCombine.add(pp1);
					removeIndex.add(index1);
				}
			}
			// Advanced for every element, skipped ones included, so it always matches the list
			// position.
			index1++;
		}

		return listCombine;
	}

	// 手势控制
	private GestureDetector gestureDetector;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// 滑动时左右旋转视角
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Each scroll event turns the eye by a fixed 2 whatever its length; only the sign of
		// distanceX picks the direction, and vertical motion is ignored.
		if (distanceX > 0) {
			render.eyeRotation(2);
		} else if (distanceX < 0) {
			render.eyeRotation(-2);
		}
		glView.requestRender();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	// 滑动松开
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings add no extra rotation.
		return false;
	}

}
