// Stand-in for Baidu face liveness's com.baidu.idl.face.platform.utils.Base64Utils: Base64 decoding (the platform's).
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
