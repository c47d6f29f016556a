// Stand-in for Baidu face liveness's com.baidu.idl.face.platform.listener.IInitCallback: result of the SDK's licence init.
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {

    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
