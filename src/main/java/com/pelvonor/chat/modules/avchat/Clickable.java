/*
 * A tappable text span that runs an in-app action when clicked. The action is chosen by its
 * ClickType and takes its ids, links and descriptions from a JSON params object. ClickType pairs
 * an int code with a path-like key string, and onClick dispatches by comparing the int codes only.
 * updateDrawState sets the text color from a resource id and removes the underline. Several types
 * reach a branch that does nothing, and types with no branch at all also do nothing.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.LuckyBagDialog;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.BeansActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.videoauth.AuthVideoListActivity;
import com.pelvonor.chat.utils.OtherUtils;

public class Clickable extends ClickableSpan {
    /**
     * The key string is not read anywhere in this class; onClick uses only the int value.
     */
    public enum ClickType {
        OPEN_URL(0, "url"),
        OPEN_PAY(1, "pay"),
        OPEN_SOFT_UPGRADE(2, "update"),
        OPEN_KF(3, "kf"),
        OPEN_HOMEPAGE(4, "user/homepage"),
        OPEN_LIVE(5, "live/room"),
        OPEN_EXCHARGE(6, "withdraw"),
        OPEN_EDIT_PROFILE(7, "user/profile/edit"),
        OPEN_IDENTIFY_AUTH(9, "user/auth/card"),
        OPEN_PHOTO_CREATE(10,"photo/create"),
        OPEN_VIDEO_CREATE(11,"video/create"),
        OPEN_DYNAMIC_CREATE(12,"dynamic/create"),
        IMAGE_SPAN(13, "image"),
        OPEN_GAME_FRUIT(14, "game/fruit"),
        OPEN_RANK_DIAMOND(15,"rank/diamond"),
        OPEN_PAY_VIP(16, "pay/vip"),
        OPEN_DYNAMIC_VIEW(17, "dynamic/view"),
        OPEN_SHOUHU(18,"ward/user"),
        OPEN_SHOUHU_OPEN(19,"ward/create"),
        OPEN_USER_SHARE(20,"user/share"),
        OPEN_RANK_INVITE_WINNER(21,"rank/invite-winner"),
        OPEN_AUTHENTICATE(22,"user/authenticate"),
        WEB_REFRESH(23,"web/refresh"),
        WEB_CLOSE(24,"web/close"),
        OPEN_USER_INVITE(25,"user/invite"),
        OPEN_VIP(26, "recharge/vip"),
        SAVE_QRCODE(27, "save/qrcode"),
        SET_TITLE(28, "web/title"),
        SET_RIGHT_TEXT(28, "web/right-text"),
        OPEN_TAOBAO_GOODS_DETAIL(29, "taobao/goods-detail"),
        OPEN_LUCKY_BAG(30, "game/lucky-bag"),
        AUTH_VIDEO(31, "auth/video");

        private final int value;
        private final String key;

        ClickType(int value, String key) {
            this.value = value;
            this.key = key;
        }

        public final int getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }
    }

    private Context context;
    private Clickable.ClickType type;
    private String title;
    private JSONObject params;
    /**
     * Holds a color resource id, not an ARGB value, because it is resolved through
     * getResources().getColor.
     */
    private int textColor;

    public Clickable(Context context, Clickable.ClickType type, String title, JSONObject params, int color) {
        this.context = context;
        this.type = type;
        this.title = title;
        this.params = params;
        this.textColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(textColor));
        // The base ClickableSpan draws an underline, so the override runs after super to turn it
        // off.
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Types with no branch below, such as IMAGE_SPAN or WEB_CLOSE, fall through and do
        // nothing.
        if (type.getValue() == ClickType.OPEN_URL.getValue()) {
            // A link is required; without params or without "link" the click is ignored.
            if (params == null || params.get("link") == null) {
                return;
            }
            final Activity topActivity = OtherUtils.scanForActivity(context);
            String url = params.getString("link");
            // Inside a room screen, the token and room context are appended as query parameters,
            // joined with "&" if a "?" is already there and with "?" otherwise. For example,
            // "page" becomes "page?token=T&created_in=room&&created_in_id=42", and "page?a=1"
            // becomes "page?a=1&token=T…".
            if (topActivity instanceof BaseRoomActivity) {
                if (url.contains("?")) {
                    url += "&";
                } else {
                    url += "?";
                }
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                // When no room manager is available, the room id is empty and created_in_id ends
                // with no value.
                String roomId = roomManager != null ? roomManager.getRoomId() : "";
                url += "token=" + PreferenceManager.getInstance().getUserToken() + "&created_in=room&&created_in_id=" + roomId;
            }
            String desc = params.getString("desc");
            if (!TextUtils.isEmpty(desc)) {
                // This writes over the field itself, so the desc also becomes the title for any
                // later click on the same span.
                title = desc;
            }
            MyWebView.getInstance().setTitle(title).setUrl(url).setJSObj(new LKJSObject(OtherUtils.scanForActivity(context))).show(context);

        } else if (type.getValue() == ClickType.OPEN_PAY.getValue()) {
            Intent intent = new Intent(context, RechargeActivity.class);
            intent.putExtra("from", CreateInType.CHAT_ACTIVITY.getValue());
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_SOFT_UPGRADE.getValue()) {
            PopLoading.getInstance().setText(context.getString(R.string.check_tips)).show(context);
            // Casts the context, so the span must have been created with an Activity context or
            // the cast throws.
            CheckUpdateVersionHelper.checkUpdateManual((Activity) context);
        } else if (type.getValue() == ClickType.OPEN_KF.getValue()) {
            if (params == null || params.get("id") == null) {
                return;
            }
            OtherUtils.openQQ(context, params.getString("id"));
        } else if (type.getValue() == ClickType.OPEN_HOMEPAGE.getValue()) {
            if (params == null || params.get("id") == null) {
                return;
            }
            Intent intent = new Intent(context, HomepageActivity.class);
            // The id is read as an int here, while OPEN_LIVE reads its id as a long and passes it
            // on as a string.
            intent.putExtra("uid", params.getIntValue("id"));
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_LIVE.getValue()) {
            if (params == null || params.get("id") == null) {
                return;
            }
            RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(context), String.valueOf(params.getLong("id")));
        } else if (type.getValue() == ClickType.OPEN_EXCHARGE.getValue()) {
            context.startActivity(new Intent(context, BeansActivity.class));
        } else if (type.getValue() == ClickType.OPEN_EDIT_PROFILE.getValue()) {
            // No action for this type
        } else if (type.getValue() == ClickType.OPEN_IDENTIFY_AUTH.getValue()) {
            context.startActivity(new Intent(context, AuthNameActivity2.class));
        } else if (type.getValue() == ClickType.OPEN_PHOTO_CREATE.getValue()) {
            Intent intent = new Intent(context, PhotoListActivity.class);
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_VIDEO_CREATE.getValue()) {
            Intent intent = new Intent(context, VideoListActivity.class);
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_DYNAMIC_CREATE.getValue()
                    || type.getValue() == ClickType.OPEN_RANK_DIAMOND.getValue()) {
            // No action for these types
        } else if (type.getValue() == ClickType.OPEN_PAY_VIP.getValue()) {
            Intent intent = new Intent(context, RechargeActivity.class);
            // Opens the same recharge screen as OPEN_PAY but sets a pagerPosition extra of 1
            // instead of the "from" extra.
            intent.putExtra("pagerPosition", 1);
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_DYNAMIC_VIEW.getValue()) {
            if (params == null || params.get("id") == null) {
                return;
            }
            Intent intent = new Intent(context, DynamicDetailActivity.class);
            // The id is read as a string and parsed, so a value that is not a number throws
            // NumberFormatException.
            intent.putExtra("id", Integer.valueOf(params.getString("id")));
            intent.putExtra("type", "comment");
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_SHOUHU.getValue()
                || type.getValue() == ClickType.OPEN_SHOUHU_OPEN.getValue()
                || type.getValue() == ClickType.OPEN_USER_SHARE.getValue()
                || type.getValue() == ClickType.OPEN_RANK_INVITE_WINNER.getValue()) {
            // No action for these types
        } else if(type.getValue() == ClickType.OPEN_LUCKY_BAG.getValue()) {
            LuckyBagDialog dialog = new LuckyBagDialog();
            // Needs an AppCompatActivity context to reach the support FragmentManager. The dialog
            // is shown under the tag "luckybag".
            dialog.show(((AppCompatActivity)context).getSupportFragmentManager(), "luckybag");
        } else if (type.getValue() == ClickType.AUTH_VIDEO.getValue()) {
            Intent intent = new Intent(context, AuthVideoListActivity.class);
            context.startActivity(intent);
        }
    }
}
