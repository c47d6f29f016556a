// Stand-in for Umeng's com.umeng.commonsdk.listener.OnGetOaidListener: receives the device's advertising id (OAID).
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
