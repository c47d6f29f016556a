/*
 * Shows the emoji set in a seven-column grid whose last cell is a delete key, and reports taps to
 * an IEmoticonSelectedListener: the emoji's tag for an image cell, DELETE_KEY for the last one.
 * Every constructor builds the grid, but only the first show call attaches the adapter; later
 * calls just swap the listener. The cell count, tags and images all come from EmojiManager, which
 * loads its table on the first such call.
 */
package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Grid of the emoji set with a delete key at the end. show() fills it and names who hears the
 * taps.
 */
public class EmoticonPickerView extends LinearLayout {

    /**
     * Sent instead of a tag when the delete cell is tapped, so listeners must tell it apart from
     * emoji tags.
     */
    public static final String DELETE_KEY = "/DEL";

    private static final int COLUMNS = 7;

    private IEmoticonSelectedListener listener;
    private GridView gridView;

    public EmoticonPickerView(Context context) {
        super(context);
        init(context);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        gridView = new GridView(context);
        gridView.setNumColumns(COLUMNS);
        gridView.setGravity(Gravity.CENTER);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // 8 dp of padding around the grid and between rows.
        int padding = dp(8);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setVerticalSpacing(padding);
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before show, or with a null listener, are ignored.
                if (listener == null) {
                    return;
                }
                int count = EmojiManager.getDisplayCount(getContext());
                // The delete cell sits one past the last emoji: with 100 emoji, positions 0 to 99
                // send their tags and position 100 sends DELETE_KEY.
                if (position == count) {
                    listener.onEmojiSelected(DELETE_KEY);
                } else if (position < count) {
                    listener.onEmojiSelected(EmojiManager.getDisplayText(getContext(), position));
                }
            }
        });
    }

    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
        if (gridView.getAdapter() == null) {
            gridView.setAdapter(new EmojiAdapter());
        }
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.0, which casts to
     * 5.
     */
    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell more than the set, for the delete key.
            return EmojiManager.getDisplayCount(getContext()) + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position getCount() - 1, and any beyond it, maps to DELETE_KEY.
            return position < getCount() - 1 ? EmojiManager.getDisplayText(getContext(), position) : DELETE_KEY;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == getCount() - 1) {
                TextView delete = new TextView(getContext());
                delete.setText("⌫");
                delete.setTextSize(20);
                delete.setTextColor(Color.DKGRAY);
                delete.setGravity(Gravity.CENTER);
                // Same 32 dp height as the image cells, so every row has the same height.
                delete.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(32)));
                return delete;
            }
            // convertView is reused only when it is an ImageView, so a recycled delete cell is
            // replaced rather than filled with an image.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(32)));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Null when the image cannot be loaded, which leaves the cell empty.
            imageView.setImageDrawable(EmojiManager.getDisplayDrawable(getContext(), position));
            return imageView;
        }
    }
}
