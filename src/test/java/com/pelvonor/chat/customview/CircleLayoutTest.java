/*
 * Checks that CircleLayout clips a full-size red child to a circle, and that it stops clipping
 * after toggleCircle(false). With a plain Application and native graphics, drawing into a real
 * Bitmap gives the pixels that are read back.
 */
package com.pelvonor.chat.customview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleLayoutTest {

    @Test
    public void clipsItsChildrenToACircleUntilTheCircleIsTurnedOff() {
        CircleLayout layout = new CircleLayout(RuntimeEnvironment.getApplication());
        View child = new View(layout.getContext());
        child.setBackgroundColor(Color.RED);
        // The child fills the layout, so any pixel the layout leaves transparent must have been
        // clipped.
        layout.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 100);

        // A corner lies outside the circle (centre 100,50, radius 50); the centre inside it.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(picture));
        // Pixel (2,2) is 98 across and 48 down from the centre, about 109 pixels away, well
        // outside the radius of 50.
        assertEquals(Color.TRANSPARENT, picture.getPixel(2, 2));
        assertEquals(Color.RED, picture.getPixel(100, 50));

        layout.toggleCircle(false);
        // Cleared so that the second picture holds only what the second draw paints.
        picture.eraseColor(Color.TRANSPARENT);
        layout.draw(new Canvas(picture));
        // With the circle off, the corner is painted red as well.
        assertEquals(Color.RED, picture.getPixel(2, 2));
    }
}
