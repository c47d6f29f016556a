package com.pelvonor.common.animation;

import android.view.View;
import android.view.animation.AnimationSet;

/**
 * Animation of one item of a menu that opens (SHOW) or closes (HIDE) along a column (VERTICAL) or
 * a row (HORIZONTAL): the item moves between its place and the start of the menu, growing or
 * shrinking on the way.
 */
public abstract class ZoomAnimation extends AnimationSet {

    public enum Direction {
        SHOW,
        HIDE
    }

    public enum ShapeOritention {
        VERTICAL,
        HORIZONTAL
    }

    protected final Direction direction;

    protected ZoomAnimation(Direction direction, long duration, View view) {
        super(true);
        this.direction = direction;
        setDuration(duration);
        setFillAfter(direction == Direction.HIDE);
    }
}
