/*
 * Turns server-sent ad entries into a clickable image carousel and routes each ad's action string
 * to a screen or operation. getBanner fills a ConvenientBanner with the list and wires each page
 * tap to setClick, which reads that entry's custom action and params. A rank configuration list
 * lives in a static field shared across the process. setRankList replaces its contents, and the
 * "rank" action forwards it to the ranking screen, so it carries entries only if it was set before
 * the tap.
 */
package com.pelvonor.chat.modules.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.BeansActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.TaskActivity2;
import com.pelvonor.chat.modules.me.store.StoreActivity;
import com.pelvonor.chat.modules.moment.MomentsActivity;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.room.activities.RoomTaskActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

/**
 * Keeps no per-instance state: the instance only exposes getBanner and setRankList, while the rank
 * list itself is static.
 */
public class ADHelper {
    /**
     * Starts empty and, while non-null, is cleared and refilled in place, so a reference obtained
     * from getStrRankList sees later updates.
     */
    private static ArrayList<String> strRankList=new ArrayList<>();
    private static ADHelper _instance;

    public static ADHelper getInstance() {
        if (_instance == null) {
            _instance = new ADHelper();
        }
        return _instance;
    }
    /**
     * Copies the entries into the shared list instead of keeping the caller's list, so later
     * changes to the argument do not show up; a null argument throws at addAll.
     */
    public void setRankList(ArrayList<String> strRankList){
        if (ADHelper.strRankList==null){
            ADHelper.strRankList=new ArrayList<>();
        }
        ADHelper.strRankList.clear();
        ADHelper.strRankList.addAll(strRankList);
    }
    public static ArrayList<String> getStrRankList(){
        return strRankList;
    }
    /**
     * Returns null without touching the banner when the banner, context or list is missing or the
     * list is empty; otherwise returns the same banner after configuring it.
     */
    public ConvenientBanner getBanner(ConvenientBanner convenientBanner, final Context context, final ArrayList<Ad_list.AdListBean> adListBeens) {
        if (convenientBanner == null) {
            return null;
        }
        if (context == null) {
            return null;
        }
        if (adListBeens == null || adListBeens.size() == 0) {
            return null;
        }
        // Each page gets a fresh LocalImageHolderView, which the banner uses to render one entry
        // of adListBeens.
        CBViewHolderCreator holderCreator = new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        };
        //设置OnItemClickListener监听器
        OnItemClickListener onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position indexes the same list given to setPages, so the tapped page maps to its
                // ad entry, whose custom block decides what happens.
                setClick(context, adListBeens.get(position).getCustom());
            }
        };
        //设置分页索引样式
        int[] pageIndicators = {R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused};
        //设置Page的对齐方式
        ConvenientBanner.PageIndicatorAlign pageIndicatorAlign = ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL;
        // Pages come from the ad list, indicators use the normal drawable then the focused one,
        // and the indicator row is centered horizontally.
        convenientBanner.setPages(holderCreator, adListBeens).setPageIndicator(pageIndicators).setPageIndicatorAlign(pageIndicatorAlign).setOnItemClickListener(onItemClickListener);
        return convenientBanner;
    }

    /**
     * Dispatches on custom.getAction(). A null action, a missing param that a branch needs, or an
     * action matching no branch ends the call with no effect. Most comparisons ignore case, so
     * "URL" opens the web view just like "url".
     */
    public static void setClick(Context context, Ad_list.AdListBean.CustomBean custom) {
        String action = custom.getAction();
        Ad_list.AdListBean.CustomBean.ParamsBean params = custom.getParams();
        if (action == null) {
            return;
        }
        if (action.equalsIgnoreCase("url")) {
            // A url ad needs a link; the title may be null and is passed as it is.
            if (params == null || params.getLink() == null) {
                return;
            }
            AppChromeActivity.showWebView(context, params.getTitle(), params.getLink());
        } else if (action.equalsIgnoreCase("pay")) {
            Intent intent = new Intent(context, RechargeActivity.class);
            // Marks the recharge screen as opened from the VIDEO_LIST_ACTIVITY entry point.
            intent.putExtra("from", CreateInType.VIDEO_LIST_ACTIVITY.getValue());
            context.startActivity(intent);
        } else if (action.equalsIgnoreCase("update")) {
            // Shows a loading popup with the check text before starting the manual update check;
            // the context is cast to Activity, so this action needs an Activity context.
            PopLoading.getInstance().setText(context.getString(R.string.check_tips)).show(context);
            CheckUpdateVersionHelper.checkUpdateManual((Activity) context);
        } else if (action.equalsIgnoreCase("kf")) {
            OtherUtils.openQQ(context, UserHelper.getInstance().getUser().getStaff_uid());
        } else if (action.equalsIgnoreCase("user/homepage")) {
            if (params == null || params.getId() == null) {
                return;
            }
            Intent intent = new Intent(context, HomepageActivity.class);
            // The id arrives as a string and is converted for the uid extra, so "1024" becomes
            // 1024.
            intent.putExtra("uid", Integer.valueOf(params.getId()));
            context.startActivity(intent);
        } else if (action.equalsIgnoreCase("live/room")) {
            if (params == null || params.getId() == null) {
                return;
            }
            RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(context), params.getId());
        } else if (action.equalsIgnoreCase("withdraw")) {
            context.startActivity(new Intent(context, BeansActivity.class));
        } else if (action.equalsIgnoreCase("user/profile/edit")) {
        } else if (action.equalsIgnoreCase("user/auth/card")) {
            context.startActivity(new Intent(context, AuthNameActivity2.class));
        } else if (action.equalsIgnoreCase("limo")) {
            Intent intent = new Intent(context, StoreActivity.class);
            intent.putExtra("type", "my");
            context.startActivity(intent);
        } else if (action.equalsIgnoreCase("tips")) {
            if (params == null) {
                return;
            }
            // Needs params but, unlike url, not a link; the dialog gets the title and link as they
            // are, and either may be null.
            new PKHelpDialog(context).show(params.getTitle(), params.getLink());
        } else if (action.equalsIgnoreCase("length_task")) {
            context.startActivity(new Intent(context, RoomTaskActivity.class).putExtra("index", 1));
        } else if (TextUtils.equals(action, "user/task")) {
            context.startActivity(new Intent(context, TaskActivity2.class));
        } else if (TextUtils.equals(action, "user/invite")) {
            context.startActivity(new Intent(context, ApprenticeActivity.class));
        } else if (TextUtils.equals(action, "room/start-live")) {
            RoomController.getInstance().startLiveRoom(context);
        } else if (action.equalsIgnoreCase("rank")) {
            Intent intent = new Intent(context, RankActivity.class);
            // Passes the shared list filled by setRankList; it stays empty until that has been
            // called.
            intent.putStringArrayListExtra("rank_config",strRankList);
            context.startActivity(intent);
        } else if (action.equalsIgnoreCase("material")) {
            context.startActivity(new Intent(context, MomentsActivity.class));
        }
    }
}
