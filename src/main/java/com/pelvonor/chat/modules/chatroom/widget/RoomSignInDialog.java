/*
 * Shows a sign-in result dialog for one SignSuccessBean. The constructor inflates the layout and
 * keeps the bean. onCreate looks up the views and then fills them through setSignData, which picks
 * one of three layouts by prize count: none, exactly one, or more than one. Only the single-prize
 * case starts an endlessly rotating background, and dismiss clears that animation. A tap anywhere
 * on the root view closes the dialog.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.modules.chatroom.adapter.RoomSignInAdapter;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomSignInDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private SimpleDraweeView mSuccessImage;
    private TextView mSuccessCoin, mContinue, mNoGainDescribe, mSignDescribe;
    private ConstraintLayout mSuccessLayout;
    private ImageView mSignBg;
    private RelativeLayout mSuccessMoreLayout, mNoGainLayout;
    private RecyclerView mSuccessRecycle;
    private SignSuccessBean mSignSuccessBean;

    public RoomSignInDialog(Context context, SignSuccessBean signSuccessBean) {
        super(context, R.style.dialog);
        // The content view is set here in the constructor, so the findViewById calls in onCreate
        // can already resolve the inflated children.
        View view = this.getLayoutInflater().inflate(R.layout.dialog_sign_in, null);
        super.setContentView(view);
        mSignSuccessBean = signSuccessBean;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSuccessLayout = findViewById(R.id.dialog_sign_in_succcess_layout);
        mSuccessImage = findViewById(R.id.room_sign_in_image);
        mSuccessCoin = findViewById(R.id.room_sign_in_coin);
        mSuccessMoreLayout = findViewById(R.id.dialog_sign_in_succcess_more_layout);
        mSuccessRecycle = findViewById(R.id.room_sign_in_recyclerview);
        mNoGainLayout = findViewById(R.id.dialog_sign_in_nogain_layout);
        mNoGainDescribe = findViewById(R.id.room_sign_in_nogain_describle);
        mContinue = findViewById(R.id.dialog_sign_in_continue);
        mSignDescribe = findViewById(R.id.dialog_sign_in_describle);
        mSignBg = findViewById(R.id.room_sign_in_image_bg);
        findViewById(R.id.dialog_sign_in_root).setOnClickListener(this);
        // This has to run after every lookup above, because setSignData writes straight into those
        // fields.
        setSignData(mSignSuccessBean);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_sign_in_root) {
            RoomSignInDialog.this.dismiss();
        }
    }


    private void setSignData(SignSuccessBean signSuccessBean) {
        // A null bean returns before anything is set, so all three result layouts and both footer
        // texts keep their layout defaults.
        if (signSuccessBean == null) return;
        // A null or empty prize list shows the no-gain layout, with the bean's message as its
        // text.
        if (signSuccessBean.getPrize() == null || signSuccessBean.getPrize().isEmpty()) {
            mNoGainLayout.setVisibility(View.VISIBLE);
            mNoGainDescribe.setText(signSuccessBean.getMsg());
        } else {
            // With two or more prizes, every prize goes into a horizontal list and no rotation
            // starts.
            if (signSuccessBean.getPrize().size() > 1) {
                mSuccessMoreLayout.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(mContext);
                manager.setOrientation(RecyclerView.HORIZONTAL);
                mSuccessRecycle.setLayoutManager(manager);
                mSuccessRecycle.setAdapter(new RoomSignInAdapter(mContext, signSuccessBean.getPrize()));
            } else {
                mSuccessLayout.setVisibility(View.VISIBLE);
                // Exactly one prize: its picture is loaded, and its count is prefixed with "x", so
                // a number of 5 shows "x5".
                mSuccessImage.setImageURI(OtherUtils.getFileUrl(signSuccessBean.getPrize().get(0).getPic()));
                mSuccessCoin.setText("x" + signSuccessBean.getPrize().get(0).getNumber());
                startAnimation();
            }
        }
        // These two texts are set for every non-null bean, whichever prize branch ran above.
        mContinue.setText(signSuccessBean.getDay_text());
        mSignDescribe.setText(signSuccessBean.getTips());
    }

    private void startAnimation() {
        //底部背景图动画
        RotateAnimation centerRotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        centerRotateAnimation.setRepeatCount(Animation.INFINITE);
        centerRotateAnimation.setInterpolator(new LinearInterpolator());
        centerRotateAnimation.setFillAfter(true);
        centerRotateAnimation.setDuration(3600);
        mSignBg.startAnimation(centerRotateAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only the single-prize path starts an animation, so the check skips clearing when none
        // was started.
        if (mSignBg.getAnimation() != null) {
            mSignBg.clearAnimation();
        }
    }
}
