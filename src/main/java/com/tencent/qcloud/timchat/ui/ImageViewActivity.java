package com.tencent.qcloud.timchat.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.FileUtil;

import java.io.File;

/**
 * Shows one chat image full screen. The "filename" extra names the image: the copy in the chat
 * cache when there is one, the file on the server otherwise. A tap closes the page.
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        hideStatusBar();
        SimpleDraweeView image = findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String fileName = getIntent().getStringExtra("filename");
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File file = new File(FileUtil.getCacheFilePath(fileName));
        if (file.exists()) {
            image.setImageURI(Uri.fromFile(file));
        } else {
            image.setImageURI(OtherUtils.getFileUrl(fileName));
        }
    }
}
