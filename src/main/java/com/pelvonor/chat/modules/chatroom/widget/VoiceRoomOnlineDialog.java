/*
 * Shows a full-screen dialog listing who is online in a voice room, with two or three pages in a
 * ViewPager that the user switches by radio buttons or by swiping. A single shared instance,
 * reached through getInstance(), holds the dialog, the room id and the seat. The page views read
 * the room id and seat back from that instance, so showOnlineDialog must store them before it
 * builds the pages. Other code pushes changes in through kickUserRefresh, removeAdmin, addAdmin
 * and updateWantTalkUser, which forward them to the page views or their adapters. close() also
 * drops the shared instance, while closeDialog() only dismisses the dialog.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VoiceRoomOnlineDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private Dialog mDialog;
    private ViewPager mViewPager;
    private SimpleDraweeView online_avator;
    private TextView online_roomname;
    private RadioButton number_radiobtn;
    private RadioButton order_radiobtn;
    private RadioButton admin_radiobtn;
    /**
     * Pager indices used by onClick. They match the order in which showOnlineDialog adds pages to
     * mViewList, so the admin index exists only when the admin page was added.
     */
    private static final int TAB_NUMBER_PAGEE = 0;
    private static final int TAB_ORDER_PAGEE = 1;
    private static final int TAB_ADMIN_PAGEE = 2;
    /**
     * Shared instance returned by getInstance(). close() sets it to null, and the next
     * getInstance() then builds a fresh one whose room id and seat start at 0.
     */
    private static VoiceRoomOnlineDialog mInstance;

    /**
     * Id of the room being shown. It is compared with the current user's id to decide whether the
     * admin tab and page exist, and the page views read it while they are constructed and while
     * they load.
     */
    private long mRoomId;
    /**
     * Seat passed to showOnlineDialog. When a listener is set, the number page invites a tapped
     * user to this seat.
     */
    private int mSeat;
    private ArrayList<TalkUserList.TalkUser> mTalklist;

    /**
     * Pages handed to the pager, indexed the same way as the TAB constants; the list is replaced
     * on each showOnlineDialog call.
     */
    private List<View> mViewList;// viewpager韩的view对象
    private VoiceRoomOnlineNumberView mNumberView;
    private VoiceRoomOnlineOrderView mOrderView;
    private VoiceRoomOnlineAdminView mAdminView;

    /**
     * Creates the shared instance on first use and returns that same one until close() clears it.
     */
    public static VoiceRoomOnlineDialog getInstance() {
        if (mInstance == null) {
            mInstance = new VoiceRoomOnlineDialog();
        }

        return mInstance;
    }

    /**
     * When this is non-null, the number page switches from operating on a tapped user to inviting
     * them; the dismiss listener resets it to null.
     */
    private IOnClickDistoryedViewListener listener;

    /**
     * Resets when the context is an Activity, including one that is finishing; otherwise the
     * dialog and the singleton are left as they are. Unlike closeDialog(), it drops mDialog even
     * when the dialog is not showing.
     */
    public void close(Context mContext) {
        try {
            if (mContext instanceof Activity) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                mInstance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnClickDistoryedViewListener(IOnClickDistoryedViewListener listener) {
        this.listener = listener;
    }

    public IOnClickDistoryedViewListener getListener() {
        return listener;
    }


    /**
     * Builds the dialog only if none is kept, then on every call refreshes the title, avatar,
     * background, admin tab and all pages. Returns at once when the context or the room state is
     * null.
     */
    public void showOnlineDialog(final Context mContext, final RoomStateInfo mRoomStateInfo, ArrayList<TalkUserList.TalkUser> mTalklist, int mSeat) {
        if (mContext == null || mRoomStateInfo == null)
            return;

        // Dismisses and drops a dialog that is showing, so a fresh one is built below; a dialog
        // dismissed earlier (by back, say) has already dropped itself in its dismiss listener.
        closeDialog();

        // Usually true after closeDialog(); a dialog that was built earlier but never shown is
        // reused together with its views.
        if (mDialog == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_room_voice_online, null);
            mDialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Gives the window a transparent background, so the dialog's own layout, including the
            // room background image, fills the screen.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));

            // On 4.4 the status bar is made translucent so content draws under it. From 5.0 that
            // flag is replaced by a full-screen layout in which the window draws the status bar
            // background itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            //5.0以上修改状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = mDialog.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            // Called with a transparent background and dark icons; on API 23 and above it resets
            // the flags set just above.
            setStatusBarStyle(mDialog.getWindow(), true, true);
            mDialog.setContentView(view);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  // 4.4以上版本启用透明状态栏
                // The window lays out under the status bar, so this placeholder view is given the
                // status bar's height to keep the header below it.
                mDialog.findViewById(R.id.view_system_status_bar_height).getLayoutParams().height = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
            }

            // Runs on any dismissal, including back. It clears the listener, and it drops mDialog
            // only if mDialog is still this dialog, so a late dismissal of an older dialog does
            // not drop a newer one.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener = null;
                    if (mDialog == dialog) {
                        mDialog = null;
                    }
                }
            });

            mViewPager = mDialog.findViewById(R.id.activity_voice_room_online_viewpager);
            online_avator = mDialog.findViewById(R.id.activity_voice_room_online_avator);
            online_roomname = mDialog.findViewById(R.id.activity_voice_room_online_roomname);

            number_radiobtn = mDialog.findViewById(R.id.activity_voice_room_online_number);
            order_radiobtn = mDialog.findViewById(R.id.activity_voice_room_online_order);
            admin_radiobtn = mDialog.findViewById(R.id.activity_voice_room_online_admin);

            number_radiobtn.setOnClickListener(this);
            order_radiobtn.setOnClickListener(this);
            admin_radiobtn.setOnClickListener(this);

        }
        // Every showing starts on the first tab.
        number_radiobtn.setChecked(true);
        mRoomId = mRoomStateInfo.getId();
        this.mTalklist = mTalklist;
        this.mSeat = mSeat;
        // The admin tab appears only when the room id equals the current user's id. The order tab
        // then takes the middle background instead of the right-end one, because it is no longer
        // the last visible tab.
        if (mRoomId == PreferenceManager.getInstance().getUserId()) {
            admin_radiobtn.setVisibility(View.VISIBLE);
            order_radiobtn.setBackgroundResource(R.drawable.online_middle_bg);
        } else {
            admin_radiobtn.setVisibility(View.GONE);
            order_radiobtn.setBackgroundResource(R.drawable.online_right_bg);
        }
        // Back button dismisses through closeDialog(), and the dismiss listener then clears the
        // listener as well.
        mDialog.findViewById(R.id.activity_voice_room_online_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });
        online_roomname.setText(mRoomStateInfo.getRoom_title());
        online_avator.setImageURI(OtherUtils.getFileUrl(mRoomStateInfo.getAvatar()));
        setBackground(mContext, mDialog.findViewById(R.id.iv_voice_room_bg), mRoomStateInfo.getRoom_background());

        // Page views are rebuilt on every call, so each showing reloads its lists from page 1.
        // The number and order views, plus the admin view in the same room id case, become pager pages.
        mViewList = new ArrayList<>();

        // The number view reads mRoomId from the shared instance in its constructor and starts its
        // first load there, which is why mRoomId is set above before this line.
        mNumberView = new VoiceRoomOnlineNumberView(mContext);
        mOrderView = new VoiceRoomOnlineOrderView(mContext);
        // Built even when its page is not added, so mAdminView is non-null after any showing.
        mAdminView = new VoiceRoomOnlineAdminView(mContext);
        mViewList.add(mNumberView.getRootView());
        mViewList.add(mOrderView.getRootView());
        if (mRoomId == PreferenceManager.getInstance().getUserId()) {
            mViewList.add(mAdminView.getRootView());
        }

        mViewPager.setAdapter(new ViewPagerAdapter());
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(0);
        // Shown only if it is not already showing and the activity is not finishing; otherwise the
        // built dialog stays in mDialog without being shown.
        if (mDialog != null && !mDialog.isShowing() && !((Activity) mContext).isFinishing()) {
            mDialog.show();
        }
    }


    /**
     * Serves the prebuilt views in mViewList directly. Each page key is the view itself, added on
     * instantiate and removed on destroy, so the views keep their loaded rows across paging.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // True because instantiateItem returns the view itself as the page key.
            return arg0 == arg1;
        }
    }

    //--------谢绝踢人后移除人更新其他两个界面
    public void kickUserRefresh(long mTouid) {
        // The loop bound limits updates to pages that were added. The number and order pages drop
        // the user from their lists by id.
        for (int i = 0; i < mViewList.size(); i++) {
            if (i == 0) {
                if (mNumberView != null && mNumberView.getmVoiceRoomOnlineAdapter() != null) {
                    mNumberView.getmVoiceRoomOnlineAdapter().removeUserById(mTouid);
                }
            } else if (i == 1) {
                if (mOrderView != null && mOrderView.getmVoiceRoomOnlineAdapter() != null) {
                    mOrderView.getmVoiceRoomOnlineAdapter().removeUserById(mTouid);
                }
            } else if (i == 2) {
                if (mAdminView != null && mAdminView.getmVoiceRoomOnlineAdapter() != null) {

                }
            }

        }
    }

    //----------移除房管-----------
    public void removeAdmin(long mTouid) {
        // Acts only while the dialog is showing, removing the user from the admin list by id.
        if (mDialog != null && mDialog.isShowing()) {
            if (admin_radiobtn != null) {
                if (mAdminView != null && mAdminView.getmVoiceRoomOnlineAdapter() != null) {
                    mAdminView.getmVoiceRoomOnlineAdapter().removeUserById(mTouid);
                }
            }
        }
    }

    //-----------设置房管------------
    public void addAdmin() {
        // Reloads the admin list only while the dialog is showing and the room id equals the
        // current user's id, which is the only case in which the admin page exists.
        if (mDialog != null && mDialog.isShowing()) {
            if (admin_radiobtn != null) {
                if (mAdminView != null) {
                    if (mRoomId == PreferenceManager.getInstance().getUserId()) {
                        mAdminView.initOnlineAdminData();
                    }
                }
            }
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Drops mDialog if it is showing; a dialog dismissed otherwise drops itself in its dismiss
     * listener.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Loads the room background by URL with the default drawable as placeholder; a null or empty
     * value shows the default drawable directly.
     */
    private void setBackground(Context context, final ImageView imageView, String room_background) {
        if (!TextUtils.isEmpty(room_background)) {
            OtherUtils.displayImage(context, OtherUtils.getFileUrl(room_background), imageView, R.drawable.zhibojian_end_bg);
        } else {
            imageView.setImageResource(R.drawable.zhibojian_end_bg);
        }
    }

    //---------控制状态栏颜色--------
    private void setStatusBarStyle(Window win, boolean transparentBg, boolean fontColorDark) {
        // Applies only on API 23 and above. It sets dark status bar icons with a full-screen
        // layout, or plain visibility when fontColorDark is false, then re-adds translucent status
        // if transparentBg is set.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (fontColorDark) {
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            if (transparentBg) {
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // Two vendor-specific hooks follow, both done by reflection. On devices that lack the
            // class, field or method, the exception is caught and nothing changes.
            Class<? extends Window> clazz = win.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The mask is always the dark-mode flag, and the value is either the flag or 0, so
                // the bit is set or cleared.
                extraFlagField.invoke(win, fontColorDark ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {
            }
            //兼容魅族
            try {
                WindowManager.LayoutParams lp = win.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Reads the dark-icon bit, ORs it into the attributes' extra flags or masks it out
                // of them, then reapplies the attributes to the window.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (fontColorDark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                win.setAttributes(lp);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tab buttons move the pager, and onPageSelected then checks the matching button, so
        // tapping and swiping stay in step.
        switch (view.getId()) {
            case R.id.activity_voice_room_online_number:
                mViewPager.setCurrentItem(TAB_NUMBER_PAGEE);
                break;
            case R.id.activity_voice_room_online_order:
                mViewPager.setCurrentItem(TAB_ORDER_PAGEE);
                break;
            case R.id.activity_voice_room_online_admin:
                mViewPager.setCurrentItem(TAB_ADMIN_PAGEE);
                break;
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Checks the matching radio button when the page changes by swiping.
        if (i == 0) {
            number_radiobtn.setChecked(true);
        } else if (i == 1) {
            order_radiobtn.setChecked(true);
        } else if (i == 2) {
            admin_radiobtn.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Called by the number page after it handles a tap in invite mode.
     */
    public interface IOnClickDistoryedViewListener {
        void onDistoryView();
    }

    public long getmRoomId() {
        return mRoomId;
    }

    public int getSeat() {
        return mSeat;
    }

    /**
     * Forwards a new list to the order page; does nothing before the first showing.
     */
    public void updateWantTalkUser(List<TalkUserList.TalkUser> mTalklist) {
        if (mOrderView != null) {
            mOrderView.updateWantTalkUser(mTalklist);
        }
    }
}
