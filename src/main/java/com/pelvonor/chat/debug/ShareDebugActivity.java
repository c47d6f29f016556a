/*
 * Debug screen with two buttons. One passes a fixed sample ShareInfo (title, description, link and
 * background image) to ShareManager's webpage share. The other opens GalaShareDialog.
 */
package com.pelvonor.chat.debug;

import android.os.Bundle;
import android.view.View;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.share.GalaShareDialog;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.thridparty.share.ShareInfo;
import com.pelvonor.chat.thridparty.share.ShareManager;

public class ShareDebugActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once in onCreate and reused for every share tap.
     */
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_debug);

        TitleBarLayout titleBarLayout = findViewById(R.id.title_bar);
        titleBarLayout.setBarTitle("Share Debug");
        // Title bar clicks reach the same onClick; ids matching neither case do nothing.
        titleBarLayout.setOnBarClickListener(this);

        findViewById(R.id.btn_share_to_facebook).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        shareInfo = new ShareInfo();
        shareInfo.setTitle("萌萌直播中...");
        shareInfo.setDesc("当前1557人观看，精彩不容错过，快来围观...");
        shareInfo.setUrl("https://www.baidu.com/");
        shareInfo.setBackground("http://assets.demo-cdn.example/date/2020-12-20/user/1000000/sample_image.png-100x100");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share_to_facebook:
                ShareManager.shareToFacebookWebpage(this, shareInfo);
                break;
            case R.id.btn_share:
                showShare();
                break;
        }
    }

    private void showShare() {
        // The dialog is added through the support fragment manager under the tag "share".
        GalaShareDialog dialog = GalaShareDialog.newInstance(true);
        dialog.show(getSupportFragmentManager(), "share");
    }

}
