// Stand-in for the WuTa beauty SDK's com.benqu.wutasdk.FaceType: the face-shaping parameters (the app names none).
package com.benqu.wutasdk;

public enum FaceType {
}
