/*
 * Static SDK ids and an environment flag, all 0 until assigned elsewhere.
 */
package com.torvalia.trtclibrary;

public class TRTCTestInfo {
    public static int appid = 0;                   //用户在腾讯云实时音视频官网申请的appid
    public static int bizid = 0;                   //用户在腾讯云实时音视频官网申请的bizid
    public static int galaOnLineSdkAppId = 0;      //Gala女神项目的正式环境sdkAppId
    public static int galaTestSdkAppId = 0;        //Gala女神项目的预发布或测试环境sdkAppId

    public static int isOnlineNum = 0;//是否是正式环境

    /**
     * Returns galaOnLineSdkAppId whatever isOnlineNum holds.
     */
    public static int getSdkAppId() {
        return galaOnLineSdkAppId;
    }
}
