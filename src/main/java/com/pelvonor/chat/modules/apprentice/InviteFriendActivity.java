/*
 * Shows the friend-invitation screen: it fetches invitation info from the server, then fills in
 * the invitation code, the "ways to invite" text and a ViewPager of poster fragments. mResponse is
 * null until the request succeeds, and setContent and the copy actions act only once it is set.
 * The share button takes the current poster's bitmap into mBitmap and a page-specific path into
 * mPosterSavePath, starts a SaveBitmap thread to write the PNG, and opens a bottom sheet whose
 * save button asks the media scanner to index that path. The WeChat prompt either opens
 * BindWechatDialog, whose save callback posts the ID to the server and stores it locally, or opens
 * MomentsActivity once an ID exists.
 */
package com.pelvonor.chat.modules.apprentice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.BindWechatDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.InvitationData;
import com.pelvonor.chat.model.InvitationInfoResponse;
import com.pelvonor.chat.model.Poster;
import com.pelvonor.chat.model.ShareMethod;
import com.pelvonor.chat.modules.apprentice.adapter.PosterFragmentAdapter;
import com.pelvonor.chat.modules.apprentice.fragment.PosterFragment;
import com.pelvonor.chat.modules.moment.MomentsActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides handling clicks and page changes, it receives the WeChat save callback and each poster's
 * reported height through the implemented listener interfaces.
 */
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, BindWechatDialog.OnSaveWechatClickListener, PosterFragment.HeightListener {

    /**
     * Parsed server reply, still null until loadData's request succeeds; setContent and the copy
     * cases in onClick do nothing while it is null.
     */
    private InvitationInfoResponse mResponse;

    private TextView mTvInvitationCode;

    private ViewPager mViewPager;
    private PosterFragmentAdapter mAdapter;
    private ProgressBar mProgressBar;

    private ImageView mIvIcon;
    private TextView mTvDesc;
    private TextView mTvDescClick;
    private LinearLayout mLayoutNoWechat;

    private TextView mTvWayTitle;
    /**
     * Three title rows and three description rows, filled by index from the response's method
     * heads in setContent.
     */
    private List<TextView> mTvWayTitles;
    private List<TextView> mTvWayDescs;
    private TextView mTvWayInfo;

    private View mViewBottom;
    private View mViewContent;

    private BindWechatDialog mBindWechatDialog;

    private BottomSheetDialog mShareDialog;
    /**
     * Bitmap of the poster that was current when the share dialog opened; SaveBitmap reads it on a
     * background thread, and onDestroy drops the reference.
     */
    private Bitmap mBitmap;

    private String appName;
    /**
     * Set by showShareDialog to a name based on the page index, so each poster page reuses its own
     * file.
     */
    private String mPosterSavePath;

    /**
     * Request code that onActivityResult matches to hide the WeChat prompt.
     */
    private static final int RC_ADD_WECHAT = 100;

    /**
     * Page whose fragment was last marked selected, so onPageSelected can unmark it when another
     * page is chosen.
     */
    private int mLastSelectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_invite_friend);

        // The status bar is hidden, so this placeholder view is sized to the status bar height to
        // keep the content below it.
        findViewById(R.id.view_statusbar_holder).getLayoutParams().height = OtherUtils.getStatusBarHeight(this);

        findViewById(R.id.iv_back_titlebar).setOnClickListener(this);

        mViewPager = findViewById(R.id.viewpager);
        // Pages within five of the current one stay attached, so neighbouring posters stay created
        // while the user swipes.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setPageMargin(OtherUtils.dpToPx(20));
        mViewPager.addOnPageChangeListener(this);

        mLayoutNoWechat = findViewById(R.id.ll_no_wechat_layout);
        mIvIcon = findViewById(R.id.iv_icon);

        mTvDesc = findViewById(R.id.tv_desc);
        mTvDescClick = findViewById(R.id.tv_add_wechat);
        mTvDescClick.setOnClickListener(this);

        findViewById(R.id.ll_copy_sharelink).setOnClickListener(this);
        findViewById(R.id.ll_share_poster).setOnClickListener(this);

        mTvInvitationCode = findViewById(R.id.tv_invitation_code);

        mTvWayTitle = findViewById(R.id.tv_title);
        mTvWayTitles = new ArrayList<>();
        mTvWayDescs = new ArrayList<>();

        mTvWayTitles.add((TextView) findViewById(R.id.tv_way_title_1));
        mTvWayTitles.add((TextView) findViewById(R.id.tv_way_title_2));
        mTvWayTitles.add((TextView) findViewById(R.id.tv_way_title_3));

        mTvWayDescs.add((TextView) findViewById(R.id.tv_way_desc_1));
        mTvWayDescs.add((TextView) findViewById(R.id.tv_way_desc_2));
        mTvWayDescs.add((TextView) findViewById(R.id.tv_way_desc_3));

        mTvWayInfo = findViewById(R.id.tv_way_info);

        findViewById(R.id.tv_copy).setOnClickListener(this);

        mViewBottom = findViewById(R.id.ll_bottom);
        mViewContent = findViewById(R.id.nsv_content);

        mProgressBar = findViewById(R.id.progress_bar);

        // The request is asynchronous, so setContent below returns at once on a fresh create
        // because mResponse is still null; the response listener calls it again.
        loadData();

        setContent();
    }

    private void loadData() {
        String apiUrl = ApiUtils.getApiUserInviteInfo("");
        JsonObjectRequest req = new JsonObjectRequest(apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress bar is hidden on the success path and on the error path
                        // alike.
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            // The body is parsed and shown only when showErrorCode returns false
                            // for this reply.
                            if (!MySingleton.showErrorCode(InviteFriendActivity.this, response)) {
                                mResponse = JSON.parseObject(response.toString(), InvitationInfoResponse.class);
                                setContent();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.getInstance().showToast("数据解析，请重新尝试");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                MySingleton.showVolleyError(InviteFriendActivity.this, error);
            }
        });

        // Volley retry policy: 5000 ms initial timeout, up to 3 retries, default backoff
        // multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(req);
    }

    /**
     * 设置内容信息
     */
    private void setContent() {
        if (mResponse == null) {
            return;
        }

        String userWechet = PreferenceManager.getInstance().getUserWechet();

        // With no stored WeChat ID the row prompts the user to fill one in, otherwise it links to
        // moments material; bindWechat makes the same empty test to pick its action.
        mLayoutNoWechat.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(userWechet)) {
            mIvIcon.setImageResource(R.drawable.icon_wechat_small);
            mTvDesc.setText("填写微信号，让徒弟联系我");
            mTvDescClick.setText("立即填写");
        } else {
            mIvIcon.setImageResource(R.drawable.ic_c_circlefriends);
            mTvDesc.setText("更多朋友圈推广素材");
            mTvDescClick.setText("马上查看");
        }

        mViewContent.setVisibility(View.VISIBLE);
        InvitationData data = mResponse.getData();
        mTvInvitationCode.setText(data.getInviter_code());

        ShareMethod methods = data.getMethods();
        mTvWayTitle.setText(methods.getTitle());
        mTvWayInfo.setText(methods.getBody());

        List<ShareMethod.Head> heads = methods.getHead();

        // Only as many heads as there are rows are shown: with five heads, the last two are
        // ignored; with two heads, the third row keeps its layout text.
        for (int i = 0; i < heads.size(); i++) {
            ShareMethod.Head head = heads.get(i);
            if (i < mTvWayTitles.size()) {
                mTvWayTitles.get(i).setText(head.getTitle());
                mTvWayDescs.get(i).setText(head.getDesc());
            }
        }


        // A new adapter and a new set of fragments are built each time setContent runs.
        mAdapter = new PosterFragmentAdapter(getSupportFragmentManager(), getFragment(data.getPosters()));
        mViewPager.setAdapter(mAdapter);


        // Opens on the second poster, matching getFragment, which marks index 1 as initially
        // selected; ViewPager clamps the index when there are fewer pages.
        mViewPager.setCurrentItem(1, false);

        mViewContent.setVisibility(View.VISIBLE);
        mViewBottom.setVisibility(View.VISIBLE);
    }

    private List<Fragment> getFragment(List<Poster> posters) {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < posters.size(); i++) {
            Poster poster = posters.get(i);

            // Every poster gets the same share link from the response.
            String shareLink = mResponse.getData().getShare_link();

            // Only the fragment at index 1 starts selected, to agree with setCurrentItem(1) in
            // setContent.
            fragments.add(PosterFragment.newInstance(poster, shareLink, i == 1)
                    .setHeightListener(this));
        }

        return fragments;
    }

    @Override
    public void onClick(View v) {
        // The cases cover views on the main layout and buttons inside the share dialog, which
        // showShareDialog wires to this same listener.
        switch (v.getId()) {
            case R.id.iv_back_titlebar:
                finish();
                break;

            case R.id.ll_copy_sharelink:
                if (null != mResponse) {
                    OtherUtils.copyToClipboard(this, mResponse.getData().getShare_text());
                    ToastUtils.getInstance().showToast("分享链接已复制");
                }
                break;

            case R.id.ll_share_poster:
                showShareDialog();
                break;

            case R.id.tv_cancel:
                // This button exists only inside the dialog that showShareDialog has just assigned
                // to mShareDialog.
                mShareDialog.dismiss();
                break;

            case R.id.share_save:
                // The path was set when the dialog opened; the file itself is written by the
                // SaveBitmap thread started there.
                ToastUtils.getInstance().showToast("图片保存在" + mPosterSavePath);
                galleryAddPic(mPosterSavePath);
                mShareDialog.dismiss();
                break;

            case R.id.tv_copy:
                if (null != mResponse) {
                    OtherUtils.copyToClipboard(this, mResponse.getData().getInviter_code());
                    ToastUtils.getInstance().showToast(getString(R.string.copy_success));

                }
                break;

            case R.id.tv_add_wechat:
                bindWechat();
                break;
        }
    }

    /**
     * With no stored WeChat ID, the dialog is created once, reused on later taps, and reports back
     * through onSaveWechatClick; otherwise the user is sent to MomentsActivity.
     */
    private void bindWechat() {
        String userWechet = PreferenceManager.getInstance().getUserWechet();

        if (TextUtils.isEmpty(userWechet)) {
            if (mBindWechatDialog == null) {
                mBindWechatDialog = new BindWechatDialog(this, R.style.AddBroadcastDialogStyle);
                mBindWechatDialog.setOnSaveWechatClickListener(this);
            }
            mBindWechatDialog.show();
        } else {
            Intent intent = new Intent(this, MomentsActivity.class);
            startActivity(intent);
        }

    }

    private void showShareDialog() {
        if (TextUtils.isEmpty(appName)) {
            // The app name is read from resources only once and then cached in the field.
            appName = getResources().getString(com.lihang.R.string.app_name);
        }
        // Captures the bitmap of the fragment on the current page before the background write
        // starts.
        mBitmap = ((PosterFragment) mAdapter.getItem(mViewPager.getCurrentItem())).getBitmap();

        // For example, on page 2 the name ends in "huadeng_share_2.png" inside the directory that
        // AppHelper returns.
        mPosterSavePath = AppHelper.getSaveImagePathDir() + "huadeng_share_" + mViewPager.getCurrentItem() + ".png";

        // The PNG is written off the main thread, so the dialog opens without waiting for the
        // write to finish.
        Thread thread = new Thread(new SaveBitmap(mPosterSavePath));
        thread.start();

        // A new bottom sheet is built on every tap and replaces the previous mShareDialog
        // reference.
        mShareDialog = new BottomSheetDialog(this);
        View shareDialogView = LayoutInflater.from(this).inflate(R.layout.share_layout, null);
        mShareDialog.setContentView(shareDialogView);
        shareDialogView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        shareDialogView.findViewById(R.id.share_to_wechat).setOnClickListener(this);
        shareDialogView.findViewById(R.id.share_to_moments).setOnClickListener(this);
        shareDialogView.findViewById(R.id.share_to_qq).setOnClickListener(this);
        shareDialogView.findViewById(R.id.share_to_qzone).setOnClickListener(this);
        shareDialogView.findViewById(R.id.share_save).setOnClickListener(this);
        // Makes the sheet's container transparent so that only the inflated share layout's own
        // background is seen.
        mShareDialog.getWindow().findViewById(com.fy.tablayout.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mShareDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 判断是哪个Activity的返回码
        if (resultCode == Activity.RESULT_OK && requestCode == RC_ADD_WECHAT) {
            // Only an OK result for RC_ADD_WECHAT hides the prompt; other results fall through to
            // the superclass.
            mLayoutNoWechat.setVisibility(View.GONE);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Page changes can arrive before setContent has built the adapter.
        if (mAdapter == null) {
            return;
        }
        ((PosterFragment) mAdapter.getItem(position)).changeSelected(true);
        ((PosterFragment) mAdapter.getItem(mLastSelectedPosition)).changeSelected(false);

        // Saved so that the next page change can unmark this fragment.
        mLastSelectedPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSaveWechatClick(String wechat) {
        // Without a network the save is refused at once and no request is sent.
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(this, "保存失败，当前网络不可用");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("key", "wechat");
            params.put("value", wechat);
            // The loading popup is hidden in both the success and the error listener.
            PopLoading.getInstance().show(this);
            String apiUrl = ApiUtils.getApiUserSet();
            NormalPostRequest req = new NormalPostRequest(apiUrl, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    PopLoading.getInstance().hide(InviteFriendActivity.this);
                    if (!MySingleton.showErrorCode(InviteFriendActivity.this, response)) {
                        ToastUtils.getInstance().showToast(InviteFriendActivity.this, "微信保存成功");
                        // On success the prompt is hidden and the ID is stored, so later
                        // setContent and bindWechat calls see a non-empty value.
                        mLayoutNoWechat.setVisibility(View.GONE);
                        PreferenceManager.getInstance().setUserWechat(wechat);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PopLoading.getInstance().hide(InviteFriendActivity.this);
                    MySingleton.showVolleyError(InviteFriendActivity.this, error);
                }
            }, params);
            req.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(req);
        }
    }

    /**
     * Writes the outer mBitmap to a file on whatever thread runs it; the bitmap is read when run
     * starts, not when the object is built.
     */
    class SaveBitmap implements Runnable {
        private String path;

        public SaveBitmap(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            saveBitmapToFile(mBitmap);
        }

        /**
         * Each failing step is only logged; if the stream cannot be opened, nothing is written and
         * the method returns.
         */
        private void saveBitmapToFile(Bitmap bitmap) {
            File file = new File(path);
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The file could not be opened for writing
            if (outputStream == null) {
                return;
            }
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On KitKat and later, the file is scanned through MediaScannerConnection and a scan-file
     * broadcast is sent with the URI it returns; on older versions a media-mounted broadcast is
     * sent for the file's parent directory.
     */
    private void refreshGallery(String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                    });
        } else {
            String relationPath = file.getParent();
            File file2 = new File(relationPath);
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file2.getAbsoluteFile()));
            sendBroadcast(intent);
        }
    }

    /**
     * Asks the media scanner, by broadcast, to index the file at this path through its file URI.
     */
    private void galleryAddPic(String mCurrentPhotoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onHeightChange(int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        // The pager height only grows, to the tallest height reported so far: after reports of 800
        // and then 760, it stays at 800.
        if (height > layoutParams.height) {
            layoutParams.height = height;
            mViewPager.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the reference to the poster bitmap.
        mBitmap = null;
    }

    /**
     * Builds the path "<external storage>/huadeng/img/" with a trailing separator and creates the
     * directories when they are missing.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer sb = new StringBuffer();
        sb.append(path);
        sb.append(File.separator);
        sb.append("huadeng");
        sb.append(File.separator);
        sb.append("img");
        sb.append(File.separator);
        File fileDir = new File(sb.toString());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return sb.toString();
    }
}
