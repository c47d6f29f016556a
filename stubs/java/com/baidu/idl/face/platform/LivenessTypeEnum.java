// Stand-in for Baidu face liveness's com.baidu.idl.face.platform.LivenessTypeEnum: the actions a liveness check asks for.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye,
    Mouth,
    HeadDown,
    HeadUp
}
