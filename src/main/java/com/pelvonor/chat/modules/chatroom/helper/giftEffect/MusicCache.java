package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.File;

/**
 * The gift sounds already downloaded: MusicLoader stores each under the md5 of its url in the
 * audio cache folder.
 */
public class MusicCache {

    /**
     * Path of the downloaded sound of this url, or null when it has not been downloaded.
     */
    public static String getSound(String url) {
        if (url == null) {
            return null;
        }
        File file = new File(AppHelper.getLBAudioCachePathDir() + File.separator + OtherUtils.md5_code(url));
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
    }
}
