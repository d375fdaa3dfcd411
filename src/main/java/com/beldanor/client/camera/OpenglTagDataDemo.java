/*
 * Turns the phone's heading and pitch from the orientation sensor into screen positions and GL
 * translations for tags of nearby places and buildings, drawn on a transparent GLSurfaceView over
 * a camera preview. The constructor registers the sensor, measures the screen, works out compass
 * geometry and asks for a location. The first fix starts initPoiList, which posts for nearby
 * places, may then post for buildings, and merges both into ppList before initGlData builds the GL
 * view with a renderer holding this object. From then on each sensor event recomputes every tag's
 * bearing, visibility, pixel position and X/Y/Z translation, then asks for a redraw.
 */
package com.beldanor.client.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.android.volley.Request.Method;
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

/**
 * The renderer is built with a reference to this object, so the tag list and the values set on
 * each tag here form the state the two share.
 */
@Deprecated
public class OpenglTagDataDemo implements SensorEventListener {
    /**
     * Container that holds the GL view; initGlData removes the old view and adds a new one to it.
     */
    private FrameLayout preview;
    SensorManager sm;
    /**
     * The constructor casts its Activity argument to this type, so any other Activity fails there;
     * its progressDialog field is shown and dismissed from here.
     */
    public CameraActivity act;

    private OpenglTagDataDemoRender glTagRender;
    private GLSurfaceView glView;
    /**
     * Half of the camera's horizontal and vertical view angles in degrees, set in the constructor
     * and used to map angle offsets to pixels.
     */
    double halfHoriDeg;
    double halfVertiDeg;
    double halfHoriDegCalRange;
    double halfVertiDegCalRange;
    /**
     * Multiplying degrees by this gives radians.
     */
    private double radianPre = Math.PI / 180;

    private int verticalPixel = 1920;//need to assign a real value
    private int horizonPixel = 1080;//need to assign a real value

    /**
     * Field initialisers run in declaration order, so these first hold halves of the default sizes
     * (540 and 960) until the constructor replaces them with the real screen halves.
     */
    private int halfHorizonPixel = horizonPixel / 2;
    private int halfVerticalPixel = verticalPixel / 2;

    /**
     * Outer compass radius in pixels; the constructor derives the other compass fields from it.
     */
    private int compassRadius = 100;
    private int compassLeft = 0;
    private int compassTop = 0;
    private int compassRadius2 = 0;
    private int compassRadius3 = 0;
    private int compassRadius4 = 0;
    private int compassLeftPtLeft = 0;
    private int compassLeftPtTop = 0;
    private int compassRightPtLeft = 0;
    private int compassRightPtTop = 0;

    /**
     * Null until the first location fix loads data; onSensorChanged does nothing while it is null
     * or empty.
     */
    public List<PublicPlace> ppList;
    /**
     * Collects places and then buildings across the two requests before they are copied into
     * ppList.
     */
    private List<PublicPlace> tmpPpList;
    /**
     * Makes only the first location fix trigger a data load.
     */
    private boolean initSuccess = false;
    /**
     * Sent as the place type of the first request; when blank, the places it returns are dropped.
     */
    public String ppType = "PP_DEGREE";
    /**
     * When true, a second request for buildings follows the places request.
     */
    public boolean hasBuilding = false;

    private static int TEXT_SIZE = 36;
    /**
     * 36 * 2 + 35 = 107 pixels; recurseAdjust moves a tag up by this much per collision.
     */
    private static int LINE_HEIGHT = TEXT_SIZE * 2 + 35;
    private static int LINE_HEIGHT_WITH_GAP = LINE_HEIGHT + 2;
    /**
     * Names longer than this many characters are cut to it and get "..." appended.
     */
    private static int MAX_NAME_LENGTH = 7;
    /**
     * Search radius in meters, sent with both requests.
     */
    private static int DISTANCE_RANGE = 800;
    private boolean keepRunning = true;

    /**
     * Null until the first location fix; initPoiList calls toString on both, so it needs a fix
     * first.
     */
    private Double lat;
    private Double lng;
    /**
     * Resolved when the class loads, through the application instance, which therefore must exist
     * before this class is first used.
     */
    private static int BG_COLOR =
            ContextCompat.getColor(AppContext.getInstance(), R.color.transparent_black);
    private static int COLOR_PRI =
            ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary);

    /**
     * Passing false does not stop the sensor at once; the next sensor event unregisters the
     * listener.
     */
    public void setKeepRunning(boolean keepRunning) {
        this.keepRunning = keepRunning;
    }

    /**
     * Decoded once in the constructor; every tag of a kind is given the same bitmap.
     */
    Bitmap ic_poi_school;
    Bitmap ic_poi_building;
    Bitmap ic_poi_metro;

    public OpenglTagDataDemo(Activity context, FrameLayout preview, double horizonViewAngle, double verticalViewAngle) {
        this.preview = preview;
        this.act = (CameraActivity) context;
        this.halfHoriDeg = horizonViewAngle / 2;
        this.halfVertiDeg = verticalViewAngle / 2;
        ic_poi_school = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_poi_school_color);
        ic_poi_building = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_poi_building_color);
        ic_poi_metro = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_poi_metro_color);
        this.sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Events begin arriving at once but are ignored until ppList has entries.
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_FASTEST);

        // The real display size replaces the default pixel sizes and their halves.
        Point point = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(point);
        horizonPixel = point.x;
        verticalPixel = point.y;
        halfHorizonPixel = point.x / 2;
        halfVerticalPixel = point.y / 2;

        // With (compassLeft, compassTop) as the centre, a 1080x1920 screen gives 930 and 1520, and
        // the inner radii become 80, 60 and 40.
        compassLeft = horizonPixel - compassRadius - 50;
        compassTop = verticalPixel - compassRadius - 300;
        compassRadius2 = compassRadius - 20;
        compassRadius3 = compassRadius2 - 20;
        compassRadius4 = compassRadius3 - 20;
        // end points of the view angle on the compass circle; top value is smaller when facing up
        double radian = radianPre * halfHoriDeg;
        // With halfHoriDeg 30 and radius 100, sin gives +50 and cos gives 86.6, so this point sits
        // at (980, 1434); the left one at 330 degrees sits at (880, 1434).
        compassRightPtLeft = (int) (compassLeft + compassRadius * Math.sin(radian));
        compassRightPtTop = (int) (compassTop - compassRadius * Math.cos(radian));
        radian = radianPre * (360 - halfHoriDeg);
        compassLeftPtLeft = (int) (compassLeft + compassRadius * Math.sin(radian));
        compassLeftPtTop = (int) (compassTop - compassRadius * Math.cos(radian));

        // Later fixes update lat and lng, which the sensor math does not read, but do not reload
        // the tags.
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
     * Any earlier view is removed first, so a reload replaces the overlay rather than stacking
     * another one.
     */
    public void initGlData() {
        preview.removeView(glView);
        glView = new GLSurfaceView(act);
        // An alpha channel, a transparent surface format and on-top Z order let the camera preview
        // show through everywhere no tag is drawn.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        glView.setZOrderOnTop(true);
        glTagRender = new OpenglTagDataDemoRender(this);
        glView.setRenderer(glTagRender);
        // Frames are drawn only when onSensorChanged calls requestRender.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        preview.addView(glView);
    }

    public void initPoiList() {
        // An existing dialog is reused rather than a second one opened.
        if (act != null && act.progressDialog == null) {
            act.progressDialog = LogUtils.progressDialog(act, "正在查询周边信息", "请稍等...");
        }
        // Fresh lists drop earlier results; while the request runs, ppList is empty, so sensor
        // events are skipped.
        ppList = new ArrayList<>();
        tmpPpList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();

        params.put("ppType", this.ppType);
        params.put("lat", lat.toString());
        params.put("lng", lng.toString());
        params.put("radiusMeter", "" + DISTANCE_RANGE);

        VolleyUtils.connect(Method.POST, Const.HOST + "/appv2.do?buildingPoiList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A blank body counts as no data. The dialog is closed and no GL view is
                    // created. With buildings asked for, it counts as no places and the
                    // buildings are still fetched.
                    if (response.trim().equals("") && !hasBuilding) {
                        LogUtils.toast("暂无数据");
                        if (act != null && act.progressDialog != null) {
                            act.progressDialog.dismiss();
                        }
                    } else {
                        // A blank body reaching here, which needs hasBuilding, is parsed as an
                        // empty array.
                        JSONArray arr = new JSONArray(response.trim().equals("") ? "[]" : response);
                        tmpPpList = JsonUtils.jsonToBean(arr, PublicPlace.class);
                        for (PublicPlace pp :
                                tmpPpList) {
                            // Type 0 marks places and type 1 marks buildings; collideCheck needs
                            // both id and type to tell two tags apart.
                            pp.setType(0);
                            // MyLatLng takes longitude before latitude.
                            IHMapUtils.MyLatLng ppMyLatLng =
                                    new IHMapUtils.MyLatLng(pp.getLongitude(), pp.getLantitude());
                            IHMapUtils.MyLatLng centerMyLatLng =
                                    new IHMapUtils.MyLatLng(lng, lat);
                            // Bearing from the current location to the place, later compared with
                            // the compass heading.
                            double angle = IHMapUtils.calAngle(centerMyLatLng, ppMyLatLng);
                            pp.setAngle(angle);
                            pp.setDistance(IHMapUtils.distance(pp.getLantitude(), pp.getLongitude(), lat, lng));
                            // Only these two identifiers get an icon here; a place of any other
                            // type gets none set.
                            String type = pp.getPublicPlaceTypeIdentifier();
                            if (type.equals("PP_DEGREE")) {
                                pp.setIconBitmap(ic_poi_school);
                            } else if (type.equals("PP_METRO")) {
                                pp.setIconBitmap(ic_poi_metro);
                            }
                        }

                        // Places are still parsed, but with a blank ppType they are thrown away
                        // and only buildings remain.
                        if (ppType.trim().equals("")) {
                            tmpPpList.clear();
                        }

                        if (hasBuilding) {
                            Map<String, String> params = new HashMap<>();
                            // Asks for the first page of at most 100 buildings within the same
                            // radius.
                            params.put("page", "1");
                            params.put("rows", "100");
                            params.put("sortColumn", "99");
                            params.put("radiusMeter", "" + DISTANCE_RANGE);
                            params.put("latitude", lat.toString());
                            params.put("longitude", lng.toString());

                            VolleyUtils.connect(Method.POST, Const.HOST + "/appv2.do?buildingList", params, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONArray arr = new JSONArray(response);
                                        List<BuildingInfo> list = JsonUtils.jsonToBean(arr, BuildingInfo.class);
                                        for (BuildingInfo bi :
                                                list) {
                                            PublicPlace pp = new PublicPlace();
                                            pp.setType(1);
                                            // The building id is narrowed from a long to an int
                                            // for the tag.
                                            pp.setId(bi.getId().intValue());
                                            pp.setName(bi.getName());
                                            pp.setLongitude(bi.getLongitude());
                                            pp.setLantitude(bi.getLantitude());
                                            IHMapUtils.MyLatLng ppMyLatLng =
                                                    new IHMapUtils.MyLatLng(pp.getLongitude(), pp.getLantitude());
                                            IHMapUtils.MyLatLng centerMyLatLng =
                                                    new IHMapUtils.MyLatLng(lng, lat);
                                            double angle = IHMapUtils.calAngle(centerMyLatLng, ppMyLatLng);
                                            pp.setAngle(angle);
                                            pp.setDistance(IHMapUtils.distance(pp.getLantitude(), pp.getLongitude(), lat, lng));
                                            pp.setIconBitmap(ic_poi_building);

                                            tmpPpList.add(pp);
                                        }

                                        // The GL view is made only when something was found; with
                                        // no results, only the dialog is closed.
                                        if (tmpPpList != null && tmpPpList.size() > 0) {
                                            ppList.addAll(tmpPpList);
                                            initGlData();
                                        }
                                        if (act != null && act.progressDialog != null) {
                                            act.progressDialog.dismiss();
                                        }
                                    } catch (JSONException e) {
                                        LogUtils.printStack(e);
                                        if (act != null && act.progressDialog != null) {
                                            act.progressDialog.dismiss();
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                // The places already fetched are shown without the buildings.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (tmpPpList != null && tmpPpList.size() > 0) {
                                        ppList.addAll(tmpPpList);
                                        initGlData();
                                    }
                                    if (act != null && act.progressDialog != null) {
                                        act.progressDialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            if (tmpPpList != null && tmpPpList.size() > 0) {
                                ppList.addAll(tmpPpList);
                                initGlData();
                            }
                            if (act != null && act.progressDialog != null) {
                                act.progressDialog.dismiss();
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.printStack(e);
                    if (act != null && act.progressDialog != null) {
                        act.progressDialog.dismiss();
                    }
                }
            }
        });
    }

    double degreeHorizon;
    double degreeVertical;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!keepRunning) {
            sm.unregisterListener(this);
        } else {
            /* Get the degree that changed as float. */
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // Azimuth in degrees clockwise from north, and pitch.
                degreeHorizon = event.values[0];//<-->//0 - 360
                degreeVertical = event.values[1];//<-->vertical

                if (ppList != null && ppList.size() != 0) {
                    // Pitch -90 maps to 0 here; with halfVertiDeg 30 and halfVerticalPixel 960,
                    // pitch -75 gives 15, a rate of 0.5, and posTop 480.
                    double diffVertical = degreeVertical + 90;
                    double absDiffVertical = Math.abs(diffVertical);

                    double offsetRateY = diffVertical / halfVertiDeg;
                    // Every tag gets this same top position, since it depends only on the phone's
                    // pitch.
                    int posTop = halfVerticalPixel - (int) (halfVerticalPixel * offsetRateY);

                    TreeMap<Integer, PublicPlace> ppInOrder = new TreeMap<>();

                    for (PublicPlace pp :
                            ppList) {
                        double diffHorizon = degreeHorizon - pp.getAngle();
                        // Wrapped into -180..180, so heading 350 and bearing 10 give -20.
                        if (diffHorizon > 180) {
                            diffHorizon -= 360;
                        } else if (diffHorizon < -180) {
                            diffHorizon += 360;
                        }
                        // Stores the bearing relative to the heading measured clockwise: heading
                        // 350 and bearing 10 store 20, heading 10 and bearing 350 store 340, and a
                        // difference of exactly 0 stores 360.
                        if (diffHorizon < 0) {
                            pp.setDiffHorizon(Math.abs(diffHorizon));
                        } else {
                            pp.setDiffHorizon(360 - diffHorizon);
                        }

                        double absDiffHorizon = Math.abs(diffHorizon);
                        int posLeft;
                        // With halfHoriDeg 30 and halfHorizonPixel 540, a difference of -15 gives
                        // a rate of -0.5 and posLeft 810, right of centre; outside the view angle
                        // the old posLeft is kept but the tag is hidden.
                        if (absDiffHorizon <= halfHoriDeg) {
                            double offsetRate = diffHorizon / halfHoriDeg;
                            posLeft = halfHorizonPixel - (int) (halfHorizonPixel * offsetRate);
                            pp.setCalPosLeft(posLeft);
                            pp.setIsNeedDisplay(true);
                        } else {
                            pp.setIsNeedDisplay(false);
                        }
                        // Outside the vertical view angle the tag's last posTop is kept.
                        if (absDiffVertical <= halfVertiDeg) {
                            pp.setCalPosTop(posTop);
                        }

                        // Names are built once per tag, so the shortened name and the distance
                        // text are not redone on later events.
                        if (pp.getDisplayName() == null) {
                            String displayName = pp.getName();
                            if (displayName.length() > MAX_NAME_LENGTH) {
                                displayName = displayName.substring(0, MAX_NAME_LENGTH) + "...";
                            }
                            pp.setDisplayName(displayName);
                            pp.setDisplayName2(pp.getDistance() + "米>");
                        }

                        if (pp.isNeedDisplay()) {
                            // Keyed by distance, so of two shown tags at the same distance only
                            // the later one in ppList is kept and repositioned on this event.
                            ppInOrder.put(pp.getDistance(), pp);
                        }

                        // Depth is set once from distance in 100 meter steps: 350 meters gives
                        // level 3 and z -3.5.
                        if (pp.getTranslateZ() == null) {
                            int level = pp.getDistance() / 100;
                            float z = -2f + -0.5f * level;
                            pp.setTranslateZ(z);
                        }
                    }

                    int seq = 0;
                    for (Integer key : ppInOrder.keySet()) {
                        PublicPlace curPP = ppInOrder.get(key);

                        // Maps pixels to -1..1 with left negative: posLeft 810 with half width 540
                        // gives 0.5.
                        float fBgLeft = -(halfHorizonPixel - curPP.getCalPosLeft()) / (float) halfHorizonPixel;
                        // Tags deeper than -2 get x scaled by depth / 2, going on from 1 at -2.
                        // At z -3 the factor is 0.5 * 3 = 1.5.
                        if (-curPP.getTranslateZ() > 2) {
                            fBgLeft = fBgLeft * 0.5f * -curPP.getTranslateZ();
                        }
                        curPP.setTranslateX(fBgLeft);

                        // posTop 480 with half height 960 gives 0.5, stored as 1.0 after doubling.
                        float fBgTop = (halfVerticalPixel - curPP.getCalPosTop()) / (float) halfVerticalPixel;
                        curPP.setTranslateY(2 * fBgTop);

                        seq++;
                    }

                    // Null until initGlData has run, so events before the first load only update
                    // the tags.
                    if (glView != null) {
                        glView.requestRender();
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Each time curPP overlaps another shown tag, curPP moves up one line and the other tag's Y
     * translation is refreshed from its own top; the search then restarts over the whole list and
     * ends when curPP overlaps none.
     */
    private void recurseAdjust(PublicPlace curPP, List<PublicPlace> ppList) {
        for (PublicPlace pp :
                ppList) {
            if (!pp.isNeedDisplay()) {
                continue;
            }
            if (collideCheck(curPP, pp)) {
                curPP.setCalPosTop(curPP.getCalPosTop() - LINE_HEIGHT);
                float fBgTop = (halfVerticalPixel - pp.getCalPosTop()) / (float) halfVerticalPixel;
                pp.setTranslateY(2 * fBgTop);
                recurseAdjust(curPP, ppList);
                break;
            }
        }
    }

    /**
     * A tag never collides with itself; two tags collide when their pixel positions lie within 500
     * pixels, counting horizontal and vertical gaps added together.
     */
    private boolean collideCheck(PublicPlace pp1, PublicPlace pp2) {
        if (pp1.getId().equals(pp2.getId()) && pp1.getType() == pp2.getType()) {
            return false;
        } else {
            return Math.abs(pp1.getCalPosLeft() - pp2.getCalPosLeft()) + Math.abs(pp1.getCalPosTop() - pp2.getCalPosTop()) <= 500;
        }
    }
}
