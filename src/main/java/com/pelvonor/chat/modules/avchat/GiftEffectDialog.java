/*
 * Plays a gift's animated effect in a full-screen, transparent dialog with optional sound, then
 * closes itself. show() asks GiftHelper to fetch the effect image and audio for the item given to
 * setData. showWebp then loads the local image through Fresco, starts its animation and music
 * together, and schedules dismissal after the item's effect length. setData must be called before
 * show(), because show reads giftItem at that moment, and the dismiss listener stops the music
 * whichever way the dialog closes.
 */
package com.pelvonor.chat.modules.avchat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.helper.GiftHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.utils.OtherUtils;

public class GiftEffectDialog extends AppCompatDialog {

    /**
     * Read only when show() runs; a null item, or one with no effect image, makes the dialog close
     * after three seconds instead.
     */
    private GiftList.GiftItem giftItem;
    private SimpleDraweeView sdv_webp;
    /**
     * Kept so showWebp can resolve the transparent color resource.
     */
    private Context context;
    private GiftEffectMusicManager musicManager;

    /**
     * Window setup and layout inflation happen here, so sdv_webp already exists before show() is
     * called.
     */
    public GiftEffectDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        musicManager = GiftEffectMusicManager.getInstance();

        setWindowAttributes();

        setContentView(R.layout.dialog_gift_effect);

        // findViewById can only find the view after setContentView has inflated the layout.
        sdv_webp = (SimpleDraweeView) findViewById(R.id.sdv_webp);

    }

    private void setWindowAttributes() {
        Window window = getWindow();

        // A fully transparent background (alpha 0) leaves only the animation and the dim visible.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Removing the decor padding lets the MATCH_PARENT size below reach every screen edge.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        window.setGravity(Gravity.CENTER);
        // Content behind the dialog is dimmed by 40%.
        window.setDimAmount(0.4f);

        // Stopping the music here covers every way the dialog closes: the timer, a load or
        // download failure, or a back press.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(musicManager!=null){
                    musicManager.stop();
                }
            }
        });
    }

    /**
     * Returns this so calls can be chained, for example new
     * GiftEffectDialog(ctx).setData(item).show().
     */
    public GiftEffectDialog setData(GiftList.GiftItem giftItem) {
        this.giftItem = giftItem;
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= 19) { // 隐藏导航栏
            if (getWindow() != null) {
                // Applied in onStart so the flags are set again each time the dialog becomes
                // visible. IMMERSIVE keeps the bars hidden while the user touches the screen,
                // until they swipe from an edge.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Media is downloaded only when the item names an effect picture; the audio URL is built
        // and passed in either case.
        if(giftItem!=null && !TextUtils.isEmpty(giftItem.getEffect_pic())){
            GiftHelper.getInstance().downLoadMedias(OtherUtils.getFileUrl(giftItem.getEffect_pic())
                    , OtherUtils.getFileDomainUrl(giftItem.getEffect_audio())
                    , new GiftHelper.OnDownLoadWebpListener() {
                        @Override
                        public void downloadSuccess(String webpPath, String audioPaht) {
                            // The item's effect length becomes the display time used by showWebp.
                            showWebp(webpPath,audioPaht,giftItem.getEffect_length());
                        }

                        @Override
                        public void fail() {
                            dismiss();
                        }
                    });
        }else{
            // 3 * 1000 = 3000 ms, so an item with no effect simply shows the empty dialog for
            // three seconds.
            sdv_webp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            },3*1000);
        }
    }

    private void showWebp(String uri, final String audiopath, final long time) {
        if (sdv_webp != null) {
            // Clearing the hierarchy stops an image left from an earlier play from flashing before
            // the new one loads.
            sdv_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            sdv_webp.getHierarchy().reset();
            sdv_webp.setVisibility(View.VISIBLE);

            Uri webpUri = Uri.parse("file://" + uri);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(webpUri).build();

            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    // Music and the dismissal timer start only when the decoded image is animated.
                    if (anim != null) {
                        anim.start();

                        if(musicManager!=null && audiopath != null){
                            musicManager.StartMusic(audiopath,0);
                        }

                        // postDelayed treats time as milliseconds; an effect length of 5000 closes
                        // the dialog five seconds after the animation starts.
                        sdv_webp.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(musicManager!=null){
                                    musicManager.stop();
                                }
                                dismiss();
                            }
                        },time);
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    dismiss();
                }
            };

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setImageRequest(request)
                    .setOldController(sdv_webp.getController())
                    .build();
            sdv_webp.setController(controller);
        }
    }

}
