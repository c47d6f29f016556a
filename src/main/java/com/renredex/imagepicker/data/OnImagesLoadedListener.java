package com.renredex.imagepicker.data;

import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.ImageSet;

import java.util.List;

/**
 * Results of LocalDataSource: the device's pictures as albums (mode 0) or its videos (mode 1).
 */
public interface OnImagesLoadedListener {

    void onImagesLoaded(List<ImageSet> imageSetList);

    void onVideoLoaded(List<ImageItem> imageItems);
}
