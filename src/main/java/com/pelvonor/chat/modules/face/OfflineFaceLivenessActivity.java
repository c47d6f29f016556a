/*
 * Extends the face SDK's action-based liveness screen. onCreate fills the shared liveness action
 * list with four actions, applies a FaceConfig built from the chosen quality level, and
 * initialises the SDK. When the parent reports completion, the highest-scored source image is
 * chosen. If the screen was started with from set to FROM_NAME_AUTH, the image is written to a
 * JPEG on a worker thread and its path is returned to the caller; otherwise it is posted to the
 * server for real-person authentication. A detection timeout shows a toast and finishes the screen
 * with no result.
 */
package com.pelvonor.chat.modules.face;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Base64;
import android.view.View;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.ExampleApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.manager.QualityConfigManager;
import com.pelvonor.chat.model.QualityConfig;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.SharedPreferencesUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地活体检测
 */
public class OfflineFaceLivenessActivity extends FaceLivenessActivity {

    /**
     * Value of the "from" extra that selects save-and-return mode; IdentityCardAuthActivity sends
     * it.
     */
    public static final int FROM_NAME_AUTH = 1;
    private AlertDialog.Builder alertDialog;
    /**
     * Stays 0 when the extra is missing, which selects upload mode in getBestImage.
     */
    private int mFrom = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrom = getIntent().getIntExtra("from",0);
        // Must run before initFaceSDK, because setFaceConfig copies
        // ExampleApplication.livenessList into the config.
        addActionLive();
        initFaceSDK();
        alertDialog = new AlertDialog.Builder(this);
    }

    private void initFaceSDK() {
        // If the quality config cannot be loaded, the SDK is not initialised here.
        if (!setFaceConfig()) {
            return;
        }
        FaceSDKManager.getInstance().initialize(this, "laolaiyue-face-android",
                "idl-license.face-android", new IInitCallback() {
                    @Override
                    public void initSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void initFailure(final int errCode, final String errMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });
    }

    /**
     * 设置人脸activity配置
     */
    private boolean setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        SharedPreferencesUtil sp = new SharedPreferencesUtil(this);
        // -1 means no level has been saved, so the application-wide default level is used instead.
        int qualityLevel = (int) sp.getSharedPreference("quality_save", -1);
        if (qualityLevel == -1) {
            qualityLevel = ExampleApplication.qualityLevel;
        }
        QualityConfigManager manager = QualityConfigManager.getInstance();
        // The quality file must be read before getConfig, which returns null when no config is
        // loaded.
        manager.readQualityFile(getApplicationContext(), qualityLevel);
        QualityConfig qualityConfig = manager.getConfig();
        if (qualityConfig == null) {
            return false;
        }
        // 模糊度
        config.setBlurnessValue(qualityConfig.getBlur());
        // 最小光照
        config.setBrightnessValue(qualityConfig.getMinIllum());
        // 最大光照
        config.setBrightnessMaxValue(qualityConfig.getMaxIllum());
        // 左眼遮挡
        config.setOcclusionLeftEyeValue(qualityConfig.getLeftEyeOcclusion());
        // 右眼遮挡
        config.setOcclusionRightEyeValue(qualityConfig.getRightEyeOcclusion());
        // 鼻子遮挡
        config.setOcclusionNoseValue(qualityConfig.getNoseOcclusion());
        // 嘴巴遮挡
        config.setOcclusionMouthValue(qualityConfig.getMouseOcclusion());
        // 左脸颊遮挡
        config.setOcclusionLeftContourValue(qualityConfig.getLeftContourOcclusion());
        // 右脸颊遮挡
        config.setOcclusionRightContourValue(qualityConfig.getRightContourOcclusion());
        // 下巴遮挡
        config.setOcclusionChinValue(qualityConfig.getChinOcclusion());
        // 人脸pitch，yaw，roll角度
        config.setHeadPitchValue(qualityConfig.getPitch());
        config.setHeadYawValue(qualityConfig.getYaw());
        config.setHeadRollValue(qualityConfig.getRoll());
        // 可检测的人脸大小
        config.setMinFaceSize(200);
        // 可检测到人脸的阈值
        config.setNotFaceValue(0.6f);
        // 闭眼阈值
        config.setEyeClosedValue(0.7f);
        // 缓存的摄像头数据大小，用于获取最佳带回图片
        config.setCacheImageNum(3);

        // 活体动作列表、是否随机、是否开启提示音
        config.setLivenessTypeList(ExampleApplication.livenessList);
        config.setLivenessRandom(ExampleApplication.isLivenessRandom);
        config.setSound(ExampleApplication.isOpenSound);

        // 原图缩放系数
        config.setScale(1.0f);
        // 抠图高
        config.setCropHeight(640);
        // 抠图宽
        config.setCropWidth(480);
        // 抠图放大比例
        config.setEnlargeRatio(1.5f);

        // 安全级别
        config.setSecType(0);

        // 超时时间（毫秒）
        config.setTimeDetectModule(15000);
        // 人脸远近比例
        config.setFaceFarRatio(0.4f);
        config.setFaceClosedRatio(1f);
        // The edited config is written back so the SDK uses these values.
        FaceSDKManager.getInstance().setFaceConfig(config);
        return true;
    }

    private void addActionLive() {
        // Clearing first keeps the static list from collecting duplicate actions each time this
        // screen opens.
        ExampleApplication.livenessList.clear();
        ExampleApplication.livenessList.add(LivenessTypeEnum.Eye);
        ExampleApplication.livenessList.add(LivenessTypeEnum.Mouth);
        ExampleApplication.livenessList.add(LivenessTypeEnum.HeadDown);
        ExampleApplication.livenessList.add(LivenessTypeEnum.HeadUp);
    }

    /**
     * 回调入口
     */
    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap,
                                     int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap,
                currentLivenessCount);
        // The image is only taken when the status is OK and the parent's mIsCompletion flag is
        // set.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            ToastUtils.getInstance().showToast(getString(R.string.detect_timeout));
            // The screen finishes without setResult, so the caller receives no data intent.
            finish();
        }
    }

    /**
     * 从活体图片中选出一张最优图片
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap,
                              HashMap<String, ImageInfo> base64ImageSrcMap) {

        if (base64ImageCropMap != null && base64ImageCropMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> list2 = new ArrayList<>(base64ImageCropMap.entrySet());
            Collections.sort(list2, new Comparator<Map.Entry<String, ImageInfo>>() {
                //从大到小排序
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    // The score is the third "_"-separated part of the key, parsed as a float, and
                    // the comparison puts higher scores first. For example, keys whose third parts
                    // are 0.9 and 0.7 sort with 0.9 first. A key with fewer than three parts
                    // throws.
                    String score = o1.getKey().split("_")[2];

                    return Float.valueOf(o2.getKey().split("_")[2]).compareTo(Float.valueOf(score));
                }
            });
        }

        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> list1 = new ArrayList<>(base64ImageSrcMap.entrySet());
            Collections.sort(list1, new Comparator<Map.Entry<String, ImageInfo>>() {
                //从大到小排序
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    String score = o1.getKey().split("_")[2];

                    return Float.valueOf(o2.getKey().split("_")[2]).compareTo(Float.valueOf(score));
                }
            });
            // After the descending sort, the first entry holds the highest score, and its base64
            // data is used.
            String bestImage = list1.get(0).getValue().getBase64();

            //根据启动页面来选择处理逻辑
            if(mFrom == FROM_NAME_AUTH){
                //启动页面为实名认证
                saveImage(bestImage);
            }else{
                //其他
                commit(bestImage);
            }

        }

    }

    private void handleResultForNameAuth(){

    }

    /**
     * 图片验证
     * */
    private void commit(String bmpStr) {
        //提交加载框
        PopLoading.getInstance().show(this);
        // The captured face is sent as a base64 string under the "face" key.
        Map<String, String> params = new ArrayMap<>();
        params.put("face", bmpStr);
        String url = ApiUtils.authRealPerson();
        NormalPostRequest normalPostRequest = new NormalPostRequest(url, response -> {
            PopLoading.getInstance().hide(this);
            // The server's response is passed to MySingleton.showErrorCode before the status is
            // checked.
            MySingleton.showErrorCode(this, response);
            // RESULT_OK is set only when the status is "ok", but the screen finishes either way. A
            // network error leaves the screen open.
            if ("ok".equals(response.optString("status"))) {
                setResult(RESULT_OK);
            }
            finish();
        }, error -> {
            MySingleton.showVolleyError(this, error);
            PopLoading.getInstance().hide(this);
        }, params);
        normalPostRequest.encrypt = false;
        MySingleton.getInstance().sendRequest(normalPostRequest);
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 把带有Base64编码的String格式的图片转化为Bitmap格式的图片
     */
    private static Bitmap base64ToBitmap(String base64Data) {
        // Decoded with NO_WRAP flags; decodeByteArray returns null when the bytes are not a
        // decodable image.
        byte[] bytes = Base64Utils.decode(base64Data, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 把抓拍好的图片存在本地
     */
    private void saveImage(String base64Bmp) {
        Bitmap bitmap = base64ToBitmap(base64Bmp);
        // The name is an md5 of "face" plus the user id, so each user's capture always goes to the
        // same file and replaces the previous one.
        String fileName = OtherUtils.md5_code("face" + PreferenceManager.getInstance().getUserId()) + ".jpg";
        String filePath = AppHelper.getLBImgCachePathDir() + File.separator + fileName;
        // Only the success callback exists, since the listener interface declares just that one
        // method.
        SaveBitmapRunnable runnable = new SaveBitmapRunnable(filePath, bitmap,
                new OnSaveBitmapListener() {
                    @Override
                    public void onSaveBitmapSucceed(final String path) {
                        // The callback can arrive from the worker thread, so setResult and finish
                        // are posted to the UI thread.
                        runOnUiThread(() -> {
                            Intent intent = new Intent();
                            intent.putExtra("bestimage_path", path);
                            setResult(RESULT_OK, intent);
                            finish();
                        });
                    }
                });
        // The bitmap is written on a new thread so the UI thread is not blocked.
        Thread thread = new Thread(runnable);
        thread.start();
    }

}
