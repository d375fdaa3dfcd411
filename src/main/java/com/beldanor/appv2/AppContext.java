/*
 * Serves as the app-wide Application object, so one instance holds the shared resources for the
 * whole process. onCreate stores the static instance and context, loads the default typeface from
 * assets, creates the single Volley request queue and initializes the map SDK. It then tries to
 * log in with stored credentials if auto-login is on, and restores the current city and its
 * coordinates from the "beldanor_city" preferences. Until onCreate has run, the static getters
 * return null and the city fields hold their defaults.
 */
package com.beldanor.appv2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;

import java.io.File;

public class AppContext extends Application {
    /**
     * Assigned once in onCreate and read through getInstance by other classes, which reach the
     * shared queue and city state through it.
     */
    private static AppContext instance;
    private static Context context;
    private RequestQueue volleyReqQueue;
    private Typeface defaultTypeface;
    /**
     * These defaults hold until onCreate reads the "beldanor_city" preferences. The same defaults
     * are used there when a key is absent.
     */
    private String cityId = "1";
    private String cityName = "深圳";
    private Double lat = 22.545324;
    private Double lng = 114.066476;

    public static AppContext getInstance() {
        return instance;
    }

    public RequestQueue getVolleyReqQueue() {
        return volleyReqQueue;
    }

    public Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    public static Context getContext() {
        return context;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * Uses the external cache directory when external storage reports MEDIA_MOUNTED, and otherwise
     * the internal one. It creates the directory if it is absent and returns its absolute path.
     */
    public String getCachePath() {
        File cacheDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = getExternalCacheDir();
        } else {
            cacheDir = getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so any code called further down in this method can already reach the
        // instance through getInstance.
        instance = this;
        context = getApplicationContext();
        defaultTypeface = Typeface.createFromAsset(getAssets(), "fonts/msyh.ttf");
        volleyReqQueue = Volley.newRequestQueue(getApplicationContext());

        SDKInitializer.initialize(getApplicationContext());

        SharedPreferences settings = getSharedPreferences("beldanor_member", MODE_PRIVATE);
        boolean autoLogin = settings.getBoolean("autoLogin", false);
        // Auto-login runs only when the stored flag is true. The login is asynchronous, success
        // does nothing here, and only a failure is reported, as a toast naming the stored user
        // name.
        if(autoLogin) {
            final String txtUserName = settings.getString("userName", null);
            final String txtPassword = settings.getString("password", null);
            MemberUtils.login(txtUserName, txtPassword, new MemberUtils.LoginResult() {
                @Override
                public void onLoginSuccess() {
                }

                @Override
                public void onLoginFailed() {
                    LogUtils.toast("用户【"+txtUserName+"】自动登录失败，用户名或密码不正确");
                }
            });
        }
        SharedPreferences city = getSharedPreferences("beldanor_city", MODE_PRIVATE);
        cityId = city.getString("cityId", "1");
        cityName = city.getString("cityName", "深圳");
        String pLat = city.getString("lat", null);
        String pLng = city.getString("lng", null);
        // Coordinates are stored as strings. They replace the defaults only when the "lat" key is
        // present, and then both "lat" and "lng" are parsed.
        if(pLat != null) {
            lat = Double.parseDouble(city.getString("lat", null));
            lng = Double.parseDouble(city.getString("lng", null));
        }
    }
}
