/*
 * Shows local photos in a four-column grid and tracks which ones the user has selected for a post.
 * The arguments may carry an initial selection under "images", which is applied to the adapter
 * when the view is first built. setupView starts loading local media, and onImagesLoaded fills the
 * grid with the first image set; refresh lets the host switch to another set. Tapping a photo
 * opens a preview screen with the whole list, the current selection and the tapped position. Its
 * OK result replaces the selection and reports the new count to the hosting activity, which must
 * be a DynamicPhotoVideoChooseActivity.
 */
package com.pelvonor.chat.modules.dynamic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.ImageSet;
import com.renredex.imagepicker.data.OnImagesLoadedListener;
import com.renredex.imagepicker.data.impl.LocalDataSource;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration;
import com.pelvonor.chat.model.event.LocalPhotoSelectedChangeEvent;
import com.pelvonor.chat.modules.dynamic.DynamicPhotoChoosePreviewActivity;
import com.pelvonor.chat.modules.dynamic.DynamicPhotoVideoChooseActivity;
import com.pelvonor.chat.modules.dynamic.adapter.LocalPhotoAdapter;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicPhotoChooseFragment extends BaseFragment implements OnImagesLoadedListener, LocalPhotoAdapter.OnLocalPhotoClickListener {

    private View mContentView;

    private RecyclerView mRecyclerView;

    private LocalPhotoAdapter mAdapter;

    private List<ImageItem> mInitSelecteds;

    private List<ImageSet> mImageSets;

    private ImageSet mCurrentImageSet;

    /**
     * initSelected may be null; then no "images" key is stored and mInitSelecteds stays null.
     */
    public static DynamicPhotoChooseFragment newInstance(List<ImageItem> initSelected) {
        Bundle bundle = new Bundle();
        if (initSelected != null) {
            bundle.putSerializable("images", (Serializable) initSelected);
        }
        DynamicPhotoChooseFragment fragment = new DynamicPhotoChooseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null here whenever the fragment was built through newInstance, which
        // always sets a bundle.
        if (getArguments().containsKey("images")) {
            mInitSelecteds = (List<ImageItem>) getArguments().getSerializable("images");
        }
    }

    public void refresh(ImageSet imageSet) {
        // Skips the reload when an equal set is already shown, so the grid is not rebuilt
        // needlessly. This method uses mAdapter, so it must only be called after onCreateView.
        if (mCurrentImageSet != null && mCurrentImageSet.equals(imageSet)) {
            return;
        }
        mCurrentImageSet = imageSet;
        mAdapter.refresh(imageSet.imageItems);
    }

    public List<ImageSet> getImageSets() {
        return mImageSets;
    }

    public List<ImageItem> getSelecteds() {
        // Returns null until the view has been created, so callers must handle a null list.
        if (mAdapter == null) {
            return null;
        }
        return mAdapter.getSelecteds();
    }

    public ImageSet getCurrentImageSet() {
        return mCurrentImageSet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. On reuse it is detached from its old
        // parent first, because a view can have only one parent and returning it while still
        // attached would fail when it is added again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dynamic_photo_choose_fragment, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mRecyclerView = mContentView.findViewById(R.id.rv_photo);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new GridSpaceItemDecoration(4, OtherUtils.dpToPx(2)));

        mAdapter = new LocalPhotoAdapter(getContext(), new ArrayList<>());
        // The selection is applied before any data arrives, so items loaded later already show as
        // selected.
        mAdapter.setSelectedItems(mInitSelecteds);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLocalPhotoClickListener(this);

        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // A zero change duration stops selection updates from cross-fading the grid cells.
        itemAnimator.setChangeDuration(0);

        // Loading starts once per inflated view, and its result arrives in onImagesLoaded.
        LocalDataSource localDataSource = new LocalDataSource(getActivity());
        localDataSource.provideMediaItems(this, 0);
    }

    @Override
    public void onImagesLoaded(List<ImageSet> imageSetList) {
        // A null or empty result leaves the grid empty and mImageSets null.
        if (imageSetList == null || imageSetList.size() == 0) {
            return;
        }
        mImageSets = imageSetList;
        // The first set becomes current. For example, with three sets loaded, index 0 is shown,
        // and a later refresh with that same set is ignored.
        mCurrentImageSet = imageSetList.get(0);
        ImageSet imageSet = imageSetList.get(0);
        mAdapter.refresh(imageSet.imageItems);
    }

    @Override
    public void onVideoLoaded(List<ImageItem> imageItems) {

    }

    @Override
    public void onLocalPhotoItemClick(int position) {
        Intent intent = new Intent(getContext(), DynamicPhotoChoosePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", (Serializable) mAdapter.getData());
        bundle.putSerializable("selected_images", (Serializable) getSelecteds());
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The preview returns the complete new selection, which replaces the adapter's
            // selection instead of merging with it. The host then gets the size as an event; for
            // example, three selected photos yield an event carrying 3.
            List<ImageItem> selectedItems = (List<ImageItem>) data.getSerializableExtra("selected_images");
            mAdapter.setSelectedItems(selectedItems);
            mAdapter.notifyDataSetChanged();
            ((DynamicPhotoVideoChooseActivity) getActivity()).onPhotoSelectedChange(new LocalPhotoSelectedChangeEvent(selectedItems.size()));
        }
    }
}
