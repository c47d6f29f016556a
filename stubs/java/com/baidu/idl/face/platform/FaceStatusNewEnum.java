// Stand-in for Baidu face liveness's com.baidu.idl.face.platform.FaceStatusNewEnum: the outcome of a liveness check.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK,
    DetectRemindCodeTimeout
}
