/*
 * Builds the scrolling room-wide banner entry on top of RoomSystemEntity, which supplies
 * new_content, actionList, regexIndexArrayList and scale_height. getSpannableString pairs each
 * action with a text range and lays a clickable or image span over it. While doing so it records
 * the id and action name of the second action in room_id and opera_type. doJump acts on those two
 * fields, so it only does something after getSpannableString has run. The getPaoDao methods pull
 * the sender, receiver and gift names out of the action titles and the raw content.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

/**
 * 走马灯
 */

public class RoomRoadEntity extends RoomSystemEntity {

    private String gift_id;
    /**
     * Holds the id taken from the second action in getSpannableString; it is 0 until then and is
     * used by doJump as either a room id or a user id.
     */
    private long room_id;
    /**
     * The action name of that second entry; null until getSpannableString has seen one with an
     * "id" param, which makes doJump a no-op.
     */
    private String opera_type;

    /**
     * The superclass parses the common fields first. The type is then forced to ROOM_ROAD
     * regardless of the payload, and the gift id is kept only when a "gift" object is present.
     */
    public RoomRoadEntity(UIType type, String room_id, String data) {
        super(type, room_id, data);
        this.setType(MsgTypeEnum.ROOM_ROAD.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            //礼物
            if (jsonObject.getJSONObject("gift") != null) {
                gift_id = jsonObject.getJSONObject("gift").getString("id");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public long getRoomId() {
        // Returns the room currently open in RoomController, not the banner's own room;
        // Long.valueOf throws NumberFormatException if that id is not numeric.
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    public String getGiftId() {
        return gift_id;
    }

    @Override
    public String getImgUrl() {
        try {
            // The image URL is taken only from the third action, and only when that action is an
            // IMAGE_SPAN with a "url" param; every other case returns null.
            if (actionList.size() >= 3 && actionList.get(2).getAction().equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())) {
                JSONObject params = actionList.get(2).getParams();
                if (params != null && params.get("url") != null) {
                    return params.getString("url");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public int getTextColor() {
        return R.color.bright_yellow_count_color;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context, Bitmap bitmap) {

        // Spans are laid over new_content. When either list is null, the text is returned without
        // spans and room_id and opera_type are left unchanged.
        SpannableString ss = new SpannableString(new_content);

        if (actionList == null || regexIndexArrayList == null)
            return new SpannableStringBuilder(ss);

        // Only as many ranges as both lists cover are processed, so extra actions or extra ranges
        // are ignored.
        int len = Math.min(regexIndexArrayList.size(), actionList.size());
        for (int i = 0; i < len; i++) {
            String action = actionList.get(i).getAction() == null ? "" : actionList.get(i).getAction();
            JSONObject params = actionList.get(i).getParams();
            // Only the entry at index 1 feeds doJump; its id is read as an integer and widened
            // into the long field.
            if (i == 1 && actionList.get(i).getParams().get("id") != null) {
                room_id = actionList.get(i).getParams().getInteger("id");
                opera_type = actionList.get(i).getAction();
            }
            // Homepage actions are matched by the literal "user/homepage", while live and image
            // actions are matched by Clickable keys.
            if (action.equalsIgnoreCase("user/homepage")) {
                ss.setSpan(new Clickable(context, Clickable.ClickType.OPEN_HOMEPAGE, actionList.get(i).getTitle(), params, R.color.white), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_LIVE.getKey())) {
                ss.setSpan(new Clickable(context, Clickable.ClickType.OPEN_LIVE, actionList.get(i).getTitle(), params, R.color.white), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())) {
                Drawable drawable;
                if (bitmap != null) {
                    drawable = new BitmapDrawable(bitmap);
                } else {
                    // Without a loaded bitmap, the default loading picture is shown in the same
                    // slot.
                    drawable = context.getResources().getDrawable(R.drawable.loading_pic_default);
                }

                if (drawable != null) {
                    // Scales the image to scale_height while keeping its aspect ratio. For
                    // example, an intrinsic size of 200×100 with scale_height 40 gives ri = 0.4
                    // and bounds of 80×40.
                    int drawable_height = scale_height;
                    int drawable_width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    float ri = 1.0f * drawable_height / height;
                    drawable_width = (int) (drawable_width * ri);
                    drawable.setBounds(0, 0, drawable_width, drawable_height);
                }
                CenterImageSpan imageSpan = new CenterImageSpan(drawable, 1);
                ss.setSpan(imageSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(ss);
        return stringBuilder;
    }

    /**
     * For a live action, nothing happens when the stored id equals the currently open room;
     * otherwise the voice room is started.
     */
    public void doJump(Activity context) {

        long tempRoomId = room_id;
        if (opera_type == null) return;
        if (opera_type.equalsIgnoreCase(Clickable.ClickType.OPEN_LIVE.getKey())) {
            if (this.getRoomId() == tempRoomId) {
                return;
            }
            RoomController.getInstance().startVoiceRoom(context, String.valueOf(tempRoomId));
        } else if (opera_type.equalsIgnoreCase(Clickable.ClickType.OPEN_HOMEPAGE.getKey())) {
            Intent intent = new Intent(context, HomepageActivity.class);
            // The stored id is narrowed to int and passed as "uid". When it equals the current
            // room id, the homepage is started for result with request code 100.
            intent.putExtra("uid", (int) tempRoomId);
            if (tempRoomId == this.getRoomId()) {
                context.startActivityForResult(intent, 100);
            } else {
                context.startActivity(intent);
            }
        }
    }


    /**
     * The loop only returns at index 0. So when the content contains "[##]" and there is at least
     * one action, this returns the first action's title; otherwise it returns the whole content.
     */
    public String getPaoDaoNickName() {
        String content = this.getContent();
        for (int index = 0; index < actionList.size(); index++) {
            if (content.indexOf("[##]") != -1 && index == 0) {
                return actionList.get(index).getTitle();
            }
        }
        return content;
    }

    /**
     * Same as above but at index 1, so it needs at least two actions to return the second title.
     */
    public String getPaoDaoToNickName() {
        String content = this.getContent();
        for (int index = 0; index < actionList.size(); index++) {
            if (content.indexOf("[##]") != -1 && index == 1) {
                return actionList.get(index).getTitle();
            }
        }
        return content;
    }

    /**
     * With at least three actions and "[##]" in the content, returns everything after the last
     * "[##]". For example, "[##] sent [##] Rose" yields " Rose", leading space included.
     */
    public String getPaoDaoGiftName() {
        String content = this.getContent();
        for (int index = 0; index < actionList.size(); index++) {
            if (content.indexOf("[##]") != -1 && index == 2) {
                return content.substring(content.lastIndexOf("[##]") + "[##]".length());
            }
        }
        return content;
    }

}
