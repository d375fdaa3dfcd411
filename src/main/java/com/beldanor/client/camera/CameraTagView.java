/*
 * Shows nearby places and buildings as labels over the camera, placed by where the phone points.
 * The constructor starts orientation updates, works out the compass geometry from the screen size
 * and asks for a location fix. The first fix calls initPoiList, which fills ppList from the server
 * with each item's bearing and distance. onSensorChanged turns heading and pitch into screen
 * boxes, stacks overlapping labels, then copies the results into display fields. A thread started
 * by surfaceCreated redraws from those fields about every 10 ms until keepRunning turns false, so
 * ppList is written by callbacks and read by that thread.
 */
package com.beldanor.client.camera;

import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.beldanor.appv2.AppContext;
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

@Deprecated
@SuppressWarnings("deprecation")
public class CameraTagView extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener {

	/**
	 * Cast to CameraActivity in the constructor; its progressDialog is created by initPoiList and
	 * dismissed when the requests end.
	 */
	public CameraActivity act;
	private SurfaceHolder mHolder;
	/**
	 * ppList is what the sensor and drawing code use; tmpPpList gathers parsed results before one
	 * addAll into ppList.
	 */
	private List<PublicPlace> ppList, tmpPpList;
	/**
	 * Degrees-to-radians factor, e.g. 30 * PI / 180 = PI / 6.
	 */
	private double radianPre = Math.PI / 180.0;
	private static int TEXT_SIZE = 36;
	/**
	 * 36 * 2 + 35 = 107 pixels: the height of a label box and the step a colliding label is
	 * lifted.
	 */
	private static int LINE_HEIGHT = TEXT_SIZE * 2 + 35;
	/**
	 * Longer names are cut to 7 characters plus "...".
	 */
	private static int MAX_NAME_LENGTH = 7;
	/**
	 * Search radius in meters sent to the server, and the scale of the compass: a place 400 m away
	 * gets a dot at half the compass radius.
	 */
	private static int DISTANCE_RANGE = 800;
	private static int BG_COLOR = ContextCompat.getColor(AppContext.getInstance(), R.color.transparent_black);
	private static int COLOR_PRI = ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary);

	/**
	 * Defaults only; the constructor replaces them with the display size.
	 */
	private int verticalPixel = 1920, horizonPixel = 1080;
	private int halfHorizonPixel = horizonPixel / 2, halfVerticalPixel = verticalPixel / 2;

	/**
	 * Outer ring radius 100; the inner rings are each 20 smaller, giving 80, 60 and 40.
	 */
	private int compassRadius = 100, compassLeft = 0, compassTop = 0, compassRadius2 = 0, compassRadius3 = 0,
			compassRadius4 = 0;
	/**
	 * End points of the two rays that mark the edges of the camera view on the compass.
	 */
	private int compassLeftPtLeft = 0, compassLeftPtTop = 0;
	private int compassRightPtLeft = 0, compassRightPtTop = 0;

	/**
	 * Azimuth from values[0] and pitch from values[1] of the orientation sensor.
	 */
	double degreeHorizon;
	double degreeVertical;
	/**
	 * Half of the view angles passed to the constructor, in degrees.
	 */
	double halfHoriDeg, halfVertiDeg;
	/**
	 * Makes only the first location fix load places; later fixes just update lat and lng.
	 */
	private boolean initSuccess = false;

	/**
	 * 方向传感器管理器
	 */
	SensorManager sm;

	/**
	 * 传入的公共设施类型
	 */
	public String ppType = "PP_DEGREE";

	/**
	 * 显示房源标签，去服务端获取
	 */
	public boolean isBuilding = false;

	/**
	 * Null until the first fix; initPoiList calls toString on them, so it must run after one.
	 */
	private Double lat, lng;// 纬度和经度
	/**
	 * Read by the drawing loop and by onSensorChanged, which stop drawing and unregister the
	 * listener once it is false.
	 */
	private boolean keepRunning = true;

	Bitmap ic_poi_school;
	Bitmap ic_poi_building;
	Bitmap ic_poi_metro;

	/**
	 * Setting false ends the drawing loop within about one 10 ms sleep and unregisters the sensor
	 * listener at its next event.
	 */
	public void setKeepRunning(boolean run) {
		this.keepRunning = run;
	}

	/**
	 * horizon and vertical are the camera's view angles in degrees; labels outside half of each
	 * are hidden.
	 */
	public CameraTagView(Activity activity, double horizon, double vertical) {
		super(activity);
		this.act = (CameraActivity) activity;
		mHolder = getHolder();
		mHolder.addCallback(this);
		halfHoriDeg = horizon / 2;
		halfVertiDeg = vertical / 2;

		// Each icon is decoded once and the same bitmap is shared by every label of that kind.
		ic_poi_school = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_poi_school_color);
		ic_poi_building = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_poi_building_color);
		ic_poi_metro = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_poi_metro_color);

		// A transparent surface kept on top lets the labels draw over the camera preview below.
		mHolder.setFormat(PixelFormat.TRANSPARENT);// 透明的
		setZOrderOnTop(true);

		// 获取传感器管理器实例
		sm = (SensorManager) activity.getSystemService(Service.SENSOR_SERVICE);
		// 注册传感器监听器
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);

		// 获得屏幕尺寸
		final Point size = new Point();
		// Screen size in pixels; the half sizes map an angle offset to a pixel offset from the
		// centre.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		horizonPixel = size.x;
		verticalPixel = size.y;
		halfHorizonPixel = size.x / 2;
		halfVerticalPixel = size.y / 2;
		// Compass centre sits radius + 50 from the right edge and radius + 300 above the bottom,
		// e.g. (930, 1520) on a 1080x1920 screen.
		compassLeft = horizonPixel - compassRadius - 50;
		compassTop = verticalPixel - compassRadius - 300;
		compassRadius2 = compassRadius - 20;
		compassRadius3 = compassRadius2 - 20;
		compassRadius4 = compassRadius3 - 20;
		// Right ray at halfHoriDeg clockwise from straight up: with 30 degrees it ends at (930 +
		// 100 * 0.5, 1520 - 100 * 0.866) = (980, 1433).
		double angle = radianPre * halfHoriDeg;
		compassRightPtLeft = (int) (compassLeft + compassRadius * Math.sin(angle));
		compassRightPtTop = (int) (compassTop - compassRadius * Math.cos(angle));
		// Left ray mirrors the right one at 360 - halfHoriDeg.
		angle = radianPre * (360 - halfHoriDeg);
		compassLeftPtLeft = (int) (compassLeft + compassRadius * Math.sin(angle));
		compassLeftPtTop = (int) (compassTop - compassRadius * Math.cos(angle));

		// The callback can fire more than once; bearings and distances are worked out only from
		// the lat and lng in place when initPoiList's responses arrive.
		IHMapUtils.getInstance().locate(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				lat = bdLocation.getLatitude();
				lng = bdLocation.getLongitude();

				if (!initSuccess) {
					initSuccess = true;
					initPoiList();
				}
			}
		});
	}

	/**
	 * Resets both lists, then posts the places request; buildings are requested from inside its
	 * reply when isBuilding is set.
	 */
	public void initPoiList() {
		if (this.act != null && this.act.progressDialog == null) {
			this.act.progressDialog = LogUtils.progressDialog(act, "正在查询周边信息", "请稍等...");
		}

		// New empty lists, so the sensor and drawing code skip labels until a reply is appended.
		ppList = new ArrayList<PublicPlace>();
		tmpPpList = new ArrayList<PublicPlace>();

		Map<String, String> params = new HashMap<String, String>();
		params.put("ppType", ppType);
		params.put("lat", lat.toString());
		params.put("lng", lng.toString());
		params.put("radiusMeter", DISTANCE_RANGE + "");

		VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?buildingPoiList", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String res) {
						try {
							// An empty reply leaves ppList empty, so onSensorChanged keeps
							// returning early. With buildings asked for, it counts as no
							// places and the buildings are still fetched.
							if (res.trim().equals("") && !isBuilding) {
								LogUtils.toast("暂无数据");
								if (CameraTagView.this.act != null && CameraTagView.this.act.progressDialog != null) {
									CameraTagView.this.act.progressDialog.dismiss();
								}
							} else {
								// An empty reply while buildings are wanted is parsed as an empty
								// array.
								JSONArray arr = new JSONArray(res.trim().equals("") ? "[]" : res);
								tmpPpList = JsonUtils.jsonToBean(arr, PublicPlace.class);
								PublicPlace pp;
								for (int i = 0; i < tmpPpList.size(); ++i) {
									pp = tmpPpList.get(i);
									// Type 0 marks public places and 1 buildings; collideCheck
									// compares id together with type, so a place and a building
									// sharing an id stay distinct.
									pp.setType(0);
									// calculate bearing
									IHMapUtils.MyLatLng ppMyLatLng = new IHMapUtils.MyLatLng(pp.getLongitude(),
											pp.getLantitude());
									// MyLatLng takes longitude first, then latitude.
									IHMapUtils.MyLatLng centerMyLatLng = new IHMapUtils.MyLatLng(lng, lat);
									// Bearing from the user to the place, later compared with the
									// compass heading.
									double angle = IHMapUtils.calAngle(centerMyLatLng, ppMyLatLng);
									pp.setAngle(angle);

									pp.setDistance(IHMapUtils.distance(pp.getLantitude(), pp.getLongitude(), lat,
											lng));

									// Types other than PP_DEGREE and PP_METRO keep no icon and are
									// drawn without one.
									String type = pp.getPublicPlaceTypeIdentifier();
									if (type.equals("PP_DEGREE")) {
										pp.setIconBitmap(ic_poi_school);
									} else if (type.equals("PP_METRO")) {
										pp.setIconBitmap(ic_poi_metro);
									}
								}

								// An empty ppType drops the parsed places, leaving only buildings
								// if those are asked for.
								if (ppType.trim().equals("")) {
									tmpPpList.clear();
								}

								// The buildings request is nested so its items join the finished
								// places in tmpPpList before one append.
								if (isBuilding) {
									Map<String, String> params = new HashMap<String, String>();
									params.put("page", "1");
									// Asks for page 1 with up to 100 buildings within the same
									// radius.
									params.put("rows", "100");
									params.put("sortColumn", "99");
									params.put("radiusMeter", DISTANCE_RANGE + "");
									params.put("latitude", lat.toString());
									params.put("longitude", lng.toString());

									VolleyUtils.connect(Request.Method.POST,
											Const.HOST + "/appv2.do?buildingList", params,
											new Response.Listener<String>() {
												@Override
												public void onResponse(String res) {
													try {
														JSONArray arr = new JSONArray(res);
														List<BuildingInfo> buildingList = JsonUtils.jsonToBean(arr,
																BuildingInfo.class);
														PublicPlace pp;
														for (BuildingInfo bi : buildingList) {
															pp = new PublicPlace();
															pp.setType(1);
															// The building id is narrowed to int to fit
															// PublicPlace.
															pp.setId(bi.getId().intValue());
															pp.setName(bi.getName());
															pp.setLongitude(bi.getLongitude());
															pp.setLantitude(bi.getLantitude());

															// calculate bearing
															IHMapUtils.MyLatLng ppMyLatLng = new IHMapUtils.MyLatLng(
																	pp.getLongitude(), pp.getLantitude());
															IHMapUtils.MyLatLng centerMyLatLng = new IHMapUtils.MyLatLng(
																	lng, lat);
															double angle = IHMapUtils.calAngle(centerMyLatLng,
																	ppMyLatLng);
															pp.setAngle(angle);

															pp.setDistance(IHMapUtils.distance(pp.getLantitude(),
																	pp.getLongitude(), lat, lng));

															pp.setIconBitmap(ic_poi_building);
															// Added to tmpPpList, so places and buildings reach
															// ppList together in the addAll below.
															tmpPpList.add(pp);
														}

														if (tmpPpList != null && tmpPpList.size() > 0) {
															ppList.addAll(tmpPpList);
														}

														if (CameraTagView.this.act != null
																&& CameraTagView.this.act.progressDialog != null) {
															CameraTagView.this.act.progressDialog.dismiss();
														}

													} catch (JSONException e) {
														LogUtils.printStack(e);
														if (CameraTagView.this.act != null
																&& CameraTagView.this.act.progressDialog != null) {
															CameraTagView.this.act.progressDialog.dismiss();
														}
													}
												}
											}, new Response.ErrorListener() {
												// The places already fetched are shown without the buildings.
												@Override
												public void onErrorResponse(VolleyError error) {
													// Places already parsed are still appended.
													if (tmpPpList != null && tmpPpList.size() > 0) {
														ppList.addAll(tmpPpList);
													}
													if (CameraTagView.this.act != null
															&& CameraTagView.this.act.progressDialog != null) {
														CameraTagView.this.act.progressDialog.dismiss();
													}
												}
											});
								} else {
									// No buildings wanted: the places go straight into ppList.
									if (tmpPpList != null && tmpPpList.size() > 0) {
										ppList.addAll(tmpPpList);
									}

									if (CameraTagView.this.act != null
											&& CameraTagView.this.act.progressDialog != null) {
										CameraTagView.this.act.progressDialog.dismiss();
									}
								}
							}
						} catch (JSONException e) {
							LogUtils.printStack(e);
							if (CameraTagView.this.act != null && CameraTagView.this.act.progressDialog != null) {
								CameraTagView.this.act.progressDialog.dismiss();
							}
						}
					}
				});
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Once stopped, the listener is removed and the event ignored.
		if (!keepRunning) {
			sm.unregisterListener(this);
		} else {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				degreeHorizon = event.values[0];
				degreeVertical = event.values[1];

				// Heading and pitch are stored first, so they are current when places arrive.
				if (ppList == null || ppList.size() == 0) {
					return;
				}

				// Pitch is about -90 with the phone upright, so tmpDiff is the tilt from upright;
				// with halfVertiDeg 25 and pitch -80, tmpPercent 0.4 gives top 960 - 384 = 576.
				double tmpDiff = degreeVertical + 90;
				double tmpVertiAbs = Math.abs(tmpDiff);
				double tmpPercent = tmpDiff / halfVertiDeg;
				// 公共设施的标签，只需要上下计算1次
				int tmpPosTop = halfVerticalPixel - (int) (halfVerticalPixel * tmpPercent);

				for (PublicPlace pp : ppList) {
					// 计算左右偏移像素
					double diff2Angele = 0;
					double horiAbs = 0;
					double hPct = 0;
					// Heading minus bearing; negative when the place lies clockwise of where the
					// phone points.
					diff2Angele = degreeHorizon - pp.getAngle();
					// Wrapped into -180..180, so heading 350 and bearing 10 give -20.
					if (diff2Angele > 180) {
						diff2Angele -= 360;
					} else if (diff2Angele < -180) {
						diff2Angele += 360;
					}
					// diffHorizon is the clockwise angle from heading to place, 0..360: heading
					// 350 and bearing 10 give 20.
					if (diff2Angele < 0) {
						pp.setDiffHorizon(Math.abs(diff2Angele));
					} else {
						pp.setDiffHorizon(360 - diff2Angele);
					}
					horiAbs = Math.abs(diff2Angele);

					// 更新显示标签的位置
					if (horiAbs <= halfHoriDeg) {
						// A place to the right gives a negative hPct and a left past the centre:
						// with halfHoriDeg 30 and diff -15, left = 540 + 270 = 810.
						hPct = diff2Angele / halfHoriDeg;
						int tmpPosLeft = halfHorizonPixel - (int) (halfHorizonPixel * hPct);
						pp.setCalPosLeft(tmpPosLeft);
						pp.setIsNeedDisplay(true);
					} else {
						pp.setIsNeedDisplay(false);
					}

					// All labels share one top, so tilting past halfVertiDeg hides every label at
					// once.
					if (tmpVertiAbs <= halfVertiDeg) {
						pp.setCalPosTop(tmpPosTop);
					} else {
						pp.setIsNeedDisplay(false);
					}

					// 展示的名称
					if (pp.getDisplayName() == null) {
						// Name and distance text are built once and cached, so the distance shown
						// stays as first computed.
						String tmpDisplayName = pp.getName();
						if (tmpDisplayName.length() > MAX_NAME_LENGTH) {
							tmpDisplayName = tmpDisplayName.substring(0, MAX_NAME_LENGTH) + "...";
						}
						pp.setDisplayName(tmpDisplayName);
						pp.setDisplayName2(pp.getDistance() + "米>");
					}

					// 更新显示标签的位置
					updatePosition(pp);

					// 更新小圆点的距离像素，随着距离变化而变化
					if (pp.getDistancePixel() == null) {
						// Dot radius grows with distance and is cached: 400 m / 800 gives 50 px;
						// places over 800 m fall outside the ring.
						double tmp = (double) pp.getDistance() / DISTANCE_RANGE;
						int distancePixel = (int) (compassRadius * tmp);
						pp.setDistancePixel(distancePixel);
					}

					// 更新小圆点的位置
					double angle = radianPre * pp.getDiffHorizon();
					// Rotating by diffHorizon keeps the heading pointing up on the compass, with
					// clockwise places to the right.
					int tmpCompassLeft = (int) (compassLeft + pp.getDistancePixel() * Math.sin(angle));
					int tmpCompassTop = (int) (compassTop - pp.getDistancePixel() * Math.cos(angle));

					pp.setCompassTop(tmpCompassTop);
					pp.setCompassLeft(tmpCompassLeft);
				}

				// 调整位置，防止位置重叠
				TreeMap<Integer, PublicPlace> ppInOrder = new TreeMap<Integer, PublicPlace>();
				// Keyed by integer distance, so visible places are taken nearest first; two at the
				// same distance share a key and only the later one is adjusted.
				PublicPlace curPP;
				for (PublicPlace pp : ppList) {
					curPP = pp;
					if (!curPP.isNeedDisplay()) {
						continue;
					}
					ppInOrder.put(curPP.getDistance(), curPP);
				}

				// Each place in turn is lifted, one LINE_HEIGHT per step, until its box overlaps
				// no other visible box.
				for (Integer key : ppInOrder.keySet()) {
					curPP = ppInOrder.get(key);
					recurseAdjust(curPP, ppList);
				}

				// 将调整后的坐标更新为显示坐标
				for (PublicPlace pp : ppList) {
					pp.setBgLeft(pp.getCalBgLeft());
					pp.setBgTop(pp.getCalBgTop());
					pp.setBgRight(pp.getCalBgRight());
					pp.setBgBottom(pp.getCalBgBottom());
					pp.setTextLeft(pp.getCalTextLeft());
					pp.setTextTop(pp.getCalTextTop());
					pp.setTextLeft2(pp.getCalTextLeft2());
					pp.setTextTop2(pp.getCalTextTop2());
					pp.setIconLeft(pp.getCalIconLeft());
					pp.setIconTop(pp.getCalIconTop());
				}
			}
		}
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		try {
			new Thread() {
				@Override
				public void run() {
					// Paints are built once per drawing thread and reused each frame.
					Paint paint = new Paint();
					paint.setColor(Color.WHITE);
					paint.setTextSize(TEXT_SIZE);
					paint.setTypeface(AppContext.getInstance().getDefaultTypeface());

					Paint paintPoint = new Paint();
					paintPoint.setColor(COLOR_PRI);

					Paint paintBg = new Paint();
					paintBg.setColor(BG_COLOR);
					paintBg.setStyle(Paint.Style.FILL);

					Paint paintBorder = new Paint();
					paintBorder.setColor(Color.WHITE);
					paintBorder.setStyle(Paint.Style.STROKE);
					paintBorder.setStrokeWidth(2);

					// CLEAR wipes the last frame to transparent; SRC is set back before text uses
					// the same paint.
					PorterDuffXfermode modeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
					PorterDuffXfermode modeSrc = new PorterDuffXfermode(PorterDuff.Mode.SRC);

					// Runs until keepRunning is false, drawing roughly every 10 ms.
					while (true) {
						try {
							Thread.sleep(10);
							if (!keepRunning) {
								return;
							}

						} catch (Exception e) {
							LogUtils.printStack(e);
						}

						// lockCanvas can return null when the surface is not ready; that frame is
						// skipped.
						Canvas canvas = holder.lockCanvas();
						if (canvas != null) {
							// 清空画布
							paint.setXfermode(modeClear);
							canvas.drawPaint(paint);
							paint.setXfermode(modeSrc);

							canvas.drawCircle(compassLeft, compassTop, compassRadius, paintBg);// 绘制圆形背景
							canvas.drawCircle(compassLeft, compassTop, compassRadius, paintBorder);// 绘制空心圆
							canvas.drawCircle(compassLeft, compassTop, compassRadius2, paintBorder);// 绘制空心圆
							canvas.drawCircle(compassLeft, compassTop, compassRadius3, paintBorder);// 绘制空心圆
							canvas.drawCircle(compassLeft, compassTop, compassRadius4, paintBorder);// 绘制空心圆
							// 绘制视角左右两侧射线
							canvas.drawLine(compassLeft, compassTop, compassLeftPtLeft, compassLeftPtTop, paintBorder);
							canvas.drawLine(compassLeft, compassTop, compassRightPtLeft, compassRightPtTop,
									paintBorder);

							if (ppList != null && ppList.size() > 0) {
								for (PublicPlace pp : ppList) {
									// A dot is skipped while either coordinate is still 0, before
									// the first sensor pass sets it.
									if (pp.getCompassLeft() != 0 && pp.getCompassTop() != 0) {
										canvas.drawCircle(pp.getCompassLeft(), pp.getCompassTop(), 3, paintPoint);// 小圆点3
									}

									if (pp.isNeedDisplay()) {
										canvas.drawRect(pp.getBgLeft(), pp.getBgTop(), pp.getBgRight(), pp.getBgBottom(),
												paintBg);
										canvas.drawText(pp.getDisplayName(), pp.getTextLeft(), pp.getTextTop(), paint);
										canvas.drawText(pp.getDisplayName2(), pp.getTextLeft2(), pp.getTextTop2(),
												paint);
										if (pp.getIconBitmap() != null) {
											canvas.drawBitmap(pp.getIconBitmap(), pp.getIconLeft(), pp.getIconTop(),
													paintBorder);
										}
									}
								}
							}

							holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}.start();
		} catch (Exception e) {
			// Only covers creating and starting the thread; errors inside run are not caught here.
			LogUtils.d("", "Error setting camera preview: " + e.getMessage());
		}
	}

	/**
	 * Each recursion lifts curPP by LINE_HEIGHT and rescans; two collisions in a row move it 214
	 * px up.
	 */
	private void recurseAdjust(PublicPlace curPP, List<PublicPlace> ppList) {
		PublicPlace pp;
		for (int i = 0; i < ppList.size(); ++i) {
			pp = ppList.get(i);
			// Hidden labels never block; curPP meets itself in the list but collideCheck returns
			// false for it.
			if (!pp.isNeedDisplay()) {
				continue;
			}

			if (collideCheck(curPP, pp)) {
				// 碰撞了，需要调整
				curPP.setCalPosTop(curPP.getCalPosTop() - LINE_HEIGHT);
				updatePosition(curPP);
				recurseAdjust(curPP, ppList);
				// The recursive call has already left curPP clear of every box, so the rest of
				// this scan is not needed.
				break;
			}
		}
		// 没有可以接续碰撞的元素，直接退出
	}

	/**
	 * 碰撞检查
	 *
	 * @return boolean
	 */
	private boolean collideCheck(PublicPlace pp1, PublicPlace pp2) {
		// Same id and type mean the same item, which never collides with itself.
		if (pp1.getId().equals(pp2.getId()) && pp1.getType() == pp2.getType()) {
			return false;
		}

		// Strict comparisons let boxes that only share an edge pass, so labels stacked exactly
		// LINE_HEIGHT apart do not collide.
		return pp1.getCalBgRight() > pp2.getCalBgLeft() && pp2.getCalBgRight() > pp1.getCalBgLeft()
				&& pp1.getCalBgBottom() > pp2.getCalBgTop() && pp2.getCalBgBottom() > pp1.getCalBgTop();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	/**
	 * Accuracy changes are not used.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 重绘或者第一次初始化的时候，需要调整位置
	 */
	private void updatePosition(PublicPlace pp) {
		// Width counts at least 3 characters: a 10-character name like "ABCDEFG..." gives 50 * 10
		// + 110 = 610 px, centred on calPosLeft.
		int lineWidth;
		int macthLength = 3;// max(PP名称，3)
		if (pp.getDisplayName().length() >= macthLength) {
			macthLength = pp.getDisplayName().length();
		}
		lineWidth = 50 * macthLength + 110;

		pp.setCalBgLeft(pp.getCalPosLeft() - lineWidth / 2);
		// Needs calPosLeft, calPosTop and the display name set first; onSensorChanged sets all
		// three before calling.
		pp.setCalBgTop(pp.getCalPosTop());
		pp.setCalBgRight(pp.getCalBgLeft() + lineWidth);
		pp.setCalBgBottom(pp.getCalBgTop() + LINE_HEIGHT);

		// 文字位置
		pp.setCalTextLeft(pp.getCalBgLeft() + 110);
		pp.setCalTextTop(pp.getCalBgTop() + 40);

		pp.setCalTextLeft2(pp.getCalTextLeft());
		pp.setCalTextTop2(pp.getCalTextTop() + 40);

		pp.setCalIconLeft(pp.getCalBgLeft() + 10);
		pp.setCalIconTop(pp.getCalBgTop() + 8);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops location updates only; the drawing thread and sensor listener follow keepRunning.
		IHMapUtils.getInstance().stopLocate();
	}

}
