/*
 * Lays out a poster from a background image (loaded from the poster's content), a QR code for a
 * given URL, and an invitation code text, placed using coordinates from the poster's location
 * detail. setData loads the image, then posts a layout pass. That pass scales the detail's
 * coordinates from its W×H space to the measured background size and reports the resulting poster
 * height to the listener. The QR bitmap is encoded on a new thread and handed back through
 * mHandler, which setData creates before starting that thread. getCacheBitmapFromView then
 * snapshots the composed view.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.listener.PosterHeightListener;
import com.pelvonor.chat.model.Poster;
import com.pelvonor.chat.utils.OtherUtils;

public class PosterView extends FrameLayout {

    private SimpleDraweeView mSdvPosterBg;
    private SimpleDraweeView mSdvQrCode;
    private TextView mTvCode;
    private Handler mHandler;
    private Poster mInfo;
    private String mUrl;
    private PosterHeightListener mListener;

    public PosterView(@NonNull Context context) {
        this(context, null);
    }

    public PosterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PosterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this constructor and the two that chain into it inflate the layout; the
        // four-argument constructor skips inflation, so the child views the later lookups expect
        // are not added.
        inflate(context, R.layout.poster_view, this);
    }

    public PosterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSdvPosterBg = findViewById(R.id.sdv_poster);
        mSdvQrCode = findViewById(R.id.sdv_qrcode);
        // The width/height ratio is 0.5625, so a background measured 360 px wide is drawn 640 px
        // tall; the height reported in setData divides by the same ratio.
        mSdvPosterBg.setAspectRatio(0.5625f);
        mTvCode = findViewById(R.id.tv_invitation_code);
    }

    public void setData(Poster poster, String url) {
        mInfo = poster;
        mUrl = url;
        mSdvPosterBg.setImageURI(OtherUtils.getFileUrl(poster.getContent()));

        // Posted so it runs after the view has been measured; before that, the measured sizes read
        // below would be zero and every scaled margin would be 0.
        mSdvPosterBg.post(new Runnable() {
            @Override
            public void run() {
                // For example, a measured width of 340 with dpToPx(20) returning 40 gives 380 /
                // 0.5625 = 675.6, truncated to 675.
                double v = (double) (getMeasuredWidth() + OtherUtils.dpToPx(20)) / 0.5625;
                int height = (int) v;
                if (mListener != null) {
                    mListener.onHeightChange(height);
                }
                Poster.LocaltionDetail localtion_detail = mInfo.getLocaltion_detail();
                // The QR code's side uses getQrCodeSize directly in pixels, while its position
                // below is scaled; the margins are written into the same params object after it
                // has been attached.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(localtion_detail.getQrCodeSize(), localtion_detail.getQrCodeSize());
                mSdvQrCode.setLayoutParams(layoutParams);
                // Scales from the detail's W×H space to the drawn background: a QrCodeY of 300
                // with H of 1200 on a 640 px tall background gives a top margin of 160.
                layoutParams.topMargin = (int) ((double) localtion_detail.getQrCodeY() / (double) localtion_detail.getH() * (double) mSdvPosterBg.getMeasuredHeight());
                layoutParams.leftMargin = (int) ((double) localtion_detail.getQrCodeX() / (double) localtion_detail.getW() * (double) mSdvPosterBg.getMeasuredWidth());

                // The text box width and height are scaled the same way as the margins, width
                // against W and height against H.
                FrameLayout.LayoutParams codeParam = new FrameLayout.LayoutParams((int) ((double) localtion_detail.getTextWidth() / (double) localtion_detail.getW() * (double) mSdvPosterBg.getMeasuredWidth()), (int) ((double) localtion_detail.getTextHeight() / (double) localtion_detail.getH() * (double) mSdvPosterBg.getMeasuredHeight()));

                codeParam.topMargin = (int) ((double) localtion_detail.getInvitationCodeY() / (double) localtion_detail.getH() * (double) mSdvPosterBg.getMeasuredHeight());
                codeParam.leftMargin = (int) ((double) localtion_detail.getInvitationCodeX() / (double) localtion_detail.getW() * (double) mSdvPosterBg.getMeasuredWidth());
                mTvCode.setLayoutParams(codeParam);
                if (localtion_detail.isMultiLine()) {
                    mTvCode.setMaxLines(2);
                } else {
                    mTvCode.setMaxLines(1);
                }
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // which ends this layout pass before the text is set.
                mTvCode.setTextColor(Color.parseColor(localtion_detail.getTextColor()));

                // An empty code text skips the loop, so it counts as letters and digits and the
                // font padding is removed.
                boolean letterOrDigit = true;
                String codeText = localtion_detail.getCodeText();
                for (int i = 0; i < codeText.length(); i++) {
                    if (!Character.isLetterOrDigit(codeText.charAt(i))) {
                        //存在非字母或数字的字符
                        letterOrDigit = false;
                        break;
                    }
                }
                if (letterOrDigit) {
                    //字母和数字，移除字体行距
                    mTvCode.setIncludeFontPadding(false);
                }
                mTvCode.setText(localtion_detail.getCodeText());
            }
        });
        // The Handler(Callback) constructor binds to the looper of the thread calling setData, so
        // the bitmap is applied on that thread; it is assigned before the worker starts, so
        // sendMessage finds it.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                mSdvQrCode.setImageBitmap((Bitmap) msg.obj);
                return false;
            }
        });
        new Thread(new QRCodeCreateRunnable()).start();
    }

    /**
     * Runs on the worker thread and reads mInfo and mUrl as left by the latest setData call. An
     * empty or null color uses the encoder's default colors; otherwise the parsed color is used.
     */
    class QRCodeCreateRunnable implements Runnable {

        @Override
        public void run() {
            String qrCodeColor = mInfo.getLocaltion_detail().getQrCodeColor();
            Bitmap bitmap;
            if (TextUtils.isEmpty(qrCodeColor)) {
                bitmap = QRCodeEncoder.syncEncodeQRCode(mUrl, mInfo.getLocaltion_detail().getQrCodeSize());
            } else {
                bitmap = QRCodeEncoder.syncEncodeQRCode(mUrl, mInfo.getLocaltion_detail().getQrCodeSize(), Color.parseColor(qrCodeColor));
            }

            Message message = new Message();
            message.obj = bitmap;
            mHandler.sendMessage(message);
        }
    }

    public void setPosterHeightListener(PosterHeightListener listener) {
        this.mListener = listener;
    }

    public Bitmap getCacheBitmapFromView() {
        Bitmap bitmap = null;
        // The cache is copied with createBitmap so the result stays valid after caching is turned
        // off; when no cache is produced, caching stays enabled and null is returned.
        this.setDrawingCacheEnabled(true);

        buildDrawingCache(true);
        Bitmap drawingCache = this.getDrawingCache();
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            this.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

}
