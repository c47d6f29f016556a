package com.pelvonor.chat.thridparty.BaiduLoc;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's single location client (Baidu location SDK), shared by every LocationService so that
 * listeners and options all act on one client.
 */
public class LocationService {

    private static final Object LOCK = new Object();
    private static LocationClient sClient;

    private LocationClientOption mDefaultOption;

    public LocationService(Context context) {
        synchronized (LOCK) {
            if (sClient == null) {
                sClient = new LocationClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                sClient.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    public boolean registerListener(BDAbstractLocationListener listener) {
        if (listener == null) {
            return false;
        }
        sClient.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            sClient.unRegisterLocationListener(listener);
        }
    }

    /**
     * Applies the option, stopping a running client first (the SDK only takes options while
     * stopped).
     */
    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        synchronized (LOCK) {
            if (sClient.isStarted()) {
                sClient.stop();
            }
            sClient.setLocOption(option);
        }
        return true;
    }

    /**
     * One fix (no repeat interval) in BD09 coordinates, with the address and a description of the
     * place, GPS allowed.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mDefaultOption == null) {
            mDefaultOption = new LocationClientOption();
            mDefaultOption.setCoorType("bd09ll");
            mDefaultOption.setScanSpan(0);
            mDefaultOption.setIsNeedAddress(true);
            mDefaultOption.setIsNeedLocationDescribe(true);
            mDefaultOption.setOpenGps(true);
        }
        return mDefaultOption;
    }

    public void start() {
        synchronized (LOCK) {
            if (!sClient.isStarted()) {
                sClient.start();
            }
        }
    }

    public void stop() {
        synchronized (LOCK) {
            if (sClient.isStarted()) {
                sClient.stop();
            }
        }
    }
}
