package com.pelvonor.chat.modules.me.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.me.VideoSetCoverBigImgFragment;

import java.util.List;

/**
 * Large previews of the video frames offered as covers, one page per frame, in the same order as
 * the thumbnail list that shares the frame list.
 */
public class BigImgVpagerAdp extends FragmentStatePagerAdapter {

    private final List<Image> mImages;

    public BigImgVpagerAdp(FragmentManager fm, List<Image> images) {
        super(fm);
        mImages = images;
    }

    @Override
    public Fragment getItem(int position) {
        // The frames are local files, loaded the same way as the thumbnails.
        return VideoSetCoverBigImgFragment.newInstance("file://" + mImages.get(position).getFilename());
    }

    @Override
    public int getCount() {
        return mImages.size();
    }
}
