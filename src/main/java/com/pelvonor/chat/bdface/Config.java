/*
 * Static, mutable settings shared process-wide: the license file and ID, the API key pair and the
 * face group ID.
 */
package com.pelvonor.chat.bdface;

public class Config {


    public static String licenseFileName = "";// 替换成你的授权文件
    public static String licenseID = "";


    public static String apiKey = "";
    public static String secretKey = "";


    public static String groupID = "huadeng_chat_human_face";
}
