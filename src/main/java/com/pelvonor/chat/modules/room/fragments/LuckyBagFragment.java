/*
 * Shows one lucky bag: its name, its top prize under a fixed label, and its image, which plays a
 * show animation. The bag arrives as a Serializable argument through newInstance, and onCreate
 * reads it. The view is inflated once and reused, detached from any old parent on later calls.
 * scaleBagAnimation and shake switch the image between its animations. getData returns the bag
 * even before onCreate has run.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.model.LuckyBag;
import com.pelvonor.chat.utils.OtherUtils;

public class LuckyBagFragment extends BaseFragment {
    private View mContentView;
    private TextView mTvName, mTvBeastAward;
    private SimpleDraweeView mSdvPic;
    private LuckyBag mLuckBag;

    public static LuckyBagFragment newInstance(LuckyBag luckyBag) {
        Bundle args = new Bundle();
        args.putSerializable("data", luckyBag);
        LuckyBagFragment fragment = new LuckyBagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mLuckBag stays null, and setupView would fail on its first read of the
        // bag.
        if (getArguments() != null) mLuckBag = (LuckyBag) getArguments().getSerializable("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.lucky_bag_fragment, container, false);
            setupView();
        } else {
            // The cached view is detached from its old container so it can be returned and
            // attached again.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mTvName = mContentView.findViewById(R.id.tv_bag_name);
        mTvBeastAward = mContentView.findViewById(R.id.tv_beast_award);
        mSdvPic = mContentView.findViewById(R.id.sdv_pic);
        // Fills the name and top-prize text and the image URL from the bag, then starts the show
        // animation as soon as the view is built.
        mTvBeastAward.setText("最高奖：" + mLuckBag.getMax_prize());
        mTvName.setText(mLuckBag.getName());
        mSdvPic.setImageURI(OtherUtils.getFileUrl(mLuckBag.getImg()));
        mSdvPic.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show));
    }

    public void scaleBagAnimation(boolean isStart) {
        // Does nothing until onCreateView has built the image view.
        if (mSdvPic == null)
            return;
        // Clears the running animation first, so only one plays at a time; passing false leaves
        // the image still.
        mSdvPic.clearAnimation();
        if (isStart) {
            mSdvPic.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show));
        }
    }

    public void shake(boolean isShake) {
        if (mSdvPic == null)
            return;
        mSdvPic.clearAnimation();
        // Shaking replaces the current animation; stopping the shake goes back to the show
        // animation rather than to a still image.
        if (isShake) {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            mSdvPic.startAnimation(shake);
        } else {
            mSdvPic.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show));
        }
    }

    /**
     * Falls back to the arguments directly, so the fragment must come from newInstance, or
     * getArguments is null.
     */
    public LuckyBag getData() {
        // The dialog's tabs read the bag for their titles before this fragment is created.
        return mLuckBag != null ? mLuckBag : (LuckyBag) getArguments().getSerializable("data");
    }
}
