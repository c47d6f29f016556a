package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotoListTest {

    @Test
    public void aPickedPhotoIsUploadedAndListedAgain() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13716000031");
        File photo = new File(main.getCacheDir(), "private1.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent(main, PhotoListActivity.class).putExtra("uid", PreferenceManager.getInstance().getUserId());
        PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();
        RecyclerView list = photos.findViewById(R.id.recyclerView);

        click(photos, R.id.addButton);
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(photos).getNextStartedActivity());
        Shadows.shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the upload", () -> "上传成功".equals(AppHost.lastToast()));
        waitFor("the photo listed", () -> {
            frame(photos);
            return list.getAdapter().getItemCount() == 1;
        });

        PhotoListActivity again = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();
        RecyclerView listAgain = again.findViewById(R.id.recyclerView);
        waitFor("the photo listed again", () -> listAgain.getAdapter().getItemCount() == 1);
        assertEquals(1, listAgain.getAdapter().getItemCount());
    }
}
