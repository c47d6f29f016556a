/*
 * Builds a bottom-anchored, undimmed dialog whose checkbox, slider and button drive the beauty SDK
 * directly through WTBeautyApiManager. Filter state and strength live in this fragment's fields.
 * They are written into the views when the dialog is created and updated by the listeners, so
 * reopening the same fragment instance shows the last choice. Clearing the sticker resets
 * VideoEffectHelper.current_effect_path. It then removes the sticker through the controller given
 * in setBeautyCallback, or through VideoEffectHelper when none was given.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.benqu.demo.wutasdk.WTBeautyController;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.chatroom.module.VideoEffectHelper;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;

/**
 * The beauty panel over the own camera picture: the beauty filter on or off and its strength,
 * and taking off the sticker the user chose. The settings stay while the panel is reopened.
 */
public class BeautyDialogFragment extends DialogFragment {
    private WTBeautyController beautyCallback;
    /**
     * Starting values before any change: filter on and strength 80, which the slider shows on
     * first open.
     */
    private boolean filterOn = true;
    private int strength = 80;

    /**
     * The controller that puts stickers on the picture.
     */
    public void setBeautyCallback(WTBeautyController beautyCallback) {
        this.beautyCallback = beautyCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_beauty_panel);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background and zero dim keep the camera picture behind fully
            // visible around the panel.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setDimAmount(0f);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        CheckBox filter = dialog.findViewById(R.id.cb_beauty_filter);
        SeekBar seekBar = dialog.findViewById(R.id.sb_beauty_strength);
        // The saved values are put into the views before the listeners are attached, so restoring
        // them sends nothing to the SDK.
        filter.setChecked(filterOn);
        seekBar.setProgress(strength);
        seekBar.setEnabled(filterOn);
        filter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterOn = isChecked;
            seekBar.setEnabled(isChecked);
            WTBeautyApiManager.setImageStyleEnable(isChecked);
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user count; a progress set from code changes neither the field
                // nor the SDK strength.
                if (fromUser) {
                    strength = progress;
                    WTBeautyApiManager.setImageStyleAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        dialog.findViewById(R.id.btn_beauty_clear_sticker).setOnClickListener(v -> {
            // The user's sticker is forgotten first, so a later restore after a temporary sticker
            // has nothing to put back.
            VideoEffectHelper.current_effect_path = null;
            if (beautyCallback != null) {
                beautyCallback.onStickerChanged(0, null);
            } else {
                VideoEffectHelper.getInstance().setSticker(null);
            }
        });
        return dialog;
    }
}
