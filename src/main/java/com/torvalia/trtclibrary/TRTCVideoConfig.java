/*
 * Source-only annotation holding int definition levels; SOURCE retention means it is dropped at
 * compilation, and only the inlined constant values reach the code that uses them.
 */
package com.torvalia.trtclibrary;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 视频分辨率配置
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TRTCVideoConfig {

    int DEFINITION_SMOOTH = 0;

    int DEFINITION_STANDER = 1;

    int DEFINITION_HIGH = 2;

    int DEFINITION_SMALL = -1;

    int DEFINITION_SMALLER = -2;

}
