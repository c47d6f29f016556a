/*
 * Fragment for one page of the cover pager, showing a single frame image. newInstance stores the
 * path in the arguments bundle so it survives recreation, and onCreateView reads it back before
 * onActivityCreated loads the image into the view.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 描述：视频封面选择 大图数据源
 */
public class VideoSetCoverBigImgFragment extends BaseFragment {

    private ImageView imageView;
    private String filePath;

    public static VideoSetCoverBigImgFragment newInstance(String filePath) {
        VideoSetCoverBigImgFragment fragment = new VideoSetCoverBigImgFragment();
        Bundle args = new Bundle();
        args.putString("filePath", filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_me_video_set_cover_vpager, container, false);
        // The cast requires the inflated layout's root to be an ImageView.
        imageView = (ImageView) view;
        if (getArguments() != null) {
            if (getArguments().get("filePath") != null) {
                // Without a filePath argument the field stays null.
                filePath = getArguments().getString("filePath");
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading here runs after onCreateView, so imageView is already set.
        OtherUtils.displayImage(getContext(), filePath, imageView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
