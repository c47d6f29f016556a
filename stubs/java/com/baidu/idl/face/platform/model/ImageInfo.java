// Stand-in for Baidu face liveness's com.baidu.idl.face.platform.model.ImageInfo: one captured face image, Base64.
package com.baidu.idl.face.platform.model;

public class ImageInfo {

    private String base64;

    public String getBase64() {
        return base64;
    }
}
