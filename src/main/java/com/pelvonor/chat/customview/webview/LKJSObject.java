/*
 * Bridges JavaScript in a WebView page to native app screens and actions: its @JavascriptInterface
 * methods can be called from page script, and createAction parses a JSON command and dispatches it
 * by its "action" key to activity launches, a service, dialogs or title-bar changes on the hosting
 * AppChromeActivity. Every path works through the single Context given at construction, and
 * several paths cast it to Activity or BaseActivity, so the object is meant to be built with an
 * activity. Some calls are routed through a Handler created with the object, and the share dialog
 * and its link, title, intro and image fields are state kept between calls.
 */
package com.pelvonor.chat.customview.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.QrCodeSaveService;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.modules.apprentice.InviteFriendActivity;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.BeansActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.modules.protect.ProtectOpenView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.userinfo.AuthListActivity;
import com.pelvonor.chat.modules.videoauth.AuthVideoListActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

public class LKJSObject implements View.OnClickListener {

    /**
     * Taken from the runtime class, so a subclass reports its own simple name rather than
     * LKJSObject.
     */
    protected String TAG = getClass().getSimpleName();

    @android.webkit.JavascriptInterface
    public void quickPlay() {

    }

    @android.webkit.JavascriptInterface
    public void uploadAvatar() {


    }

    /**
     * Used both as a plain Context and, in the upgrade, authenticate, share and dialog paths, cast
     * to Activity or BaseActivity; those casts throw ClassCastException if another kind of Context
     * is passed in.
     */
    protected Context mContxt;

    public LKJSObject(Context context){
        this.mContxt = context;
    }


    /**
     * 获取JS类名称
     */
    @android.webkit.JavascriptInterface
    public void getJSClass() {
        // Shows TAG, so the page can see which bridge class is attached.
        ToastUtils.getInstance().showToast(mContxt,TAG);
    }




    /**
     * 创建toast提示
     *
     * @param msg
     * @param duration
     *
     */
    @android.webkit.JavascriptInterface
    public void createTip(String msg,int duration) {
            // Any positive duration gives a long toast and zero or negative gives a short one; for
            // example 3000 maps to LENGTH_LONG and 0 to LENGTH_SHORT, so the number itself is
            // never used as a length.
            ToastUtils.getInstance().showToast(mContxt,msg,duration > 0?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
    }

    /**
     * 可点击的跳转集合
     *
     * @param msg
     */
    @android.webkit.JavascriptInterface
    public void createAction(String msg) {
        // Any failure in this block, such as malformed JSON, a missing "action" (action is then
        // null and equalsIgnoreCase throws) or a failed cast of the context, is caught and
        // printed, so the page gets no error back.
        try {
            JSONObject jsonObject = JSON.parseObject(msg);
            String action = jsonObject.getString("action");
            String title = jsonObject.getString("title");
            JSONObject paramsJsonObject = jsonObject.getJSONObject("params");
            // Keys are compared ignoring case, so the page may send an action in any case; an
            // action that matches no branch does nothing.
            if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_URL.getKey())) {
                // Branches that need parameters return early when "params" or the required key is
                // absent, so the command is silently dropped.
                if(paramsJsonObject == null || paramsJsonObject.get("link") == null) return;
                String link = paramsJsonObject.getString("link");
                MyWebView.getInstance().setTitle(title).setUrl(link).show(mContxt);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_PAY.getKey())) {
                Intent intent = new Intent(mContxt, RechargeActivity.class);
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_SOFT_UPGRADE.getKey())) {
                PopLoading.getInstance().setText(mContxt.getString(R.string.check_tips)).show(mContxt);
                // Shows the loading popup before the manual update check, which needs the context
                // to be an Activity.
                CheckUpdateVersionHelper.checkUpdateManual((Activity) mContxt);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_KF.getKey())) {
                if(paramsJsonObject == null || paramsJsonObject.get("id") == null) return;
                OtherUtils.openQQ(mContxt,paramsJsonObject.getString("id"));
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_HOMEPAGE.getKey())) {
                if(paramsJsonObject == null || paramsJsonObject.get("id") == null) return;
                Intent intent = new Intent(mContxt, HomepageActivity.class);
                // The id is read as an int and passed as "uid", with "close" set to true for the
                // homepage screen.
                intent.putExtra("uid", paramsJsonObject.getIntValue("id"));
                intent.putExtra("close", true);
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_LIVE.getKey())) {
                if(paramsJsonObject == null || paramsJsonObject.get("id") == null) return;
                // The room id is read as a long and then turned back into a string for the room
                // controller.
                RoomController.getInstance().startVoiceRoom(mContxt, String.valueOf(paramsJsonObject.getLong("id")));
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_EXCHARGE.getKey())) {
                Intent intent = new Intent(mContxt, BeansActivity.class);
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_EDIT_PROFILE.getKey())) {
                // 不做处理
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_IDENTIFY_AUTH.getKey())) {
                Intent intent = new Intent(mContxt, AuthNameActivity2.class);
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_PHOTO_CREATE.getKey())) {
                Intent intent = new Intent(mContxt, PhotoListActivity.class);
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_VIDEO_CREATE.getKey())) {
                Intent intent = new Intent(mContxt, VideoListActivity.class);
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_DYNAMIC_CREATE.getKey())) {
                // 不做处理
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_SHOUHU.getKey())) {
                Intent intent = new Intent();
                intent.setClass(mContxt, ProtectChooseFriendActivity.class);
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_SHOUHU_OPEN.getKey())) {
                // All four keys must be present; if any one is missing the command is dropped.
                if(paramsJsonObject == null || paramsJsonObject.get("to_uid") == null || paramsJsonObject.get("level") == null ||
                        paramsJsonObject.get("number") == null || paramsJsonObject.get("nickname") == null) return;
                ProtectOpenView.updateProtectForNet(mContxt, paramsJsonObject.getString("to_uid"), paramsJsonObject.getString("level"), paramsJsonObject.getString("number"), paramsJsonObject.getString("nickname"));
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_USER_SHARE.getKey())) {
                // setShareInfo does its own null and key checks, so no guard is needed here.
                setShareInfo(paramsJsonObject);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_AUTHENTICATE.getKey())) {
                // Only an explicit reload of true starts the auth list for a result with request
                // code 1 on a BaseActivity; false or a missing key starts it normally.
                if(paramsJsonObject != null && paramsJsonObject.containsKey("reload")){
                    if(paramsJsonObject.getBoolean("reload")){
                        Intent intent = new Intent(mContxt, AuthListActivity.class);
                        ((BaseActivity) mContxt).startActivityForResult(intent, 1);
                    }else{
                        Intent intent = new Intent(mContxt, AuthListActivity.class);
                        mContxt.startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent(mContxt, AuthListActivity.class);
                    mContxt.startActivity(intent);
                }
            } else if (action.equalsIgnoreCase(Clickable.ClickType.WEB_REFRESH.getKey())) {
                refresh();
            } else if (action.equalsIgnoreCase(Clickable.ClickType.WEB_CLOSE.getKey())) {
                finish();
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_USER_INVITE.getKey())) {
                inviteFriend();
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_VIP.getKey())) {
                vipInfo();
            } else if (action.equalsIgnoreCase(Clickable.ClickType.SAVE_QRCODE.getKey())) {
                if(paramsJsonObject == null || paramsJsonObject.get("content") == null) return;
                Intent intent=new Intent(mContxt, QrCodeSaveService.class);
                intent.putExtra("content", paramsJsonObject.getString("content"));
                mContxt.startService(intent);
            }else if(action.equalsIgnoreCase(Clickable.ClickType.SET_TITLE.getKey())){
                // The command's top-level "title" value is used as the bar title here, not
                // anything in "params".
                setWebTitle(title);
            }else if(action.equalsIgnoreCase(Clickable.ClickType.SET_RIGHT_TEXT.getKey())){
                // Sets the right-hand bar text from "title", then applies the function name and
                // color only if each is given in "params".
                setWebRightText(title);
                if(paramsJsonObject != null && paramsJsonObject.get("execute_func") != null) setWebRightFunc(paramsJsonObject.getString("execute_func"));
                if(paramsJsonObject != null && paramsJsonObject.get("color") != null) setWebRightColor(paramsJsonObject.getString("color"));
            } else if(action.equalsIgnoreCase(Clickable.ClickType.OPEN_TAOBAO_GOODS_DETAIL.getKey())){
                if(paramsJsonObject == null || paramsJsonObject.get("link") == null) return;
                // The "link" value is what openGoodsDetail receives as its shopId argument.
                openGoodsDetail(paramsJsonObject.getString("link"));
            }
            else if(action.equalsIgnoreCase(Clickable.ClickType.AUTH_VIDEO.getKey())){
                mContxt.startActivity(new Intent(mContxt, AuthVideoListActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前的H5页面打开外部链接
     *
     * @param url
     */
    @android.webkit.JavascriptInterface
    public void openOutUrl(String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The url is handed straight to Uri.parse and an ACTION_VIEW intent, so the system picks
        // which app opens it.
        intent.setData(Uri.parse(url));
        mContxt.startActivity(intent);
    }

    /**
     * Message code for prize notices, kept apart from code 0, which close uses.
     */
    private static final int MESSAGE_WHAT_CREATE_PRIZE_NOTICE = 100;

    /**
     * 中奖弹窗
     *
     * @param awardInfo
     */
    @android.webkit.JavascriptInterface
    public void createPrizeNotice(String awardInfo) {
        // Message.obtain takes a message from the shared pool instead of allocating one; the award
        // text rides in obj.
        Message msg = Message.obtain();
        msg.what = MESSAGE_WHAT_CREATE_PRIZE_NOTICE;
        msg.obj = awardInfo;
        handler.sendMessage(msg);
    }

    /**
     * 关闭当前界面
     */
    @android.webkit.JavascriptInterface
    public void close() {
        // Code 0 is the one MyHandler acts on, hiding MyWebView on the handler's thread.
        handler.sendEmptyMessage(0);
    }

    /**
     * 个人实名认证
     */
    @android.webkit.JavascriptInterface
    public void authenticate() {
        // Unlike the createAction path, this cast is not wrapped in a try, so a non-BaseActivity
        // context throws to the caller.
        Intent intent = new Intent(mContxt, AuthListActivity.class);
        ((BaseActivity) mContxt).startActivityForResult(intent, 1);
    }

    /**
     * vip信息管理
     */
    @android.webkit.JavascriptInterface
    public void vipInfo() {
        Intent intent = new Intent(mContxt, RechargeActivity.class);
        // pagerPosition 1 is passed to RechargeActivity as an extra.
        intent.putExtra("pagerPosition", 1);
        mContxt.startActivity(intent);
    }

    /**
     * 邀请朋友
     */
    @android.webkit.JavascriptInterface
    public void inviteFriend() {
        Intent intent = new Intent(mContxt, InviteFriendActivity.class);
        mContxt.startActivity(intent);
    }

    /**
     * 关闭web
     */
    @android.webkit.JavascriptInterface
    public void finish() {
        // Does nothing unless the context is a BaseActivity.
        if(mContxt instanceof BaseActivity){
            ((BaseActivity)mContxt).finish();
        }
    }

    /**
     * 刷新web
     */
    @android.webkit.JavascriptInterface
    public void refresh() {
        // Refresh and the title-bar setters below only take effect when the host is an
        // AppChromeActivity; any other context ignores them.
        if(mContxt instanceof AppChromeActivity){
            ((AppChromeActivity)mContxt).refresh();
        }
    }

    /**
     * 设置WebView标题
     * @param title
     */
    private void setWebTitle(String title) {
        if(mContxt instanceof AppChromeActivity){
            ((AppChromeActivity)mContxt).setBarTitle(title);
        }
    }

    private void setWebRightText(String title) {
        if(mContxt instanceof AppChromeActivity){
            ((AppChromeActivity)mContxt).setBarRightText(title);
        }
    }

    private void setWebRightFunc(String function) {
        if(mContxt instanceof AppChromeActivity){
            ((AppChromeActivity)mContxt).setExecuteFunc(function);
        }
    }

    private void setWebRightColor(String color) {
        if(mContxt instanceof AppChromeActivity){
            ((AppChromeActivity)mContxt).setBarRightTextColor(color);
        }
    }

    /**
     * 打开商品详情
     * @param shopId
     */
    private void openGoodsDetail(String shopId){
        // With the Taobao app installed the link goes to its detail screen; without it the same
        // link opens in AppChromeActivity.
        if(isInstallTaobao()){
            Intent intent = new Intent();
            intent.setAction("Android.intent.action.VIEW");
            // The shopId argument is parsed as a URI, so it must be a full link, not a bare id.
            Uri uri = Uri.parse(shopId);
            intent.setData(uri);
            // Targets one named activity in the Taobao package, so the launch depends on that
            // component existing.
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            mContxt.startActivity(intent);
        }else{
            // Empty title for the fallback web page.
            AppChromeActivity.showWebView(mContxt,"",shopId);
        }
    }

    /**
     * 判断淘宝是否安装
     * @return
     */
    private boolean isInstallTaobao(){
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // leaves packageInfo null and makes this method return false.
            packageInfo = mContxt.getPackageManager().getPackageInfo("com.taobao.taobao", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo != null){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Inner class, so each handler keeps a reference to its LKJSObject and through it to mContxt.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only code 0 leads to an action; MyWebView is hidden for the stored context.
            if (msg.what == 0) {
                MyWebView.getInstance().hide(mContxt);
            }
        }
    }

    /**
     * Created during construction with the no-argument Handler constructor, so it binds to the
     * looper of the thread that builds this object.
     */
    private MyHandler handler = new MyHandler();

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Built lazily by showSharePopWindow and reused by later shares until sendInviteLink clears
     * it.
     */
    private Dialog mShare_window;
    /**
     * These four fields are filled by setShareInfo just before the share dialog is shown and stay
     * set afterwards.
     */
    protected String link;
    protected String title;
    protected String intro;
    protected String image;

    /**
     * 分享
     */
    private void setShareInfo(JSONObject paramsObj) {

        try {
            // All four keys, link, title, intro and image, are required; if any is missing nothing
            // is stored and no dialog appears.
            if(paramsObj == null || paramsObj.get("link") == null || paramsObj.get("title") == null || paramsObj.get("intro") == null || paramsObj.get("image") == null) return;
            link = paramsObj.getString("link");
            title = paramsObj.getString("title");
            intro = paramsObj.getString("intro");
            image = paramsObj.getString("image");
            showSharePopWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void showSharePopWindow() {
        // Builds the dialog only once; later calls reuse the same instance and view.
        if (mShare_window == null) {
            View view = LayoutInflater.from(mContxt).inflate(R.layout.room_share_popwindow_layout, null);
            view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the root of the layout closes the dialog.
                    mShare_window.dismiss();
                }
            });

            mShare_window = new Dialog(mContxt, R.style.Dialog_Fullscreen);
            mShare_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mShare_window.setContentView(view);
            mShare_window.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // A drawable with a null bitmap draws nothing, giving the dialog window a transparent
            // background.
            mShare_window.getWindow().setBackgroundDrawable(new BitmapDrawable(mContxt.getResources(), (Bitmap) null));
            mShare_window.setCanceledOnTouchOutside(true);
        }

        // Skips show when the activity is finishing, since showing a dialog on a closing window
        // can throw.
        if (!((Activity) mContxt).isFinishing())
            mShare_window.show();
    }


    private void sendInviteLink(int type) {
        // Dismisses only while the activity is alive, then drops the reference either way so the
        // next showSharePopWindow builds a fresh dialog.
        if (!((Activity) mContxt).isFinishing())
            mShare_window.dismiss();
        mShare_window = null;
    }


    private void saveQrcode(String content) {

    }
}
