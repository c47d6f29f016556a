/*
 * Hosts a four-column RecyclerView of local videos and fills it from a fresh LocalDataSource query
 * each time its view is created. The adapter is given this fragment and the mVideos list, and the
 * fragment exposes its click listener and image loader through getters. Results arrive on the main
 * thread in onVideoLoaded, which replaces the list contents before asking the adapter to refresh.
 */
package com.renredex.imagepicker.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.GlideImgLoader;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.ImageSet;
import com.renredex.imagepicker.data.OnImagesLoadedListener;
import com.renredex.imagepicker.data.impl.LocalDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of the device's videos (four columns, newest first). Tapping a video ends the picker's
 * pick with it and closes the screen that shows the grid.
 */
public class VideoGridFragment extends Fragment implements OnImagesLoadedListener {

    private final GlideImgLoader mImgLoader = new GlideImgLoader();
    /**
     * The same list instance is handed to the adapter and to refreshData, so it is cleared and
     * refilled rather than replaced.
     */
    private final List<ImageItem> mVideos = new ArrayList<>();
    private VideoRecyclerAdapter mAdapter;

    private final AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        // Positions outside the current list are ignored.
        if (position < 0 || position >= mVideos.size()) {
            return;
        }
        // The picked video is delivered as a one-item list before the hosting activity is
        // finished.
        AndroidImagePicker.getInstance().deliverPicked(Collections.singletonList(mVideos.get(position)));
        if (getActivity() != null) {
            getActivity().finish();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new VideoRecyclerAdapter(this, mVideos);
        ((RecyclerView) view).setAdapter(mAdapter);
        // restartProvideMediaItems bypasses any cache, so a recreated view always queries again.
        new LocalDataSource(requireContext()).restartProvideMediaItems(this, LocalDataSource.MODE_VIDEO);
    }

    public AdapterView.OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public GlideImgLoader getImgLoader() {
        return mImgLoader;
    }

    @Override
    public void onImagesLoaded(List<ImageSet> imageSetList) {
        // the grid shows videos only
    }

    @Override
    public void onVideoLoaded(List<ImageItem> imageItems) {
        mVideos.clear();
        // A null result leaves the grid empty.
        if (imageItems != null) {
            mVideos.addAll(imageItems);
        }
        if (mAdapter != null) {
            mAdapter.refreshData(mVideos);
        }
    }
}
