package com.pelvonor.chat;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the face liveness check, kept process-wide the way the face SDK's sample keeps them
 * on its Application (the app's Application is MyApplication; this class only holds the values).
 * OfflineFaceLivenessActivity fills the action list before it configures the SDK.
 */
public class ExampleApplication {

    public static final int QUALITY_NORMAL = 0;
    public static final int QUALITY_LOW = 1;
    public static final int QUALITY_HIGH = 2;

    /**
     * Actions the user is asked to perform, in order unless isLivenessRandom.
     */
    public static List<LivenessTypeEnum> livenessList = new ArrayList<>();

    public static boolean isLivenessRandom = false;

    public static boolean isOpenSound = true;

    /**
     * Quality level used when the user has not chosen one (see QualityConfigManager).
     */
    public static int qualityLevel = QUALITY_NORMAL;
}
