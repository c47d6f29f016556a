/*
 * Gives SwitchView its item count and one view for each position.
 */
package com.pelvonor.chat.customview.switchview;

import android.view.View;
import android.view.ViewGroup;

public abstract class SwitchViewAdapter {

    protected abstract int getItemCount();

    protected abstract View getView(int position, ViewGroup viewGroup);

}
