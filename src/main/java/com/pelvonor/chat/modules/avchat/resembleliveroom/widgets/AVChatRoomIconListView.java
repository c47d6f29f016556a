/*
 * Shows a room's activity icons: the first four as fixed image buttons, and any further ones as
 * menu items in a collapsible section that a "more" button opens and a fold button closes. setData
 * stores the user identity, replaces the icon list, rebuilds every button and then folds the
 * section. Each button sends its click to imageBtn, which opens either a ward dialog or a web
 * dialog for that icon. Menu items and dialogs are built with the activity stored by setActivity.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.customview.webview.RoomActivityDialog;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.modules.chatroom.module.MenuItemLayout;
import com.pelvonor.chat.modules.protect.WardDialogFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.animation.SpringAnimation;
import com.pelvonor.common.animation.ZoomAnimation;
import com.pelvonor.common.animation.menu.control.ShrinkLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AVChatRoomIconListView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Own list of icons; setData clears and refills it, so later changes to the caller's list do
     * not reach this view.
     */
    private List<RoomIcon> iconList = new ArrayList<>();
    private SimpleDraweeView iv_act1;
    private SimpleDraweeView iv_act2;
    private SimpleDraweeView iv_act3;
    private SimpleDraweeView iv_act4;
    private ShrinkLinearLayout linearLayout_part2;
    /**
     * iv_more opens the overflow section and iv_fold closes it.
     */
    private ImageView iv_fold, iv_more;
    /**
     * User identity handed to the ward dialog when a ward icon is tapped.
     */
    private String id, nickname, avatar;
    private Activity activity;

    public AVChatRoomIconListView(Context context) {
        super(context);
        init();
    }

    public AVChatRoomIconListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVChatRoomIconListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Attaching to this view as root is what lets the findViewById calls below find the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_avchat_room_icon_list, this, true);

        iv_act1 = findViewById(R.id.iv_act1);
        iv_act2 = findViewById(R.id.iv_act2);
        iv_act3 = findViewById(R.id.iv_act3);
        iv_act4 = findViewById(R.id.iv_act4);
        linearLayout_part2 = findViewById(R.id.part2);

        iv_more = findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        iv_fold = findViewById(R.id.iv_fold);
        iv_fold.setOnClickListener(this);

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setData(String id, String nickname, String avatar, List<RoomIcon> iconList) {

        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.iconList.clear();
        this.iconList.addAll(iconList);
        initIconBtn();
        // Folding after the rebuild makes a newly set list start collapsed when it has more than
        // four icons and the fold button is visible.
        fold();
    }

    private void initIconBtn() {
        // The first four icons use fixed buttons; the rest go into the expandable part, before its last child
        int removeCount = linearLayout_part2.getChildCount() - 1;
        // Removes every child except the last, which stays as the anchor for new items; with 3
        // children this removes indexes 0 and 1.
        linearLayout_part2.removeViews(0, removeCount);
        // All fixed buttons are hidden first, so a shorter new list leaves no stale icons showing.
        iv_act1.setVisibility(View.GONE);
        iv_act2.setVisibility(View.GONE);
        iv_act3.setVisibility(View.GONE);
        iv_act4.setVisibility(View.GONE);
        for (int i = 0, size = iconList.size(); i < size; i++) {
            final RoomIcon roomIcon = iconList.get(i);
            if (i == 0) {
                showImageButton(iv_act1, roomIcon);
            } else if (i == 1) {
                showImageButton(iv_act2, roomIcon);
            } else if (i == 2) {
                showImageButton(iv_act3, roomIcon);
            } else if (i == 3) {
                showImageButton(iv_act4, roomIcon);
            } else {
                // Only icons past the fourth get here; with six icons, indexes 4 and 5 become menu
                // items.
                MenuItemLayout menuItemLayout = new MenuItemLayout(activity, roomIcon);
                int idx = linearLayout_part2.getChildCount();
                // Inserting just before the last child keeps that child at the end and keeps the
                // items in list order.
                linearLayout_part2.addView(menuItemLayout.getView(), idx - 1);
                menuItemLayout.getView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageBtn(roomIcon);
                    }
                });
            }
        }
        // The more button is shown only when there is overflow: 4 icons gives GONE, 5 gives
        // VISIBLE.
        iv_more.setVisibility(iconList.size() <= 4 ? GONE : VISIBLE);
    }

    private void showImageButton(SimpleDraweeView iv_act, final RoomIcon roomIcon) {
        // The image URI is the asset host followed by the icon path; animated images play on their
        // own, and the view's current controller is handed over so Fresco can reuse it when the
        // button is filled again.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(ApiUtils.getAssetHost() + roomIcon.getIcon())).setAutoPlayAnimations(true).setOldController(iv_act.getController()).build();
        iv_act.setController(controller);
        iv_act.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBtn(roomIcon);
            }
        });
        iv_act.setVisibility(View.VISIBLE);
    }

    /**
     * An icon with custom data acts only when its action is "ward/index", ignoring case, and then
     * opens the ward dialog for the stored user; any other action does nothing. An icon without
     * custom data opens the shared web dialog with its URL, unless its title equals the one fixed
     * title checked here.
     */
    private void imageBtn(RoomIcon roomIcon) {
        if (roomIcon.getCustom() != null) {
            if (roomIcon.getCustom().getAction() != null && !roomIcon.getCustom().getAction().isEmpty()) {
                if ("ward/index".equalsIgnoreCase(roomIcon.getCustom().getAction())) {
                    WardDialogFragment wardDialogFragment = new WardDialogFragment(activity);
                    wardDialogFragment.show(id, nickname, avatar, CreateInType.DATING.getValue());
                }
            }
        } else if (!"幸运转盘".equals(roomIcon.getTitle())) {
            String url = roomIcon.getUrl();
            RoomActivityDialog.getInstance().setUrl(url).show(activity);
        }
    }

    public void fold() {
        // Collapses only when there is overflow and the fold button is visible; otherwise the call
        // does nothing.
        if (iconList.size() > 4 && iv_fold.getVisibility() == VISIBLE) {
            iv_more.setVisibility(View.VISIBLE);
            SpringAnimation.startAnimations(linearLayout_part2, ZoomAnimation.Direction.HIDE, ZoomAnimation.ShapeOritention.VERTICAL);
            linearLayout_part2.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                // With four or fewer icons the more button has nothing to open, so the tap is
                // ignored.
                if (iconList.size() > 4) {
                    iv_more.setVisibility(View.GONE);
                    linearLayout_part2.setVisibility(VISIBLE);
                    SpringAnimation.startAnimations(linearLayout_part2, ZoomAnimation.Direction.SHOW, ZoomAnimation.ShapeOritention.VERTICAL);
                }


                break;

            case R.id.iv_fold:
                fold();
                break;
        }

    }
}
