/*
 * onCreate reads the extra, fills the views, rings on the music stream and schedules ringOut.
 * Refusing, answering and the timeout each end in finish, and onDestroy cancels the timer and
 * stops the sound, so every way out silences the ring.
 */
package com.pelvonor.chat.modules.avchat.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.FakeAVChatInfo;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * The video-chat invitation the server advertises ("fake_avchat_data"): it rings like an incoming
 * call with the user's picture, name, message and price. Answering calls that user for real;
 * refusing, or letting it ring out, closes it.
 */
public class FakeChatActivity extends BaseActivity {
    /**
     * 30 * 1000 = 30,000 ms, the time the screen rings before ringOut closes it.
     */
    private static final long RING_TIME = 30 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ringOut = this::finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If super.onCreate already finished the activity, nothing is set up and no ring starts.
        if (isFinishing()) {
            return;
        }
        FakeAVChatInfo info = (FakeAVChatInfo) getIntent().getSerializableExtra("fake_avchat_data");
        // Without the extra there is nothing to show, so the screen closes before any layout or
        // sound.
        if (info == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_fake_chat);
        SimpleDraweeView avatar = findViewById(R.id.iv_fake_avatar);
        avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        avatar.setImageURI(OtherUtils.getFileUrl(info.getAvatar()));
        ((TextView) findViewById(R.id.tv_fake_nickname)).setText(info.getNickname());
        ((TextView) findViewById(R.id.tv_fake_content)).setText(info.getContent());
        ((TextView) findViewById(R.id.tv_fake_price)).setText(getString(R.string.fake_chat_price, info.getVideo_chat_price()));

        findViewById(R.id.btn_fake_refuse).setOnClickListener(v -> finish());
        findViewById(R.id.btn_fake_answer).setOnClickListener(v -> {
            // The ring stops before the call starts, not only later in onDestroy.
            AVChatSoundPlayer.instance().stop();
            AVChatController.getInstance().startVideoChat(this, String.valueOf(info.getUid()), CreateInType.AVCHAT.getValue(), null);
            finish();
        });

        // The stream type stays on the shared player, so later plays that don't set it also use
        // STREAM_MUSIC.
        AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);
        handler.postDelayed(ringOut, RING_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing ringOut keeps the posted finish from running after the activity is gone.
        handler.removeCallbacks(ringOut);
        AVChatSoundPlayer.instance().stop();
    }
}
