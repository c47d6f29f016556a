package com.pelvonor.chat.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.ExampleApplication;
import com.pelvonor.chat.model.QualityConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image quality thresholds of the face liveness check for a quality level (normal, low or high,
 * see ExampleApplication). readQualityFile loads them from assets/quality_config.json, an object
 * with one entry per level ("normal", "loose", "strict") whose keys are the QualityConfig fields;
 * without that file the built-in thresholds of the level are used. getConfig is null until a
 * level was read, and for an unknown level.
 */
public class QualityConfigManager {

    private static final String CONFIG_FILE = "quality_config.json";

    private static final class SingletonHolder {
        private static final QualityConfigManager INSTANCE = new QualityConfigManager();
    }

    public static QualityConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private QualityConfig mConfig;

    private QualityConfigManager() {
    }

    public void readQualityFile(Context context, int qualityLevel) {
        String key = levelKey(qualityLevel);
        if (key == null) {
            mConfig = null;
            return;
        }
        QualityConfig config = null;
        String json = readAsset(context, CONFIG_FILE);
        if (json != null) {
            try {
                JSONObject root = JSON.parseObject(json);
                JSONObject level = root == null ? null : root.getJSONObject(key);
                if (level != null) {
                    config = level.toJavaObject(QualityConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mConfig = config != null ? config : builtIn(qualityLevel);
    }

    public QualityConfig getConfig() {
        return mConfig;
    }

    private static String levelKey(int level) {
        switch (level) {
            case ExampleApplication.QUALITY_NORMAL:
                return "normal";
            case ExampleApplication.QUALITY_LOW:
                return "loose";
            case ExampleApplication.QUALITY_HIGH:
                return "strict";
            default:
                return null;
        }
    }

    /**
     * Thresholds per level: a lower level accepts blurrier, darker or more covered faces and
     * larger head turns.
     */
    private static QualityConfig builtIn(int level) {
        float blur;
        float minIllum;
        float occlusion;
        int angle;
        switch (level) {
            case ExampleApplication.QUALITY_LOW:
                blur = 0.8f;
                minIllum = 30f;
                occlusion = 0.95f;
                angle = 20;
                break;
            case ExampleApplication.QUALITY_HIGH:
                blur = 0.4f;
                minIllum = 50f;
                occlusion = 0.5f;
                angle = 10;
                break;
            default:
                blur = 0.6f;
                minIllum = 40f;
                occlusion = 0.8f;
                angle = 15;
                break;
        }
        QualityConfig config = new QualityConfig();
        config.setBlur(blur);
        config.setMinIllum(minIllum);
        config.setMaxIllum(220f);
        config.setLeftEyeOcclusion(occlusion);
        config.setRightEyeOcclusion(occlusion);
        config.setNoseOcclusion(occlusion);
        config.setMouseOcclusion(occlusion);
        config.setLeftContourOcclusion(occlusion);
        config.setRightContourOcclusion(occlusion);
        config.setChinOcclusion(occlusion);
        config.setPitch(angle);
        config.setYaw(angle);
        config.setRoll(angle);
        return config;
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
