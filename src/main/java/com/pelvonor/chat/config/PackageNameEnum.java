package com.pelvonor.chat.config;

/**
 * The package a build is published under. getN() is the value sent as the n parameter of every
 * API call (ApiUtils), so the server can tell the builds apart.
 */
public enum PackageNameEnum {

    COM_XIAOSUIYUE_HUADENG("com.xiaosuiyue.huadeng", "huadeng");

    private final String packageName;
    private final String n;

    PackageNameEnum(String packageName, String n) {
        this.packageName = packageName;
        this.n = n;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getN() {
        return n;
    }
}
