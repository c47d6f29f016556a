/*
 * Plays a gift's animated effect with optional sound inside a DialogFragment, and dismisses itself
 * when done or when the host activity goes away. The caller sets the item with setGiftItem before
 * the view is created. onCreateView inflates the layout, then onViewCreated starts showAnimation,
 * which downloads the effect through GiftHelper and hands the local files to showWebp. showWebp
 * plays the image through Fresco, starts the music and schedules dismissal after the item's effect
 * length. setActivityDestory raises a flag that showWebp and the image callback both check, so
 * nothing starts after the activity is gone.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Dialog;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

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

public class GiftEffectDialogFragment extends DialogFragment {

    private SimpleDraweeView mSdvWebp;
    private GiftEffectMusicManager mMusicManager;
    private GiftList.GiftItem mGiftItem;
    private boolean mIsActivityDestory = false;//主Activity是否销毁

    /**
     * Sets the flag and closes at once. dismissAllowingStateLoss still works after the activity
     * has saved its state, where a plain dismiss would throw.
     */
    public void setActivityDestory(boolean isActivityDestory){
        mIsActivityDestory = isActivityDestory;
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is fetched only in onCreate, so it is null before that; the null checks
        // below cover this.
        mMusicManager = GiftEffectMusicManager.getInstance();
    }

    /**
     * Resetting the flag lets a fragment stopped by setActivityDestory play again with a new item.
     * It must be called before the view is created, because onViewCreated reads mGiftItem.
     */
    public void setGiftItem(GiftList.GiftItem mGiftItem) {
        this.mGiftItem = mGiftItem;
        mIsActivityDestory = false;
    }

    private void showAnimation(){
        if(mGiftItem!=null && !TextUtils.isEmpty(mGiftItem.getEffect_pic())){
            GiftHelper.getInstance().downLoadMedias(OtherUtils.getFileUrl(mGiftItem.getEffect_pic())
                    , OtherUtils.getFileDomainUrl(mGiftItem.getEffect_audio())
                    , new GiftHelper.OnDownLoadWebpListener() {
                        @Override
                        public void downloadSuccess(String webpPath, String audioPaht) {
                            // Any exception thrown by showWebp is caught here, so it does not
                            // leave the download callback.
                            try{
                                showWebp(webpPath,audioPaht,mGiftItem.getEffect_length());
                            }catch (Exception e){

                            }
                        }

                        @Override
                        public void fail() {
                            dismissAllowingStateLoss();
                        }
                    });
        }else{
            // mSdvWebp is assigned in initView before onViewCreated calls this method, so it is
            // set here. The delay of 3 * 1000 = 3000 ms closes an item with no effect after three
            // seconds.
            mSdvWebp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            },3*1000);
        }
    }

    private void showWebp(String uri, final String audiopath, final long time) throws Exception {
        // The activity may have been destroyed while the download ran, so nothing is loaded in
        // that case.
        if (mIsActivityDestory) {
            return;
        }
        if (mSdvWebp != null) {
            // In androidx, getResources() throws when the fragment is no longer attached; the
            // catch in the download callback absorbs that.
            mSdvWebp.getHierarchy().setBackgroundImage(getResources().getDrawable(R.color.transparent));
            mSdvWebp.getHierarchy().reset();
            mSdvWebp.setVisibility(View.VISIBLE);
            Uri webpUri = Uri.parse("file://" + uri);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(webpUri).build();
            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    // The image decodes asynchronously, so the flag is checked again when the
                    // result arrives.
                    if (mIsActivityDestory){
                        dismissAllowingStateLoss();
                        return;
                    }
                    if (anim != null) {
                        anim.start();
                        if(mMusicManager!=null && audiopath != null){
                            mMusicManager.StartMusic(audiopath,0);
                        }
                        // postDelayed treats time as milliseconds; the music is stopped first,
                        // then the fragment is dismissed.
                        mSdvWebp.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mMusicManager!=null) {
                                    mMusicManager.stop();
                                }
                                dismissAllowingStateLoss();
                            }
                        },time);
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    dismissAllowingStateLoss();
                }
            };
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setImageRequest(request)
                    .setOldController(mSdvWebp.getController())
                    .build();
            mSdvWebp.setController(controller);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view into its dialog
        // itself.
        View view = inflater.inflate(R.layout.dialog_gift_effect, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an item no animation starts, and nothing here schedules a dismissal.
        if (mGiftItem != null) {
            showAnimation();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title must be removed before the dialog's content is set; this runs before
        // onCreateView supplies it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void initView(View view) {
        mSdvWebp = view.findViewById(R.id.sdv_webp);
        // The empty listener makes the image clickable, so taps on it are consumed and do nothing.
        mSdvWebp.setOnClickListener(v -> {});
    }
}
