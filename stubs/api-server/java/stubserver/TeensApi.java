package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer): help/teens, the list of films
 * that adolescent mode offers in place of the app (AdolescentModelActivity reads it as Film_list:
 * name, cover and video_url, the last two file names under the file domain; a cover is a plain
 * picture of one colour, a video is not stored).
 */
final class TeensApi {

    private static final String[][] FILMS = {
            {"安全上网小课堂", "teens/cover_1.jpg", "teens/video_1.mp4"},
            {"自然的奥秘", "teens/cover_2.jpg", "teens/video_2.mp4"},
            {"科学实验室", "teens/cover_3.jpg", "teens/video_3.mp4"},
            {"经典动画：小蝌蚪找妈妈", "teens/cover_4.jpg", "teens/video_4.mp4"},
    };

    private TeensApi() {
    }

    static void register(ApiServer s) {
        for (String[] f : FILMS) MaterialApi.stored(f[1]);
        s.route("help/teens", r -> {
            JSONArray data = new JSONArray();
            for (String[] f : ListApi.pageOf(java.util.Arrays.asList(FILMS), r.page(), 10)) {
                JSONObject o = new JSONObject(true);
                o.put("name", f[0]);
                o.put("cover", f[1]);
                o.put("video_url", f[2]);
                data.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("data", data);
            return o;
        });
    }
}
