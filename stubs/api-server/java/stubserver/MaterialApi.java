package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the promotion materials that the
 * operators publish for users to share (the "发圈" pages): their tags, the materials of a group
 * or a tag, newest first and paged by ten, and the count of shares of each. The operators' own
 * publishing tool is not part of the app, so this server holds a small catalogue of its own, with
 * its pictures put in the object store (OssStore) as that tool would have uploaded them.
 */
final class MaterialApi {

    static final int PAGE_SIZE = 10;

    static final String AVATAR = "material/official.png";

    /** One published material. */
    static final class Material {
        final int id;
        final String tagId;
        final String group;
        final String text;
        final String comment;
        final List<String> images = new ArrayList<>();
        final long publishedAt;
        int shares;

        Material(int id, String tagId, String group, String text, String comment, long publishedAt, String... images) {
            this.id = id;
            this.tagId = tagId;
            this.group = group;
            this.text = text;
            this.comment = comment;
            this.publishedAt = publishedAt;
            for (String i : images) this.images.add(i);
        }
    }

    private final Map<String, String> tags = new LinkedHashMap<>();
    private final List<Material> materials = new ArrayList<>();

    private MaterialApi(long now) {
        tags.put("1", "开场白");
        tags.put("2", "晒生活");
        tags.put("3", "交友心得");
        String[][] catalogue = {
                {"1", "newcomer", "新人报到，想找个能一起聊天的朋友", "刚来这里，大家好呀", "material/1-1.jpg"},
                {"1", "", "周末有空一起去看电影吗", "", "material/1-2.jpg,material/1-3.jpg"},
                {"2", "newcomer", "今天做了一桌好菜，晒一晒", "手艺越来越好了", "material/2-1.jpg,material/2-2.jpg,material/2-3.jpg"},
                {"2", "", "傍晚的江边，风很舒服", "", ""},
                {"3", "newcomer", "真诚是交朋友最好的开场", "说得太对了", "material/3-1.jpg"},
        };
        for (int i = 0; i < catalogue.length; i++) {
            String[] c = catalogue[i];
            materials.add(new Material(i + 1, c[0], c[1], c[2], c[3], now - (catalogue.length - i) * 3600L,
                    c[4].isEmpty() ? new String[0] : c[4].split(",")));
        }
        List<String> names = new ArrayList<>();
        names.add(AVATAR);
        for (Material m : materials) names.addAll(m.images);
        for (int i = 0; i < names.size(); i++) {
            OssStore.OBJECTS.putIfAbsent(names.get(i), picture(names.get(i), Color.HSBtoRGB(i / (float) names.size(), 0.6f, 0.8f)));
        }
    }

    /** A plain picture of one colour, encoded as the name's extension says (jpg or png). */
    static byte[] picture(String name, int rgb) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb & 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Puts a plain picture of one colour under name, unless a file is there (an upload's or a test's), and gives the name. */
    static String stored(String name) {
        OssStore.OBJECTS.computeIfAbsent(name, k -> picture(k, k.hashCode()));
        return name;
    }

    static void register(ApiServer s) {
        MaterialApi m = new MaterialApi(InfoApi.now());
        s.route("material/tag-newcomer", r -> m.tagList(r));
        s.route("material/graphic", r -> m.graphic(r));
        s.route("material/incr-num", r -> m.share(r));
    }

    private Object tagList(Req r) throws ApiError {
        r.me();
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> t : tags.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("id", t.getKey());
            o.put("name", t.getValue());
            list.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("tag", list);
        return o;
    }

    /** Materials of the tag (type_id) or of the group, newest first; without either, all. */
    private Object graphic(Req r) throws ApiError {
        r.me();
        String tag = r.str("type_id");
        String group = r.str("group");
        if (!tag.isEmpty() && !tags.containsKey(tag)) throw new ApiError("not_exist", "素材分类不存在");
        List<Material> found = new ArrayList<>();
        for (int i = materials.size() - 1; i >= 0; i--) {
            Material m = materials.get(i);
            if (!tag.isEmpty() && !tag.equals(m.tagId)) continue;
            if (tag.isEmpty() && !group.isEmpty() && !group.equals(m.group)) continue;
            found.add(m);
        }
        int from = (r.page() - 1) * PAGE_SIZE;
        JSONArray info = new JSONArray();
        long now = InfoApi.now();
        for (int i = from; i < Math.min(found.size(), from + PAGE_SIZE); i++) {
            Material m = found.get(i);
            JSONObject o = new JSONObject(true);
            o.put("id", String.valueOf(m.id));
            o.put("nickname", "官方素材");
            o.put("avatar", AVATAR);
            o.put("time", InfoApi.lastOnlineText(m.publishedAt, now));
            o.put("text_content", m.text);
            o.put("comment", m.comment);
            o.put("share_num", String.valueOf(m.shares));
            o.put("image", new JSONArray(new ArrayList<>(m.images)));
            info.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("info", info);
        return o;
    }

    private Object share(Req r) throws ApiError {
        r.me();
        long id = r.num("material_id", 0);
        for (Material m : materials) {
            if (m.id != id) continue;
            m.shares++;
            JSONObject o = new JSONObject();
            o.put("share_num", m.shares);
            return o;
        }
        throw new ApiError("not_exist", "素材不存在");
    }
}
