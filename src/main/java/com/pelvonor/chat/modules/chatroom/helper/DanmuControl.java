/*
 * Turns a list of Danmu into card views and hands each to the DanmakuView set by setDanmakuView,
 * which does the flying. The view must be set before addDanmuList; until then, and for a null
 * list, nothing is added. context is used only to inflate the cards.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.chatroom.model.Danmu;

import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The room's bullet comments: each Danmu becomes a small card (avatar, name, text) that flies
 * across the room's danmaku layer.
 */
public class DanmuControl {
    private final Context context;
    private DanmakuView danmakuView;

    public DanmuControl(Context context) {
        this.context = context;
    }

    public void setDanmakuView(DanmakuView danmakuView) {
        this.danmakuView = danmakuView;
    }

    public void addDanmuList(List<Danmu> danmuList) {
        if (danmakuView == null || danmuList == null) {
            return;
        }
        // Cards are added in list order, one per entry, with no check for duplicates.
        for (Danmu danmu : danmuList) {
            danmakuView.addDanmaku(createView(danmu));
        }
    }

    private View createView(Danmu danmu) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_danmu, danmakuView, false);
        SimpleDraweeView avatar = view.findViewById(R.id.iv_danmu_avatar);
        avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        // avatar_url is used as the image uri as it is, without any conversion.
        avatar.setImageURI(danmu.avatar_url);
        ((TextView) view.findViewById(R.id.tv_danmu_nickname)).setText(danmu.nickname);
        ((TextView) view.findViewById(R.id.tv_danmu_content)).setText(danmu.content);
        return view;
    }

    /**
     * Clears the layer: bullets flying or waiting are dropped.
     */
    public void destroy() {
        if (danmakuView != null) {
            danmakuView.release();
        }
    }
}
