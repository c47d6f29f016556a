/*
 * A tab view that shows a label with a 24dp icon on its left, both taken from a
 * MenuConfigModel.Children item. When selected, it enlarges and bolds the label and hides the
 * mask; when deselected, it shrinks the label back and shows the mask once the shrink ends.
 * setData and setSelect redraw only when their value actually changes. Selection is kept in a
 * field of its own that overrides View.isSelected.
 */
package com.pelvonor.chat.modules.index;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;

public class LiveIndexTabView extends ConstraintLayout {

    private TextView nameView;
    private View maskView;
    private MenuConfigModel.Children data;
    private int iconSize;
    private boolean selected;
    private Context context;

    public LiveIndexTabView(Context context) {
        this(context, null);
    }

    public LiveIndexTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveIndexTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A minimum height of 32dp, converted to pixels with the display density.
        setMinimumHeight((int) (32 * getResources().getDisplayMetrics().density));

        this.context = context;
        // The icon edge in pixels; every loaded bitmap is scaled to this square.
        iconSize = OtherUtils.dpToPx(24);
        LayoutInflater.from(context).inflate(R.layout.live_index_tab_view, this, true);
        nameView = findViewById(R.id.name);
        maskView = findViewById(R.id.mask);
        setFocusable(true);
        setClickable(true);

    }

    /**
     * Does nothing until data is set. Colors go through Color.parseColor, which throws
     * IllegalArgumentException on a malformed color string. The icon is reloaded on every call,
     * including a selection change.
     */
    private void updateUI() {
        if (data != null) {
            nameView.setText(data.getLabel());
            loadIcon(data.getPic());

            if (isSelected()) {
                nameView.setTextColor(Color.parseColor(data.getText_selected_color()));
                maskView.setVisibility(GONE);
                nameView.getPaint().setFakeBoldText(true);
                // Cancelling first stops an earlier animation from fighting this one. A scale of
                // 1.167 turns, for example, 12sp text into about 14sp.
                nameView.animate().cancel();
                nameView.animate().scaleY(1.167f).scaleX(1.167f).setListener(null).setInterpolator(new LinearInterpolator()).setDuration(100).start();
            } else {
                nameView.setTextColor(Color.parseColor(data.getText_normal_color()));
                nameView.getPaint().setFakeBoldText(false);
                nameView.animate().cancel();
                // cancel() can also fire onAnimationEnd, and the tab may be reselected within the
                // 100 ms, so the mask is shown only if the tab is still unselected when the shrink
                // ends.
                nameView.animate().scaleY(1).scaleX(1).setInterpolator(new LinearInterpolator()).setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isSelected()) {
                            maskView.setVisibility(VISIBLE);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * When the image loads, it is scaled to iconSize by iconSize, which distorts images that are
     * not square, and set as the label's left drawable. Failure or cancellation leaves the
     * previous icon in place.
     */
    private void loadIcon(String pic) {
        OtherUtils.loadImage(context, pic, null, new LoadImgListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {

            }

            @Override
            public void onLoadingFailed(String uri, View view) {

            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                loadedImage = Bitmap.createScaledBitmap(loadedImage, iconSize, iconSize, true);
                Drawable drawable = new BitmapDrawable(context.getResources(), loadedImage);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameView.setCompoundDrawables(drawable, null, null, null);
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {

            }
        });
    }

    /**
     * Redraws only on a new item, as judged by equals; passing null leaves nothing drawn, since
     * updateUI skips null data.
     */
    public void setData(MenuConfigModel.Children data) {
        if (this.data == null || !this.data.equals(data)) {
            this.data = data;
            updateUI();
        }
    }

    public void setSelect(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            updateUI();
        }
    }

    /**
     * Reports this view's own field, so View.setSelected does not change what updateUI sees; use
     * setSelect instead.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }
}
