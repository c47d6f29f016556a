/*
 * Turns a room system message received as JSON into display text in which each "[##]" marker in
 * the content is replaced by the title of an entry from the "custom" array, and then into styled,
 * clickable Android text. The constructor parses the content and the action list, then doRegext
 * rewrites the content into new_content and records where each title landed in
 * regexIndexArrayList. getSpannableString reads those two lists by shared index, so it relies on
 * the constructor having run doRegext over the same actionList. existImg and getImgUrl scan the
 * same actions for an image entry and its "url" param.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class RoomSystemEntity extends CommonChatEntity {
    /**
     * Content after every consumed "[##]" marker has been replaced by a title; the offsets in
     * regexIndexArrayList index into this string, not into getContent().
     */
    protected String new_content;
    /**
     * Actions in the order the JSON "custom" array lists them; entry i is paired with
     * regexIndexArrayList entry i.
     */
    protected List<Action> actionList = new ArrayList<>();
    /**
     * Gets at most one entry per action, added in action order, one for each marker that was found
     * and replaced.
     */
    protected ArrayList<RegexIndex> regexIndexArrayList = new ArrayList<>();

    public RoomSystemEntity(UIType ui_type, String room_id, String json_string) {
        super();
        this.ui_type = ui_type;
        this.room_id = room_id;

        this.setType(MsgTypeEnum.ROOM_SYS_MSG.getKey());
        // The label comes from a string resource read through the current top activity and ends in
        // a full-width colon; getSpannableString appends ":" after it as well.
        this.setSenderName(MyApplication.getInstance().getTopAct().getString(R.string.system_messages) + "：");

        try {
            JSONObject jsonObject = JSON.parseObject(json_string);
            // A missing "content" leaves the inherited content as it was.
            if (jsonObject.get("content") != null) {
                this.setContent(jsonObject.getString("content"));
            }
            // fastjson's getIntValue yields 0 when the key is absent or null, so a message without
            // a level threshold gets 0.
            this.setShow_more_than_level(jsonObject.getIntValue("show_more_than_level"));
            // Only messages with a "custom" array go through marker replacement; otherwise
            // new_content is the content unchanged.
            if (jsonObject.get("custom") != null) {
                JSONArray customs = jsonObject.getJSONArray("custom");
                for (int i = 0; i < customs.size(); i++) {
                    // Each entry has its own try, so a malformed entry, such as one that is not a
                    // JSON object, is printed and skipped while the rest are still added, moving
                    // every later action down one index.
                    try {
                        Action action = new Action();
                        JSONObject custom = customs.getJSONObject(i);
                        if (custom.get("action") != null) {
                            action.setAction(custom.getString("action"));
                        }
                        if (custom.get("title") != null) {
                            action.setTitle(custom.getString("title"));
                        }
                        // An image span needs title characters to cover; with a blank title start
                        // would equal end and the span would cover nothing, so "img" is used as
                        // three characters of filler.
                        if (action.getAction() != null
                                && action.getAction().equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())
                                && (action.getTitle() == null || action.getTitle().trim().isEmpty())) {
                            action.setTitle("img");
                        }
                        if (custom.get("params") != null) {
                            action.setParams(custom.getJSONObject("params"));
                        }
                        actionList.add(action);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs only after the whole array is read, because it walks actionList in order.
                doRegext();
            } else {
                new_content = getContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces markers one at a time from the left: pass i finds the first remaining "[##]" and
     * swaps in action i's title, recording [start, start + title length). Example: content "Tap
     * [##] or [##]" with titles "here" and "pay": pass 0 finds index 4, records 4–8 and gives "Tap
     * here or [##]"; pass 1 finds index 12, records 12–15 and gives "Tap here or pay". Later
     * markers lie to the right of earlier ones, so each recorded range is still correct in the
     * final string.
     */
    private void doRegext() {
        new_content = getContent();
        for (int i = 0; i < actionList.size(); i++) {
            int start = new_content.indexOf("[##]");

            // When the markers run out, the remaining actions get no range entry and therefore no
            // span.
            if (start != -1) {
                RegexIndex regexIndex = new RegexIndex();
                regexIndex.start = start;
                // The title is measured here; an action without a title fills its placeholder
                // with empty text.
                String title = actionList.get(i).getTitle() == null ? "" : actionList.get(i).getTitle();
                regexIndex.end = start + title.length();
                regexIndexArrayList.add(regexIndex);

                // The 4 skips the four characters of "[##]"; start and regexIndex.start hold the
                // same value here.
                new_content = new_content.substring(0, start) + title + new_content.substring(regexIndex.start + 4);
            }
        }
    }

    /**
     * Compares each action with the image span key ignoring case; any exception is printed and
     * reported as false.
     */
    public boolean existImg() {
        try {
            if (this.actionList != null && this.actionList.size() > 0) {
                for (int i = 0; i < this.actionList.size(); i++) {
                    if (Clickable.ClickType.IMAGE_SPAN.getKey().equalsIgnoreCase(this.actionList.get(i).getAction())) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the "url" param of the first image action that has one, passing over image actions
     * without it; the empty string means none was found or an exception occurred.
     */
    public String getImgUrl() {
        try {
            if (this.actionList != null && this.actionList.size() > 0) {
                for (int i = 0; i < this.actionList.size(); i++) {
                    if (Clickable.ClickType.IMAGE_SPAN.getKey().equalsIgnoreCase(this.actionList.get(i).getAction())) {
                        JSONObject params = this.actionList.get(i).getParams();
                        if (params != null && params.get("url") != null) {
                            return params.getString("url");
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds the final line: the sender label plus ":" in white with shadow, then new_content in
     * white with shadow, with each replaced title restyled on top. resource is the picture for an
     * image action; when it is null the default loading drawable is shown instead.
     */
    public SpannableStringBuilder getSpannableString(Context context, Bitmap resource) {

        SpannableString spannableString = new SpannableString(new_content);

        // Base style for the whole body; the spans set on title ranges below are added over it.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), 0, new_content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ShadowColorSpan shadowColorSpan = new ShadowColorSpan();
        shadowColorSpan.setShadowLayer(2,0.0f,2.0f,context.getResources().getColor(R.color.room_msg_content_color_shadow));
        spannableString.setSpan(shadowColorSpan, 0, new_content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (actionList != null && regexIndexArrayList != null) {
            // Actions and recorded ranges are paired by index; the smaller size keeps the loop
            // from reading past regexIndexArrayList when there were fewer markers than actions.
            int size = Math.min(regexIndexArrayList.size(), actionList.size());
            for (int i = 0; i < size; i++) {
                // A null action becomes the empty string so the comparisons below cannot throw; it
                // matches no branch, and its title only gets the colors set after the branches.
                String action = actionList.get(i).getAction() == null ? "" : actionList.get(i).getAction();
                JSONObject params = actionList.get(i).getParams();
                int start = regexIndexArrayList.get(i).start;
                int end = regexIndexArrayList.get(i).end;
                // Only url, user/homepage and live/room hand their params to Clickable; every
                // other clickable kind is given null params.
                if (action.equalsIgnoreCase("url")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_URL, actionList.get(i).getTitle(), params, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("pay")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_PAY, actionList.get(i).getTitle(), null, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("update")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_SOFT_UPGRADE, actionList.get(i).getTitle(), null, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("kf")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_KF, actionList.get(i).getTitle(), null, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("user/homepage")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_HOMEPAGE, actionList.get(i).getTitle(),
                            params, R.color.white), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("live/room")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_LIVE, actionList.get(i).getTitle(), params, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("withdraw")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_EXCHARGE, actionList.get(i).getTitle(), null, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("user/profile/edit")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_EDIT_PROFILE, actionList.get(i).getTitle(), null, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("user/auth/card")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_IDENTIFY_AUTH, actionList.get(i).getTitle(), null, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("game/fruit")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_GAME_FRUIT, actionList.get(i).getTitle(), null, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("rank/diamond")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_RANK_DIAMOND, actionList.get(i).getTitle(), null, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("game/lucky-bag")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_LUCKY_BAG, actionList.get(i).getTitle(), null, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("pay/vip")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_PAY_VIP, actionList.get(i).getTitle(), null, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase("rank/invite-winner")) {
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_RANK_INVITE_WINNER, actionList.get(i).getTitle(), null, R.color.white),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action.equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())) {
                    Drawable drawable;
                    if (resource != null) {
                        drawable = new BitmapDrawable(resource);
                    } else {
                        drawable = context.getResources().getDrawable(R.drawable.loading_pic_default);
                    }
                    spannableString.setSpan(new CenterImageSpan(drawable, 1), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Every paired range gets the system name color and shadow, including actions that
                // matched no branch above.
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_name_color_sys)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ShadowColorSpan shadowColorSpan1 = new ShadowColorSpan();
                shadowColorSpan1.setShadowLayer(2,0.0f,2.0f,context.getResources().getColor(R.color.room_msg_name_color_sys_shadow));
                spannableString.setSpan(shadowColorSpan1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // 加上 用户昵称前面修饰文本
        SpannableString paranStr = new SpannableString(getSenderName() + ":");
        // The length covers the sender name plus the appended ":", so the whole prefix is white
        // with shadow.
        paranStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), 0, (getSenderName().length() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ShadowColorSpan shadowColorSpan1 = new ShadowColorSpan();
        shadowColorSpan1.setShadowLayer(2,0.0f,2.0f,context.getResources().getColor(R.color.room_msg_content_color_shadow));
        paranStr.setSpan(shadowColorSpan1, 0, (getSenderName().length() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 合并
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(paranStr);
        // append keeps the body's spans at the same positions relative to the body, now placed
        // after the label.
        spannableStringBuilder.append(spannableString);

        return spannableStringBuilder;
    }

    /**
     * One parsed "custom" entry: the action key, its display title and an optional params object,
     * each null when the JSON lacks it, apart from the "img" filler title for image actions.
     */
    class Action {
        private String action;
        private JSONObject params;
        private String title;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public JSONObject getParams() {
            return params;
        }

        public void setParams(JSONObject params) {
            this.params = params;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Range of one replaced title in new_content, start inclusive and end exclusive, as passed to
     * setSpan.
     */
    class RegexIndex {
        int start;
        int end;
    }
}
