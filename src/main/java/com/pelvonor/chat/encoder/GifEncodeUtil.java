/*
 * Turns a list of bitmaps into an animated GIF file by driving AnimatedGifEncoder in a fixed
 * order: start on a stream to the path, set repeat and delay, add each bitmap as a frame, then
 * finish.
 */
package com.pelvonor.chat.encoder;

import android.graphics.Bitmap;
import android.os.Environment;

import com.pelvonor.chat.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class GifEncodeUtil {

    /**
     * 把图片编码为 gif 图片
     *
     * @param bmps     要生成的图片集合
     * @param filePath gif 图片的路径
     */
    public static void encodeToGif(List<Bitmap> bmps, String filePath) {
        // 创建一个动态的 gif 编码器
        AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
        try {
            animatedGifEncoder.start(new FileOutputStream(new File(filePath)));
            // 设置重复次数
            animatedGifEncoder.setRepeat(Integer.MAX_VALUE);
            animatedGifEncoder.setDelay(100);
            // 添加帧
            for (Bitmap bmp : bmps) {
                animatedGifEncoder.addFrame(bmp);
            }
        } catch (Exception e) {
            LogUtil.log("生成 Gif 失败");
            e.printStackTrace();
        }
        // This sits outside the try, so finish runs even when opening the file or adding a frame
        // threw; a failure partway stops the remaining frames from being added.
        animatedGifEncoder.finish();
    }

    /**
     * 获取 gif 文件的输出流
     *
     * @return 输出流
     */
    @Deprecated
    private static OutputStream getNextFilePath() {
        String path = String.format("%s/webtest-%d.gif", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), System.currentTimeMillis());
        LogUtil.log("path --> " + path);

        try {
            return new FileOutputStream(new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when the file cannot be opened, so callers get null instead of a stream.
        return null;
    }
}
