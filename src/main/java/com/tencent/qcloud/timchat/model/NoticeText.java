/*
 * Parses a notice JSON with fastjson: a "content" string containing "[##]" markers and a "custom"
 * array of actions listed in marker order. The constructor collects the actions and, only when
 * "custom" exists, calls doRegext to replace each marker with its action's title and record where
 * that title lands. getSpannableString then attaches a span over each recorded range: a Clickable
 * chosen by the action name, or a CenterImageSpan for "image" built from the caller's bitmap.
 * getImgUrl separately returns the url parameter of the first image action. All state is filled
 * once in the constructor; later calls only read it, except the lazy fallback in
 * getSpannableString.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.avchat.Clickable;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则
 * url       [##]
 * image     [##]
 * pay       [##]
 * update    [##]
 * kf        [##]
 * user/homepage     [##]
 * live/room     [##]
 * withdraw     [##]
 * user/profile/edit  [##]
 * user/auth/card    [##]
 * photo/create  [##]
 * video/create  [##]
 * dynamic/create   [##]
 * dynamic/view   [##]
 * game/fruit  [##]
 * rank/diamond   [##]
 * pay/vip   [##]
 * auth/video   [##]
 *
 *  {content:[##]申请成为主播[##]立即完成认证,custom:[{action:url,title:"点击",params:{key:value}},{action:url,title:"这里",params:{key:value}}]}
 */

public class NoticeText {
    /**
     * Raw text with the "[##]" markers still in it.
     */
    private String content;
    /**
     * Text after the markers are replaced by titles; null until doRegext runs or
     * getSpannableString falls back to content.
     */
    private String new_content;
    /**
     * Actions in the order they appear in "custom"; the i-th action is paired with the i-th
     * marker.
     */
    private List<Action>  actionList = new ArrayList<>();
    /**
     * One entry per replaced marker, in the same order as actionList, holding offsets into
     * new_content.
     */
    private ArrayList<RegexIndex>  regexIndexArrayList = new ArrayList<>();

    class Action{
        String action;
        String title;
        JSONObject params;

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
     * A null argument leaves every field at its default, so getSpannableString later returns null.
     * Any parse error is printed and swallowed, which leaves the object partly filled rather than
     * failing the caller.
     */
    public NoticeText(String content){
        if(content == null){
            return;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(content);
            if(jsonObject.get("content") != null) {
                setContent(jsonObject.getString("content"));
            }
            if(jsonObject.get("custom") != null){
                JSONArray actions = jsonObject.getJSONArray("custom");
                for(int i = 0; i < actions.size();i++){
                    // Each entry has its own try, so one malformed action is skipped while the
                    // remaining actions are still added.
                    try {
                        Action action = new Action();
                        JSONObject actionJsonObject = actions.getJSONObject(i);
                        if (actionJsonObject.get("action") != null) {
                            action.setAction(actionJsonObject.getString("action"));
                        }
                        if (actionJsonObject.get("title") != null) {
                            action.setTitle(actionJsonObject.getString("title"));
                        }
                        // An image action with no usable title gets "img", so its marker is
                        // replaced by three characters that the image span can cover.
                        if (action.getAction() != null && action.getAction().equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())) {
                            if (action.getTitle() == null || action.getTitle().trim().isEmpty()) {
                                action.setTitle("img");
                            }
                        }
                        if (actionJsonObject.get("params") != null) {
                            action.setParams(actionJsonObject.getJSONObject("params"));
                        }
                        actionList.add(action);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Runs only when "custom" is present; without it new_content stays null and
                // getFromateString returns null.
                doRegext();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getActionSize(){
        return actionList.size();
    }

    /**
     * Returns the title-substituted text, or null when no "custom" array was parsed.
     */
    public String getFromateString(){
        return new_content;
    }
    /**
     * Markers are replaced left to right, one per action, always taking the first remaining
     * "[##]". For example, "Tap [##] now" with the title "here" finds i1 = 4, records start 4 and
     * end 8, and builds "Tap " + "here" + " now". If there are fewer markers than actions, the
     * later actions get no range. If there are more, the extra markers stay in the text unchanged.
     */
    private void doRegext(){
        new_content = getContent();
        for(int i = 0; i < actionList.size();i++){
            int i1 = new_content.indexOf("[##]");
            if(i1 != -1) {
                RegexIndex regexIndex = new RegexIndex();
                regexIndex.start = i1;
                regexIndex.end = i1 + actionList.get(i).getTitle().length();
                regexIndexArrayList.add(regexIndex);
                // The cut is at start + 4 because the marker is four characters long. The search
                // on the next pass starts again from the beginning of the text, which is safe as
                // long as the titles contain no "[##]".
                new_content = new_content.substring(0, i1) + actionList.get(i).getTitle()+ new_content.substring(regexIndex.start + 4);
            }
        }
    }

    /**
     * Without content this returns null. Without ranges it returns the plain text with no spans.
     * Only the first min(ranges, actions) pairs are styled, and actions with a null name are
     * skipped.
     */
    public SpannableStringBuilder getSpannableString(Context context, Bitmap imgbitmap, int color){
        if(new_content == null){
            if(getContent() == null) {
                return null;
            }else{
                new_content = getContent();
            }
        }
        SpannableString spannableString = new SpannableString(new_content);
        if(actionList != null && regexIndexArrayList != null){
            // Taking the smaller size keeps the index valid when some actions had no marker to
            // replace.
            int size = Math.min(regexIndexArrayList.size(), actionList.size());
            for(int i = 0;i < size;i++){
                String name = actionList.get(i).getAction();
                if(name == null){
                    continue;
                }
                JSONObject params = actionList.get(i).getParams();
                if(name.equalsIgnoreCase("url")){
                    // Only the url, kf, user/homepage, live/room and dynamic/view branches pass
                    // the action's params to Clickable; every other branch passes null.
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_URL, actionList.get(i).getTitle(), params, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("pay")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_PAY, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("update")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_SOFT_UPGRADE, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("kf")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_KF, actionList.get(i).getTitle(), params, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("user/homepage")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_HOMEPAGE, actionList.get(i).getTitle(), params, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("live/room")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_LIVE, actionList.get(i).getTitle(), params, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("withdraw")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_EXCHARGE, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("user/profile/edit")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_EDIT_PROFILE, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("user/auth/card")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_IDENTIFY_AUTH, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("photo/create")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_PHOTO_CREATE, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("video/create")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_VIDEO_CREATE, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("dynamic/create")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_DYNAMIC_CREATE, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("dynamic/view")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_DYNAMIC_VIEW, actionList.get(i).getTitle(), params, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("game/fruit")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_GAME_FRUIT, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("rank/diamond")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_RANK_DIAMOND, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("pay/vip")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_PAY_VIP, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("auth/video")){
                    spannableString.setSpan(new Clickable(context, Clickable.ClickType.AUTH_VIDEO, actionList.get(i).getTitle(), null, color),regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(name.equalsIgnoreCase("image")){
                    Drawable drawable;
                    // The caller's bitmap takes priority; without one, the default loading
                    // drawable from resources is shown in its place.
                    if(imgbitmap != null) {
                        drawable = new BitmapDrawable(imgbitmap);
                    }else{
                        drawable = context.getResources().getDrawable(R.drawable.loading_pic_default);
                    }
                    if (drawable != null) {
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        // Width and height from params override the drawable's intrinsic size. For
                        // example, params {"width":120} with a 64×64 bitmap gives bounds of
                        // 120×64.
                        if (params != null && params.get("width") != null)
                            width = params.getIntValue("width");
                        if (params != null && params.get("height") != null)
                            height = params.getIntValue("height");
                        drawable.setBounds(0, 0, width, height);
                    }

                    spannableString.setSpan(new CenterImageSpan(context, params, drawable, 1), regexIndexArrayList.get(i).start,
                            regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // The spans are copied into a SpannableStringBuilder, so callers receive an editable
        // result they can append to.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(spannableString);
        return spannableStringBuilder;
    }

    /**
     * Returns the "url" param of the first image action that has one, or an empty string when
     * there is none or lookup throws.
     */
    public String getImgUrl(){
        try {
            if (actionList != null && actionList.size() > 0) {
                for (int i = 0; i < actionList.size(); i++) {
                    if (actionList.get(i).getAction() != null && actionList.get(i).getAction().equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())) {
                        JSONObject params = actionList.get(i).getParams();
                        if (params != null && params.get("url") != null) {
                            return params.getString("url");
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Offsets into new_content: start is inclusive and end is exclusive, as required by setSpan.
     */
    class RegexIndex{
        int start;
        int end;
    }
}
