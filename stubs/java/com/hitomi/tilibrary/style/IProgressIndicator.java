// Stand-in for Transferee (com.hitomi.tilibrary, customised): shows how far the picture of a page has loaded.
package com.hitomi.tilibrary.style;

import android.widget.FrameLayout;

public interface IProgressIndicator {

    /** Adds the indicator of page position to that page's frame. */
    void attach(int position, FrameLayout parent);

    void onStart(int position);

    /** progress from 0 to 100. */
    void onProgress(int position, int progress);

    void onFinish(int position);
}
