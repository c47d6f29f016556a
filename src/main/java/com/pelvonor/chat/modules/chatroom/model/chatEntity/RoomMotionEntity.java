/*
 * Parses a motion message: an id, a creator, cover and picture strings, a length and a "point"
 * array. The points and text are kept only when the array has one or three entries. Rendering
 * shows the text after the system prefix with no styling, and the getters expose the parsed
 * fields.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.util.ArrayList;

public class RoomMotionEntity extends CommonChatEntity {


    private String pic;
    private String created_by;
    private String text = "";
    /**
     * Starts empty and is never null, even when parsing fails.
     */
    private ArrayList<Integer> arrayList = new ArrayList<>();
    private String id;
    private String cover;
    private String length;

    public RoomMotionEntity(UIType uiType, String room_id, String content) {
        ui_type = uiType;
        this.room_id = room_id;
        this.setType(MsgTypeEnum.ROOM_MOTION.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            created_by = jsonObject.getString("created_by");
            id = jsonObject.getString("id");

            cover = jsonObject.getString("cover");
            pic = jsonObject.getString("pic");

            length = jsonObject.getString("length");

            // Each point is cast to Integer. A non-integer element throws ClassCastException,
            // which the catch prints, keeping the points added so far and leaving the text empty.
            JSONArray jsonArray = jsonObject.getJSONArray("point");
            if (jsonArray != null && !jsonArray.isEmpty()) {
                // Only arrays of length 1 or 3 are accepted. Any other length, such as 2, adds no
                // points and leaves the text as "".
                if (jsonArray.size() == 1) {
                    arrayList.add((Integer) jsonArray.get(0));
                    // A missing "text" leaves the text empty.
                    text = jsonObject.getString("text") == null ? "" : jsonObject.getString("text");
                } else if (jsonArray.size() == 3) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        arrayList.add((Integer) jsonArray.get(i));
                    }
                    text = jsonObject.getString("text") == null ? "" : jsonObject.getString("text");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {

        String content = text;
        // The content is reset from the parsed text on every render.
        setContent(content);

        // The prefix uses a full-width colon and no spans are added, so the whole line takes the
        // view's default style.
        content = context.getString(R.string.system_messages) + "：" + getContent();

        SpannableString spannableString = new SpannableString(content);

        SpannableStringBuilder builder = new SpannableStringBuilder(spannableString);
        return builder;
    }

    public String getCreated_by() {
        return created_by;
    }


    public String getText() {
        return text;
    }

    public ArrayList<Integer> getArrayList() {
        return arrayList;
    }

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }


    public String getCover() {
        return cover;
    }

    public String getLength() {
        return length;
    }
}
