/*
 * Plays a gift's frame animation and its sounds in one ImageView, repeating it a set number of
 * times and then clearing the view. start checks the room's effect switch and asks ResourceHelper
 * whether the gift's files are ready. That answer comes back as a message, so startEffect runs on
 * the handler's looper thread. startEffect either parses the gift's resource folder and decodes
 * frames on a worker thread (doStartAnimation), or replays the cached AnimationDrawable when the
 * same gift is already loaded. Delayed messages on the same handler drive each repeat, while
 * canShow, gid, prepare_gid and effectSerial carry the state shared by these steps; reset and
 * setEffectOff drop pending messages and bump effectSerial so late results are ignored.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftEffectAnalyzer;
import com.pelvonor.chat.modules.room.manager.RoomController;

import java.io.File;

public class GiftEffectHelper {
    /**
     * Message codes for MyHandler: ANIMATION_AGAIN counts one repeat, ANIMATION_START shows the
     * prepared drawable, START_EFFECT carries a ready gift id in arg1, and DOWNLOAD_EFFECT_ERROR
     * ends a failed preparation.
     */
    public static final int MESSAGE_WHAT_ANIMATION_AGAIN = 1000;
    public static final int MESSAGE_WHAT_ANIMATION_START = 1002;
    public static final int MESSAGE_WHAT_START_EFFECT = 1003;
    public static final int MESSAGE_WHAT_DOWNLOAD_EFFECT_ERROR = 1004;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * helper; every state change below except frame decoding happens on that thread.
     */
    private Handler handler = new MyHandler();
    private ImageView imageView;
    /**
     * Drawable for the gift in gid; it is kept after playback so the same gift can be replayed
     * without decoding its frames again.
     */
    private AnimationDrawable animation;
    private GiftEffectAnalyzer.GiftAni giftAni;
    /**
     * Lowered by start and raised again when the effect finishes, its preparation fails or it is
     * stopped; callers read it through isCanShow.
     */
    private boolean canShow = true;
    /**
     * Gift whose frames the animation field holds; 0 when parsing found nothing to play.
     */
    private int gid;
    /**
     * Gift whose resource check is in flight; a second start with the same id while it is set is
     * dropped, and it returns to 0 once the check resolves.
     */
    private int prepare_gid;
    // Bumped when the effect is stopped, so frames decoded for the stopped effect never start.
    private int effectSerial;
    private GiftEffectAnalyzer giftEffectAnalyzer;
    private GiftEffectMusicManager musicManager;

    class MyHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_WHAT_ANIMATION_AGAIN:
                        try {
                            // Each message marks one repeat of the first actor. Example on the
                            // replay path with repeat 3: times starts at 1, becomes 2 after one
                            // duration and 3 after two, and the third message finds 3 == 3 and
                            // clears the view, so the effect lasts three durations.
                            if (giftAni.actors.get(0).times == giftAni.actors.get(0).repeat) {
                                canShow = true;
                                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                                if (animationDrawable != null) {
                                    animationDrawable.stop();
                                }
                                imageView.setImageDrawable(null);
                                // Stops the sounds started by ANIMATION_START together with the
                                // picture.
                                musicManager.stop();
                            } else {
                                giftAni.actors.get(0).times++;
                                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_ANIMATION_AGAIN, giftAni.actors.get(0).duration);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MESSAGE_WHAT_ANIMATION_START:
                        // animation stays null if no gift was parsed, and imageView is null after
                        // reset, so either case shows nothing.
                        if (animation != null && imageView != null) {
                            imageView.setImageDrawable(animation);
                            animation.start();

                            // Every sound of the first actor starts at once, each given repeat - 1
                            // as its second argument.
                            for (int i = 0; i < giftAni.actors.get(0).sound.size(); i++){
                                musicManager.startLocalMusic(giftAni.actors.get(0).sound.get(i), giftAni.actors.get(0).repeat-1);
                            }

                        }
                        break;
                    case MESSAGE_WHAT_START_EFFECT:
                        int id = msg.arg1;
                        startEffect(id);
                        break;
                    case MESSAGE_WHAT_DOWNLOAD_EFFECT_ERROR:
                        canShow = true;
                        // Clearing prepare_gid lets the same gift be requested again after a
                        // failed resource check.
                        prepare_gid = 0;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isCanShow() {
        return canShow;
    }

    public GiftEffectHelper(ImageView imageView) {
        this.giftEffectAnalyzer = new GiftEffectAnalyzer();
        this.musicManager = GiftEffectMusicManager.getInstance();
        this.imageView = imageView;
    }

    public void start(final int gid) {
        // When the room helper is reachable and effects are off, nothing changes; if it cannot be
        // reached the effect goes ahead.
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null) {
            if (!RoomController.getInstance().getBaseRoomHelper().isEffectOn()) {
                return;
            }
        }
        // canShow is lowered even when the request turns out to be a duplicate and returns just
        // below.
        canShow = false;
        if (prepare_gid == gid) {
            return;
        }
        prepare_gid = gid;

        // The id's decimal string names the resource; both callbacks only post a message, so the
        // effect itself starts on the handler's thread.
        ResourceHelper.getInstance().checkOneResourceFile(gid + "", new ResourceHelper.IDownloadRes() {
            @Override
            public void DownloadFinish() {
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_START_EFFECT;
                message.arg1 = gid;
                handler.sendMessage(message);
            }

            @Override
            public void DownloadError() {
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_DOWNLOAD_EFFECT_ERROR;
                message.arg1 = gid;
                handler.sendMessage(message);
            }
        });

    }

    private void startEffect(final int gid) {
        // The check has resolved, so a new start for this id is accepted again.
        prepare_gid = 0;
        // Drops the pending repeat count of the effect being replaced, so its ending cannot clear
        // the new one.
        handler.removeMessages(MESSAGE_WHAT_ANIMATION_AGAIN);
        if (imageView != null) {
            if (imageView.getDrawable() != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
            }
        }

        // When switching gifts, the old drawable's bitmaps are recycled on a worker thread;
        // replaying the same gift keeps them for reuse.
        if (this.gid != gid) {
            if (animation != null) {
                final AnimationDrawable animation = this.animation;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                                Bitmap bitmap = ((BitmapDrawable) animation.getFrame(i)).getBitmap();
                                bitmap.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        if (this.gid != gid) {
            this.gid = gid;
            giftAni = null;
            // Frames come from a folder named by the gift id under the external resource
            // directory.
            String dirPath = AppHelper.getExternalResourceDir() + File.separator + gid;
            giftAni = giftEffectAnalyzer.analyzeResourceFile(dirPath);
            doStartAnimation(giftAni);
        } else {
            // Replay path: reuses the decoded drawable and restarts the repeat count at 1; the
            // first repeat check fires one duration after the start.
            giftAni.actors.get(0).times = 1;
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT_ANIMATION_START;
            handler.sendMessage(message);
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_ANIMATION_AGAIN, giftAni.actors.get(0).duration);
        }
    }

    public void reset() {
        canShow = true;
        // Raising effectSerial makes any frame decoding still running skip its start.
        effectSerial++;
        handler.removeCallbacksAndMessages(null);
        if (imageView != null) {
            if (imageView.getDrawable() != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                imageView.setImageDrawable(null);
                musicManager.stop();
                animationDrawable.stop();
            }
        }
        imageView = null;
        giftEffectAnalyzer = null;
    }

    /**
     * Works like reset but keeps the view and analyzer, and also clears prepare_gid so a later
     * start for any gift goes through.
     */
    public void setEffectOff(){
        canShow = true;
        prepare_gid = 0;
        effectSerial++;
        handler.removeCallbacksAndMessages(null);
        if (imageView != null) {
            if (imageView.getDrawable() != null) {
                try {
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    imageView.setImageDrawable(null);
                    musicManager.stop();
                    animationDrawable.stop();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file is missing or BitmapFactory cannot decode it.
     */
    private Bitmap getImgFromLocal(String localPath) {
        Bitmap bitmap = null;
        File file = new File(localPath);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(localPath);
        }
        return bitmap;
    }

    /**
     * When there is no actor or no frame, only marks the helper ready and forgets the gift. Only
     * the first actor is played.
     */
    private void doStartAnimation(final GiftEffectAnalyzer.GiftAni mData) {
        if (mData == null || mData.actors == null || mData.actors.size() == 0) {
            canShow = true;
            // gid is cleared so a later start for this id parses again instead of taking the
            // replay path with no usable actor.
            gid = 0;
            return;
        }
        final GiftEffectAnalyzer.Actor actor = mData.actors.get(0);
        if (actor.frameBmps == null || actor.frameBmps.size() == 0) {
            canShow = true;
            gid = 0;
            return;
        }
        final AnimationDrawable anim = new AnimationDrawable();
        // The field points at the new drawable before any frame is added, which lets the posted
        // check below tell whether a later gift replaced it.
        animation = anim;
        // Serial is captured now; reset and setEffectOff bump it while decoding runs.
        final int serial = effectSerial;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the handler thread; each frame shows for actor.frameRate
                // milliseconds, and a missing file still adds a frame holding a null bitmap.
                for (int i = 0; i < actor.frameBmps.size(); i++) {
                    GiftEffectAnalyzer.Frame frame = actor.frameBmps.get(i);
                    String framePath = frame.img_path;
                    Bitmap bitmap = getImgFromLocal(framePath);
                    anim.addFrame(new BitmapDrawable(bitmap), actor.frameRate);
                }

                // The drawable loops only when more than one repeat is asked for; the
                // ANIMATION_AGAIN messages, not the drawable, decide when it stops.
                if (actor.repeat > 1) {
                    anim.setOneShot(false);
                } else {
                    anim.setOneShot(true);
                }
                // Counts this first play as one repeat.
                actor.times++;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The start is skipped if the effect was stopped, or another gift's
                        // drawable took over, while frames were decoding.
                        if (serial != effectSerial || animation != anim) {
                            return;
                        }
                        // The repeat check is scheduled before the start message, both from the
                        // handler thread.
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_ANIMATION_AGAIN, actor.duration);
                        Message message = Message.obtain();
                        message.what = MESSAGE_WHAT_ANIMATION_START;
                        handler.sendMessage(message);
                    }
                });
            }
        }).start();
    }

}
