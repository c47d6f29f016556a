/*
 * Gets one location fix through LocationService and reports it to the server. The constructor
 * registers a single listener. start resets the located flag, stores an optional callback and
 * applies the default options before starting. When a fix arrives, the listener stops the service,
 * saves latitude and longitude to preferences and ApiUtils, signs a query with an MD5 key and
 * queues a Volley GET whose outcome goes to the LocCallBack. destroy undoes the registration made
 * by the constructor.
 */
package com.pelvonor.chat.thridparty.BaiduLoc;

import android.Manifest;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

public class LocHelper {
    /**
     * Permissions listed for callers to request; nothing in this class checks them.
     */
    public String[] permissionMustNeedManifest = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Public so callers can reach the underlying service; stop and destroy act on this same
     * instance.
     */
    public LocationService locationService;
    private LocCallBack locCallBack;

    public LocHelper() {
        //获取locationservice实例
        locationService = new LocationService(MyApplication.applicationContext);
        //注册监听
        locationService.registerListener(mListener);
    }

    public void start() {
        // Passing null clears any callback left from an earlier start, so this run reports its
        // result to no one.
        start(null);
    }

    public void start(LocCallBack locCallBack) {
        // Reset so the first fix of this run is handled; without it a second start would be
        // ignored by the listener's guard.
        mIsLocated = false;
        setLocCallBack(locCallBack);
        // Default options are applied again on every start, replacing any option set on the
        // service in between.
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();// 定位SDK
    }

    public void setLocCallBack(LocCallBack locCallBack) {
        this.locCallBack = locCallBack;
    }

    /*****
     * 停止定位
     */
    public void stop() {
        locationService.stop();
    }

    public void destroy() {
        locationService.unregisterListener(mListener); //注销掉监听
    }

    private MyLocationListener mListener = new MyLocationListener();
    /**
     * Allows only one handled fix per start; the first callback sets it and only start clears it.
     */
    private boolean mIsLocated = false;

    /**
     * String.valueOf turns null into the text "null", so a missing address part is sent as that
     * word, percent-encoded like any other value.
     */
    private static String enc(Object value) {
        return Uri.encode(String.valueOf(value));
    }

    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            Log.e("doRequestLoc", "onReceiveLocation: code :" + location.getLocType());
            // Stops the service before the guard, so every callback, even a repeated one, halts
            // further updates.
            LocHelper.this.stop();
            if (mIsLocated) {
                return;
            }
            mIsLocated = true;
            final String address;
            final String x;
            final String y;
            final String province;
            try {

                // 定位成功 (68: 离线定位, 网络失败)
                if (location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation
                        || location.getLocType() == BDLocation.TypeOffLineLocation
                        || location.getLocType() == 68) {

                    // Latitude is stored and sent as x, and longitude as y.
                    double latitude = location.getLatitude();
                    PreferenceManager.getInstance().setLatitude(String.valueOf(latitude));
                    ApiUtils.x = String.valueOf(latitude);
                    double longitude = location.getLongitude();
                    PreferenceManager.getInstance().setLongitude(String.valueOf(longitude));
                    ApiUtils.y = String.valueOf(longitude);

                    float radius = location.getRadius();
                    String coorType = location.getCoorType();
                    address = location.getAddrStr();
                    String country = location.getCountry();
                    province = location.getProvince();
                    String city = location.getCity();
                    String district = location.getDistrict();
                    String street = location.getStreet();
                    String describe = location.getLocationDescribe();
                    // Unix time in whole seconds, e.g. 12345 ms gives 12.
                    long time = System.currentTimeMillis() / 1000L;
                    x = latitude + "";
                    y = longitude + "";
                    // The hash covers the raw values, not the encoded forms sent in the URL; a
                    // null province or city enters it as the text "null".
                    String key = OtherUtils.md5_code("locate!e_e.@—@" + x + y + province + city + address + time);

                    String url = ApiUtils.getApiUserLocate(
                            "&x=" + x
                                    + "&y=" + y
                                    + "&address=" + enc(address)
                                    + "&time=" + time
                                    + "&key=" + key
                                    + "&country=" + enc(country)
                                    + "&province=" + enc(province)
                                    + "&city=" + enc(city)
                                    + "&district=" + enc(district)
                                    + "&street=" + enc(street)
                                    + "&describe=" + enc(describe));
                    // Volley delivers the reply on the main thread; any JSON reply counts as
                    // success and its body is not inspected.
                    JsonObjectRequest locationRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (locCallBack != null) {
                                    locCallBack.locComplete();
                                }
                                Log.e("doRequestLoc", "onReceiveLocation:  locComplete");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP error reports failure to the callback.
                            error.printStackTrace();
                            if (locCallBack != null) {
                                locCallBack.locFailed();
                            }
                            Log.e("doRequestLoc", "onReceiveLocation: error :" + error.getMessage());
                        }
                    });
                    MySingleton.getInstance().getRequestQueue().add(locationRequest);
                } else {
                    if (locCallBack != null) {
                        locCallBack.locFailed();
                    }
                    Log.e("doRequestLoc", "onReceiveLocation:  locFailed");
                }
            } catch (Exception e) {
                // Catches only errors raised while building and queueing the request; exceptions
                // inside the Volley listeners happen later and are not caught here.
                e.printStackTrace();
                if (null != locCallBack) {
                    locCallBack.locFailed();
                }
                Log.e("doRequestLoc", "onReceiveLocation:  locFailed " + e.getMessage());
            }
        }
    }

    /**
     * Receives one of two outcomes per handled fix; neither is delivered when no callback was set.
     */
    public interface LocCallBack {
        void locComplete();

        void locFailed();
    }

}
