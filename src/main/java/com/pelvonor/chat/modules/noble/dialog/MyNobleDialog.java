/*
 * Shows the user's own noble status in a dialog: name, avatar, level badge, expiry text and a
 * three-column grid of the level's privileges. onCreate inflates the layout and wires up the
 * views. setData fills those views and builds a small-layout NobleAdapter over the level's intro
 * list, so it must run after the dialog has been created, for example after show(). A tap on the
 * close button or the root view only dismisses; the renew button dismisses and then passes the
 * stored level to the registered listener.
 */
package com.pelvonor.chat.modules.noble.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.modules.noble.adapter.NobleAdapter;
import com.pelvonor.chat.utils.OtherUtils;

public class MyNobleDialog extends Dialog implements View.OnClickListener {

    private SimpleDraweeView mSdvAvatar;
    private TextView mTvName;
    private TextView mTvTimeOut;
    private ImageView mIvNoble;
    private RecyclerView mRecycleView;
    private NobleAdapter mAdapter;
    private Noble.NobleLevelDataBean mMyLevelData;
    private OnNobleDialogClickListener mListener;

    /**
     * Callback for the renew button; it receives the level from the data last passed to setData.
     */
    public interface OnNobleDialogClickListener{
        void onRenewClick(int nobleLevel);
    }

    public void setOnNobleDialogClickListener(OnNobleDialogClickListener listener){
        mListener=listener;
    }

    public MyNobleDialog(Context context) {
        super(context, R.style.dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        // Status-bar translucency is applied only on API 19 and above, and only when the dialog
        // has a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            getWindow().setWindowAnimations(R.style.AppBaseTheme);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.dialog_my_noble);

        mTvName=(TextView)findViewById(R.id.tv_name);
        mTvTimeOut=(TextView)findViewById(R.id.tv_timeout);
        mSdvAvatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        mIvNoble = (ImageView) findViewById(R.id.iv_noble);
        findViewById(R.id.rank_dialog_close).setOnClickListener(this);
        findViewById(R.id.rank_dialog_root).setOnClickListener(this);
        findViewById(R.id.tv_renew).setOnClickListener(this);

        mRecycleView =findViewById(R.id.noble_recycleview);
        // Turning off change animations stops rows from cross-fading when they are rebound in the
        // grid.
        SimpleItemAnimator itemAnimator=(SimpleItemAnimator) mRecycleView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setLayoutManager(new GridLayoutManager(getContext(),3));
    }
    public void setData(String name,String avatar,Noble.NobleLevelDataBean levelData){
        mMyLevelData=levelData;
        mTvName.setText(name);
        // Levels are 1-based: level 1 uses imageNoble[0], so the level must lie between 1 and the
        // array length.
        mIvNoble.setImageResource(ImageRes.imageNoble[levelData.getLevel()-1]);
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(avatar));
        mTvTimeOut.setText(levelData.getEnd_at());
        // A new adapter is created on every call, so calling setData again replaces the grid
        // contents entirely.
        mAdapter =new NobleAdapter(getContext(),levelData.getIntro_list(),true);
        mRecycleView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_dialog_close:
            case R.id.rank_dialog_root:
                dismiss();
                break;
            case R.id.tv_renew:
                dismiss();
                // Nothing is reported if no listener is set or setData never ran; the dialog still
                // closes.
                if(mListener!=null&&mMyLevelData!=null){
                    mListener.onRenewClick(mMyLevelData.getLevel());
                }
                break;
        }
    }
}
