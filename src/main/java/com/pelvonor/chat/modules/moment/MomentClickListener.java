/*
 * Callbacks the moments list raises for picture taps, sharing a moment and copying its comment.
 */
package com.pelvonor.chat.modules.moment;

import android.view.View;

import com.pelvonor.chat.modules.moment.model.Moment;

public interface MomentClickListener {
    public void onPictureClick(View view, String url);

    public void shareMoment(Moment moment);

    public void copyComment(String comment);
}
