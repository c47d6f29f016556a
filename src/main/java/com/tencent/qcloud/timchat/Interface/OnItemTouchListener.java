/*
 * Wraps a GestureDetectorCompat that watches the touches the RecyclerView passes in and maps
 * completed gestures to rows by hit-testing the touch point. Subclasses implement the two
 * callbacks. The RecyclerView given to the constructor is the one hit-tested, so it should be the
 * one this listener is added to.
 */
package com.tencent.qcloud.timchat.Interface;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into item clicks, with the row's holder
 * and adapter position. Touches outside any row are ignored.
 */
public abstract class OnItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemGestureListener());
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh, int position);

    public abstract void onLongItemClick(RecyclerView.ViewHolder vh, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false only observes the events, so scrolling and the rows' own touch handling
        // go on as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                // Rows without an adapter position, such as ones being removed, are skipped.
                if (vh.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClick(vh, vh.getAdapterPosition());
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                if (vh.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Long presses go through the same hit-test and position check as taps.
                    onLongItemClick(vh, vh.getAdapterPosition());
                }
            }
        }
    }
}
