/*
 * Keeps gift and video-effect resources in step with a server list: zips are downloaded, checked
 * against their md5 and unpacked on the device. queryDownlodRes stores the raw list in
 * preferences. DownloadAllResourceFile parses it into downloadData and fetches the entries one
 * after another through DowndloadOneResource and StartDownloadNextOne, which share the
 * download_index cursor. Two kinds of JSON info file track versions: the download directory's info
 * maps each gid to the md5 of its verified zip, and each resource directory's info holds the hash
 * of what was unpacked there; checkOneResourceFile compares the two to decide whether to report
 * done, unzip again or download. File and download work runs on new threads rather than the
 * caller's, and outcomes arrive only through IDownloadRes callbacks.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ZipUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资源帮助类
 * 1.维护礼物，特效资源文件
 * 1-1.资源文件从后台接口下载
 */

public class ResourceHelper {

    /**
     * Serves both as the list id of the single video-effect entry and as the gid that sends its
     * unpacking to the app's private files directory; every comparison with it ignores case.
     */
    private static final String VIDEO_EFFECT_ID = "video_effect";

    /**
     * Created lazily by getInstance without synchronization; the downloadData and download_index
     * fields on it are shared by every thread this class starts.
     */
    private static ResourceHelper helper;
    /**
     * Built by DownloadAllResourceFile from the stored server response; while it is null,
     * checkOneResourceFile and getEffectName find nothing.
     */
    private DownloadData downloadData;                  //下载的数据
    /**
     * Position in downloadData.gift of the resource the sequential download chain is handling;
     * reset to 0 at each chain start and advanced by StartDownloadNextOne.
     */
    private int download_index = 0;                     //当前下载文件下标
    public static ResourceHelper getInstance() {
        if (helper == null) {
            helper = new ResourceHelper();
        }
        return helper;
    }

    /**
     * 资源文件下载接口
     */
    public interface IDownloadRes {
        /**
         * Called when a resource is ready, whether it was already current or was just unpacked; it
         * is often invoked from worker threads started in this class, so receivers should not
         * assume the main thread.
         */
        void DownloadFinish();

        /**
         * Called when fetching, verifying or unpacking fails, and also when checkOneResourceFile
         * finds no download list loaded yet.
         */
        void DownloadError();
    }

    /**
     * 查询后台各个资源下载地址并保存到本地配置
     * <p>
     * 本地配置原先为空->下载资源文件
     */
    public void queryDownlodRes() {
        // Fetches the server's resource list; the raw download_data string is stored unparsed and
        // only parsed later by DownloadAllResourceFile.
        String url = ApiUtils.getApiUserInfo("download_data");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.has("download_data")) {
                                // Emptiness has to be read before the new value is saved: only a
                                // first-ever fetch starts a full download, and later fetches just
                                // refresh the list used by the next DownloadAllResourceFile run.
                                boolean empty = PreferenceManager.getInstance().getGiftFileInfo().trim().isEmpty();
                                PreferenceManager.getInstance().setGiftFileInfo(jsonObject.getString("download_data"));
                                if (empty) {
                                    // DownloadAllResourceFile reads the value saved on the
                                    // previous line, so this call must come after setGiftFileInfo.
                                    DownloadAllResourceFile();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while reading or storing the list is only logged, and
                            // no download starts.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network failures are ignored, so the stored list keeps its previous value,
                    // empty or not.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        // 5000 ms initial timeout and at most 3 retries; in Volley's policy a multiplier of 1.0
        // grows each retry's timeout by its own size, giving 5000, 10000, 20000 and 40000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * 检查资源是否更新
     * 不更新直接返回（hash值相同）
     * 需要更新则同步更新下载资源文件
     *
     * @param gid 文件唯一标识，礼物：id，视频特效：video_effect
     */
    public void checkOneResourceFile(final String gid, final IDownloadRes downloadResInterface) {
        // Runs off the caller's thread because it reads info files, hashes zips and unpacks them.
        // Cases: local hash set and equal to the download hash means done; local set but different
        // means verify and unzip the existing zip; both empty means download; only the download
        // hash set means verify and unzip.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Empty when the resource directory or its info file is absent or unreadable,
                // which is taken to mean never unpacked.
                String localHash = getLocalResHash(gid);            //资源目录中资源版本的hash值
                // Empty when the download-directory info has no entry for gid; a value means a zip
                // with that md5 was downloaded and passed its md5 check.
                String zipResHsh = getZipReshash(gid);              //下载目录中下载的文件版本的hash值
                // 资源目录中的文件版本Hash不为空，则代表文件已经下载过
                if (!localHash.isEmpty()) {
                    // Equal hashes mean the unpacked copy comes from the zip last downloaded, so
                    // nothing is done and success is reported.
                    if (localHash.equalsIgnoreCase(zipResHsh)) {
                        if (downloadResInterface != null) {
                            downloadResInterface.DownloadFinish();
                        }
                    } else {
                        // 解压下载的文件即可
                        String resZipPath = getZipResPath(gid);
                        try {
                            // Rehashing catches a zip whose contents no longer match the recorded
                            // md5; a mismatch skips unpacking and reports an error.
                            if (!zipResHsh.equalsIgnoreCase(getFileMd5(new File(resZipPath)))) {
                                throw new IOException("md5 mismatch: " + gid);
                            }
                            // The video effect unpacks into the app's private files directory, and
                            // everything else into the external resource directory. This matches
                            // where getTorvaLiaGifResDir looks for the info file.
                            if (gid.equalsIgnoreCase(VIDEO_EFFECT_ID)) {
                                ZipUtils.upZipFile(new File(resZipPath), MyApplication.applicationContext.getFilesDir().getAbsolutePath());
                            }  else {
                                ZipUtils.upZipFile(new File(resZipPath), AppHelper.getExternalResourceDir());
                            }
                            //文件更新完成，将文件版本更新
                            saveLocalResHash(gid, zipResHsh);
                            if (downloadResInterface != null) {
                                downloadResInterface.DownloadFinish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (downloadResInterface != null) {
                                downloadResInterface.DownloadError();
                            }
                        }
                    }
                }
                // 资源目录中的文件版本Hash 为空，则代表没下载过
                else {
                    // 资源目录中的文件版本Hash  下载目录中的文件版本Hash都为空，则代表我们需要下载文件,解压文件，作为新生成的版本
                    if (zipResHsh.isEmpty()) {
                        // With a loaded list, the first entry whose trimmed id equals the trimmed
                        // gid, ignoring case, is downloaded and unpacked.
                        if(downloadData != null && downloadData.gift != null && downloadData.gift.size() != 0) {
                            for (int i = 0; i < downloadData.gift.size(); i++) {
                                if (downloadData.gift.get(i).id.trim().equalsIgnoreCase(gid.trim())) {
                                    DowndloadOneResource(downloadData.gift.get(i), downloadResInterface, true, zipResHsh);
                                    break;
                                }
                            }
                        } else{
                            // No list in memory yet: the caller gets an error at once, and a full
                            // list reload and download starts in the background so a later check
                            // can succeed.
                            if(downloadResInterface != null) {
                                downloadResInterface.DownloadError();
                            }
                            //找不到当前需要的下载文件，则重新加载文件列表
                            DownloadAllResourceFile();
                        }
                    }
                    // 资源目录中的文件版本Hash 为空，但是下载目录中的文件版本Hash 有值，则代表下载过，但是没解压
                    // 将下载好的文件解压即可
                    else {
                        String resZipPath = getZipResPath(gid);
                        File file = new File(resZipPath);
                        // A recorded hash without its zip on disk is not downloaded again here;
                        // the resource stays missing until a DownloadAllResourceFile run fetches
                        // it.
                        if (!file.exists()) {
                            // The zip is missing, so DownloadError is reported before returning.
                            if (downloadResInterface != null) {
                                downloadResInterface.DownloadError();
                            }
                            return;
                        }
                        //解压缩
                        try {
                            if (!zipResHsh.equalsIgnoreCase(getFileMd5(file))) {
                                throw new IOException("md5 mismatch: " + gid);
                            }
                            if (gid.equalsIgnoreCase(VIDEO_EFFECT_ID)) {
                                ZipUtils.upZipFile(new File(resZipPath), MyApplication.applicationContext.getFilesDir().getAbsolutePath());
                            }  else {
                                ZipUtils.upZipFile(new File(resZipPath), AppHelper.getExternalResourceDir());
                            }
                            //文件更新完成，将文件版本更新
                            saveLocalResHash(gid, zipResHsh);
                            if (downloadResInterface != null) {
                                downloadResInterface.DownloadFinish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (downloadResInterface != null) {
                                downloadResInterface.DownloadError();
                            }
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Linear search of downloadData.gift for the entry whose id parses to gid. Ids that are not
     * integers, such as video_effect, throw NumberFormatException, which is logged and skipped.
     * Only gift_video_effect entries carry a name, so a match on a plain gift entry returns null;
     * with no list or no match the result is an empty string.
     */
    public String getEffectName(int gid) {

        if (downloadData != null && downloadData.gift != null ) {
            //判断集合不为空
            for (int i = 0; i < downloadData.gift.size(); i++) {
              try {
                  // Integer.valueOf is unboxed for ==, so the comparison is numeric: id "007"
                  // matches gid 7.
                  if (Integer.valueOf(downloadData.gift.get(i).getId()) == gid) {
                      return downloadData.gift.get(i).getName();
                  }
              }catch (Exception e){
                  e.printStackTrace();
              }
            }
        }
        return "";
    }

    /**
     * 下载资源文件
     * 全部的资源文件
     */
    public void DownloadAllResourceFile() {

        // Parses the stored list, rebuilds downloadData and starts the sequential download chain,
        // all on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String info = PreferenceManager.getInstance().getGiftFileInfo();
                    // With no stored list, this asks the server and returns; because the stored
                    // value was empty, queryDownlodRes calls this method again once the list
                    // arrives.
                    if (info == null || info.isEmpty()) {
                        queryDownlodRes();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(info);
                    // A gift array replaces downloadData with a fresh object; the two blocks below
                    // only append, creating the object and the list when this block did not.
                    if (jsonObject.opt("gift") != null) {
                        downloadData = new DownloadData();
                        JSONArray jsonArray = jsonObject.getJSONArray("gift");
                        List<ResourceZip> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ResourceZip resC = new ResourceZip();
                            resC.id = object.getString("id");
                            String baseUrl = OtherUtils.getFileUrl(object.getString("url"));
                            resC.url = baseUrl;
                            resC.md5 = object.getString("md5");
                            list.add(resC);
                        }
                        downloadData.gift = list;
                    }
                    // The single video_effect object becomes one list entry under the fixed id
                    // VIDEO_EFFECT_ID, which sends its unpacking to the private files directory.
                    if (jsonObject.opt("video_effect") != null) {
                        if (downloadData == null) {
                            downloadData = new DownloadData();
                        }
                        JSONObject object = jsonObject.getJSONObject("video_effect");
                        ResourceZip resC = new ResourceZip();
                        resC.id = VIDEO_EFFECT_ID;
                        String baseUrl = OtherUtils.getFileUrl(object.getString("url"));
                        resC.url = baseUrl;
                        resC.md5 = object.getString("md5");
                        if(downloadData.gift == null){
                            downloadData.gift = new ArrayList<>();
                        }
                        downloadData.gift.add(resC);
                    }
                    // These entries also carry name and version, and name is what getEffectName
                    // returns; getString throws if any key is missing, which stops the whole parse
                    // before any download starts.
                    if (jsonObject.opt("gift_video_effect") != null) {
                        if (downloadData == null) {
                            downloadData = new DownloadData();
                        }
                        if(downloadData.gift == null){
                            downloadData.gift = new ArrayList<>();
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("gift_video_effect");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ResourceZip resC = new ResourceZip();
                            resC.id = object.getString("id");
                            String baseUrl = OtherUtils.getFileUrl(object.getString("url"));
                            resC.url = baseUrl;
                            resC.md5 = object.getString("md5");
                            resC.name = object.getString("name");
                            resC.version = object.getString("version");
                            downloadData.gift.add(resC);
                        }
                    }
                    // An empty list ends the run without touching download_index.
                    if (downloadData.gift == null || downloadData.gift.size() == 0) {
                        return;
                    }


                    //开启下载
                    IDownloadRes downloadRes = new IDownloadRes() {
                        @Override
                        public void DownloadFinish() {
                            StartDownloadNextOne(this);
                        }

                        @Override
                        public void DownloadError() {
                            StartDownloadNextOne(this);
                        }
                    };

                    // Reset before the first download because StartDownloadNextOne increments this
                    // shared index after each completion: with 3 entries the downloads use indexes
                    // 0, 1 and 2, and the step to 3 ends the chain.
                    download_index = 0;
                    // The entry's own md5 is passed as the hash to record in its resource
                    // directory once unpacked.
                    DowndloadOneResource(downloadData.gift.get(0), downloadRes, true, downloadData.gift.get(0).md5);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * 下载一个资源
     *
     * @param resourceZip       资源信息
     * @param downloadInterface
     */
    private void DowndloadOneResource(final ResourceZip resourceZip, final IDownloadRes downloadInterface, final boolean unzip, final String hash) {
        // The outer thread does the up-to-date check and queues the HTTP download. unzip controls
        // whether the verified zip is unpacked, and hash is the value saved as the local resource
        // hash after unpacking.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String gid = resourceZip.id;
                    String url = resourceZip.url;
                    String md5 = resourceZip.md5;
                    String resInfoPath = getZipResInfoPath();
                    File info = new File(resInfoPath);
                    File resFile = new File(getZipResPath(gid));                            //本地资源文件
                    // The network is skipped when both the download info and this gid's zip exist
                    // and the recorded md5 equals the expected one; in that case nothing is
                    // unpacked and the local hash is left as it was. A missing or unreadable info
                    // file just falls through to a fresh download.
                    if (info.exists() && resFile.exists()) {
                        try {
                            File file = new File(resInfoPath);                              //资源信息文件
                            if (file.exists()) {
                                FileInputStream inputStream = new FileInputStream(file);
                                byte[] buffer = new byte[(int) file.length()];
                                inputStream.read(buffer);
                                inputStream.close();
                                String str = new String(buffer, "UTF-8");
                                JSONObject resInfoJson = new JSONObject(str);
                                //包含id,说明存在这个文件
                                if (resInfoJson.has("" + gid)) {
                                    String infoMd5 = resInfoJson.getString("" + gid);
                                    //文件信息中的md5和下载文件信息中的md5一致，说明已经是最新的，存在即返回
                                    if (infoMd5.equalsIgnoreCase(md5)) {
                                        if (downloadInterface != null) {
                                            downloadInterface.DownloadFinish();
                                        }
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //下载文件
                    final String zipDir = AppHelper.getExternalZipResourceDir();
                    final String destFileDir = zipDir;
                    File file = new File(zipDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    //下载文件到zip目录文件夹，zip目录文件夹是下载的路径
                    OkHttpUtils//
                            .get()//
                            .url(url)//
                            .build()//
                            .execute(new FileCallBack(destFileDir, gid + ".zip")//
                            {
                                @Override
                                public void onBefore(Request request, int id) {

                                }

                                @Override
                                public void inProgress(float progress, long total, int id) {

                                }

                                // Transport or HTTP failures report an error and write nothing to
                                // the info file, so the next attempt downloads again.
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    if (downloadInterface != null) {
                                        downloadInterface.DownloadError();
                                    }
                                }

                                /**
                                 * 文件下载完成，记录下载信息，将文件解压到资源目录下
                                 * @param response zip文件
                                 * @param id  请求标识
                                 */
                                @Override
                                public void onResponse(final File response, int id) {
                                    // Hashing, info-file writes and unzipping run on a new thread
                                    // rather than inside the download callback.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // A zip whose md5 differs from the list's value is
                                                // deleted and never recorded, so getZipReshash
                                                // reports no hash for it.
                                                if (!md5.equalsIgnoreCase(getFileMd5(response))) {
                                                    response.delete();
                                                    throw new IOException("md5 mismatch: " + gid);
                                                }
                                                // The download info is one JSON object keyed by gid,
                                                // e.g. {"12":"<md5>","video_effect":"<md5>"}; it is
                                                // created as {} on first use, then read, updated for
                                                // this gid and rewritten whole.
                                                String infoPath = destFileDir + File.separator + "info";
                                                File file = new File(infoPath);
                                                if (!file.exists()) {
                                                    file.createNewFile();
                                                    OutputStream output = new BufferedOutputStream(new FileOutputStream(file), 1024 * 1024);
                                                    byte[] buffer = "{}".getBytes();
                                                    output.write(buffer, 0, buffer.length);
                                                    output.flush();
                                                    output.close();
                                                }
                                                FileInputStream inputStream = new FileInputStream(file);
                                                byte[] buffer2 = new byte[(int) file.length()];
                                                inputStream.read(buffer2);
                                                inputStream.close();
                                                String str = new String(buffer2, "UTF-8");
                                                JSONObject resInfoJson = new JSONObject(str);
                                                resInfoJson.put("" + gid, md5);
                                                OutputStream output = new BufferedOutputStream(new FileOutputStream(file), 1024 * 1024);
                                                byte[] buffer3 = resInfoJson.toString().getBytes();
                                                output.write(buffer3, 0, buffer3.length);
                                                output.flush();
                                                output.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (downloadInterface != null) {
                                                    downloadInterface.DownloadError();
                                                }
                                                return;
                                            }

                                            // Without unzip, the resource counts as finished once
                                            // its zip is stored and recorded.
                                            if (!unzip) {
                                                if (downloadInterface != null) {
                                                    downloadInterface.DownloadFinish();
                                                }
                                                return;
                                            }
                                            //解压文件到资源目录
                                            String resZipPath = getZipResPath(gid);
                                            try {
                                                File file = new File(resZipPath);
                                                if (file.exists()) {
                                                    if (gid.equalsIgnoreCase(VIDEO_EFFECT_ID)) {
                                                        ZipUtils.upZipFile(file, MyApplication.applicationContext.getFilesDir().getAbsolutePath());
                                                    }  else {
                                                        ZipUtils.upZipFile(file, AppHelper.getExternalResourceDir());
                                                    }
                                                }
                                                //文件更新完成，将文件版本更新,通知更新完成
                                                saveLocalResHash(gid, hash);
                                                if (downloadInterface != null) {
                                                    downloadInterface.DownloadFinish();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (downloadInterface != null) {
                                                    downloadInterface.DownloadError();
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            });
                } catch (Exception e) {
                    // Failures before the download is queued also report an error, so a running
                    // chain still advances.
                    e.printStackTrace();
                    if (downloadInterface != null) {
                        downloadInterface.DownloadError();
                    }
                }
            }
        }).start();
    }

    /**
     * 开始下载下个一资源
     */
    private void StartDownloadNextOne(final IDownloadRes downloadResInterface) {
        // Called from the chain's callbacks after each resource; the increment comes first, so the
        // entry just handled is never repeated. Once the index reaches the list size nothing more
        // starts and no further callback fires.
        download_index++;
        if(downloadData != null && downloadData.gift != null){
            if (download_index < downloadData.gift.size()) {
                boolean unzip;
                if (downloadData.gift.get(0).getId().equalsIgnoreCase(VIDEO_EFFECT_ID)) {
                    unzip = true;
                } else {
                    unzip = true;
                }
                DowndloadOneResource(downloadData.gift.get(download_index), downloadResInterface, unzip, downloadData.gift.get(download_index).md5);
            }
        }

    }

    /**
     * 计算文件的md5值（十六进制小写）
     */
    private static String getFileMd5(File file) throws Exception {
        // Reads the file in 8 KB blocks so large zips are hashed without loading them whole; the
        // stream is closed even when a read throws.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two lower-case hex digits, with the mask removing sign extension:
            // byte -1 gives 0xff and "ff", byte 10 gives "0a"; the 16 digest bytes make a
            // 32-character string, which callers compare ignoring case.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 获取下载资源信息路径
     */
    private String getZipResInfoPath() {
        // This one file holds the md5 of every verified zip in the download directory, keyed by
        // gid.
        String zipDir = AppHelper.getExternalZipResourceDir();
        //“下载目录”/“info” 这里保存资源文件信息
        return new StringBuffer().append(zipDir)
                .append(File.separator).append("info").toString();
    }

    /**
     * 获取礼物资源信息路径
     *
     * @param gid 文件唯一标识，礼物：id，视频特效：video_effect
     */
    private String getGiftResInfoPath(final String gid) {
        // Unlike the download info, this file sits in each resource's own directory and holds only
        // that resource's hash.
        String destFileDir = getTorvaLiaGifResDir(gid);
        //“资源目录”/“info” 这里保存资源文件信息
        return new StringBuffer().append(destFileDir)
                .append(File.separator)
                .append("info")
                .toString();
    }

    /**
     * 获取资源目录
     * 视频特效：内部私有目录/stickers，其他：外部资源目录/“gid”
     *
     * @param gid 文件唯一标识，礼物：id，视频特效：video_effect
     */
    public static String getTorvaLiaGifResDir(final String gid) {
        // Example: gid "12" resolves to the external resource directory plus "/12", while the
        // video effect always resolves to the stickers folder under filesDir.
        if (gid.equalsIgnoreCase(VIDEO_EFFECT_ID)) {
            return MyApplication.applicationContext.getFilesDir().getAbsolutePath() + File.separator + "stickers";
        }
        //返回礼物文件夹目录
        String resDir = AppHelper.getExternalResourceDir();
        return new StringBuffer().append(resDir)
                .append(File.separator)
                .append(gid).toString();
    }

    /**
     * 获取下载文件(zip)的存放路径：“下载目录”/“gid”.zip
     *
     * @param gid 文件唯一标识，礼物：id，视频特效：video_effect
     */
    public static String getZipResPath(final String gid) {
        // Example: gid "12" gives the zip directory plus "/12.zip"; this is also the name
        // DowndloadOneResource saves downloads under, so the two must stay in step.
        String zipDir = AppHelper.getExternalZipResourceDir();
        return new StringBuffer().append(zipDir)
                .append(File.separator)
                .append(gid + ".zip").toString();
    }

    /**
     * 获取下载目录中文件版本信息hash
     * 翻译一下：下载目录中下载的yy文件xx版本的md5值是多少？
     *
     * @param gid 文件唯一标识，礼物：id，视频特效：video_effect
     */
    private String getZipReshash(String gid) {
        // Returns an empty string when the info file is missing, unreadable, not valid JSON or has
        // no entry for gid; every error is swallowed, so callers cannot tell these cases apart.
        String resInfoPath = getZipResInfoPath();
        File file = new File(resInfoPath);
        if (!file.exists())
            return "";
        try {
            File file1 = new File(resInfoPath);
            if (!file1.exists())
                return "";
            FileInputStream inputStream = new FileInputStream(file1);
            byte[] buffer = new byte[(int) file1.length()];
            inputStream.read(buffer);
            inputStream.close();
            String str = EncodingUtils.getString(buffer, "UTF-8");
            JSONObject resInfoJson = new JSONObject(str);
            if (resInfoJson.has("" + gid)) {
                return resInfoJson.getString("" + gid);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取资源版本信息 ---》hash
     * 翻译一下：资源目录中资源版本的md5值是多少？
     *
     * @param gid 文件唯一标识，礼物：id，视频特效：video_effect
     */
    private String getLocalResHash(String gid) {
        // As in getZipReshash, every failure maps to an empty string, which checkOneResourceFile
        // treats as never unpacked.
        try {
            String resDir = getTorvaLiaGifResDir(gid);                 //资源存放的目录
            if (!new File(resDir).exists())
                return "";
            String destFileDir = resDir;
            String resInfoPath = destFileDir + File.separator + "info";

            File file = new File(resInfoPath);
            if (!file.exists())
                return "";
            FileInputStream inputStream = new FileInputStream(file);
            // Only the first 1024 bytes are read; the file normally holds the single {gid: hash}
            // object written by saveLocalResHash, and unused buffer bytes stay zero.
            byte[] buffer = new byte[1024];
            inputStream.read(buffer);
            inputStream.close();
            String str = EncodingUtils.getString(buffer, "UTF-8");
            JSONObject resInfoJson = new JSONObject(str);
            if (resInfoJson.has("" + gid)) {
                //返回存储在资源目录的文件版本信息，k是唯一标识，v是hash
                return resInfoJson.getString("" + gid);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 保存资源文件的Hash
     *
     * @param gid 文件唯一标识，礼物：id，视频特效：video_effect
     */
    private void saveLocalResHash(final String gid, String hash) {
        // Rewrites the resource info from scratch with only this gid, e.g. {"12":"<md5>"}. The
        // resource directory is not created here, and any failure, including a missing directory,
        // is swallowed and leaves no hash recorded.
        try {
            String resInfoPath = getGiftResInfoPath(gid);           //资源信息保存路径
            File file = new File(resInfoPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            new FileInputStream(file).close();
            JSONObject resInfoJson = new JSONObject("{}");
            //存储在资源目录的文件版本信息 【put(gid, hash)】
            resInfoJson.put("" + gid, hash);
            OutputStream output = new BufferedOutputStream(new FileOutputStream(file), 1024 * 1024);
            byte[] buffer2 = resInfoJson.toString().getBytes();
            output.write(buffer2, 0, buffer2.length);
            output.flush();
            output.close();
        } catch (Exception e) {

        }

    }

    /**
     * 下载列表数据
     */
    public class DownloadData {
        /**
         * Holds entries from all three server sections in parse order: gift entries, then the one
         * video_effect entry, then gift_video_effect entries.
         */
        public List<ResourceZip> gift;                      //全部待下载资源的列表
    }

    /**
     * 单个资源的信息
     */
    public class ResourceZip {
        /**
         * Also used as the zip file name and as the key in both info files.
         */
        String id;                              //唯一标示id
        /**
         * Expected md5 of the zip; compared with getFileMd5 and written to the info files.
         */
        String md5;                             //文件的md5值
        String url;                             //zip下载链接
        /**
         * name and version are filled only for gift_video_effect entries and stay null otherwise.
         */
        String name;                            //文件名称
        String version;                         //文件版本


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


}
