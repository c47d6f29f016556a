package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the upload calls. file/sign is
 * answered code-wrapped, as AliOSS reads it through HttpParamsUtil.decodeResponse; file/check
 * plainly, as VideoListActivity reads it (UploadTask2's decodeResponse passes a plain answer on).
 * file/sign hands out short-lived upload credentials for the bucket; file/check says whether an
 * object of that name is already stored (an object counts as stored once a profile refers to it:
 * an avatar, a photo, a room cover, a background), else where to put it.
 */
final class FileApi {

    static final String BUCKET = "stub-bucket";

    private FileApi() {
    }

    static void register(ApiServer s) {
        s.route("file/sign", r -> {
            Store.UserRec me = r.me();
            JSONObject o = new JSONObject(true);
            o.put("AccessKeyId", "STS." + Crypto.randomHex(8));
            o.put("AccessKeySecret", Crypto.randomHex(16));
            o.put("SecurityToken", Crypto.md5(me.uid + ":" + me.token + ":" + System.nanoTime()));
            o.put("Expiration", java.time.Instant.ofEpochSecond(InfoApi.now() + 3600).toString());
            o.put("BucketName", BUCKET);
            return new ApiServer.Coded(o);
        });
        s.route("file/check", r -> {
            Store.UserRec me = r.me();
            String path = r.str("path").trim();
            if (path.isEmpty()) throw new ApiError("param_err", "参数错误");
            boolean exists = OssStore.has(path);
            for (Store.UserRec u : s.store.allUsers()) {
                if (path.equals(u.avatar) || u.settings.containsValue(path)) exists = true;
                for (String[] p : u.photos) if (path.equals(p[1])) exists = true;
            }
            JSONObject o = new JSONObject(true);
            o.put("exist", exists ? 1 : 0);
            o.put("name", path);
            o.put("bucket", BUCKET);
            o.put("uid", me.uid);
            return o;
        });
    }
}
