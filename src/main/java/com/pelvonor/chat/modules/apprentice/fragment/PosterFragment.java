/*
 * Shows one poster card with a selection marker. newInstance packs the poster, share link and
 * initial selected flag into the arguments, onCreate reads them back, and onCreateView inflates
 * the layout and binds that data to the PosterView. The root view is inflated once per fragment
 * instance and reused whenever the view is recreated. Height reports from the PosterView pass
 * through this fragment to an optional HeightListener. changeSelected toggles the marker later,
 * and getBitmap renders the poster view.
 */
package com.pelvonor.chat.modules.apprentice.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PosterView;
import com.pelvonor.chat.listener.PosterHeightListener;
import com.pelvonor.chat.model.Poster;

public class PosterFragment extends Fragment implements PosterHeightListener {

    private PosterView mPosterView;
    private ImageView mIvSelectedStatus;

    private View mContentView;

    private boolean mIsInitSelected;

    private Poster mPosterInfo;
    private String mShareLink;
    private HeightListener mListener;

    public PosterFragment() {
    }

    /**
     * Values go into the arguments Bundle rather than fields so they survive when the system
     * recreates the fragment. The keys must match the ones read in onCreate.
     */
    public static PosterFragment newInstance(Poster info, String shareLink, boolean isSelected) {
        PosterFragment fragment = new PosterFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("init_selected", isSelected);
        bundle.putSerializable("info", info);
        bundle.putString("share_link", shareLink);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null only when the public constructor is used without newInstance. The
        // poster and link then stay null, the selected flag stays false, and setupView passes
        // nulls to the PosterView.
        if (getArguments() != null) {
            mPosterInfo = (Poster) getArguments().getSerializable("info");
            mIsInitSelected = getArguments().getBoolean("init_selected", false);
            mShareLink = getArguments().getString("share_link");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and binds. Later calls return the cached view, which must
        // first be removed from its old container, because a View with a parent cannot be added to
        // another one.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.poster_item, container, false);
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
        mPosterView = (PosterView) mContentView.findViewById(R.id.posterview);
        mPosterView.setData(mPosterInfo, mShareLink);
        mPosterView.setPosterHeightListener(this);
        mIvSelectedStatus = (ImageView) mContentView.findViewById(R.id.iv_selected);
        mIvSelectedStatus.setImageResource(mIsInitSelected ?
                R.drawable.ic_selected_highlight :
                R.drawable.ic_selected_normal);

    }

    /**
     * Returns this so it can be chained straight after newInstance.
     */
    public PosterFragment setHeightListener(HeightListener heightListener) {
        this.mListener = heightListener;
        return this;
    }

    public void changeSelected(boolean isSelected) {
        // Before onCreateView the marker view does not exist yet, so the call is ignored and the
        // init_selected argument decides the first state.
        if (mIvSelectedStatus == null) {
            return;
        }
        mIvSelectedStatus.setImageResource(isSelected ? R.drawable.ic_selected_highlight : R.drawable.ic_selected_normal);
    }

    public String getPosterUrl() {
        // Needs the poster argument. With no arguments mPosterInfo is null and this call throws.
        return mPosterInfo.getContent();
    }

    @Override
    public void onHeightChange(int height) {
        // Height changes are dropped while no listener is set.
        if (mListener != null) {
            mListener.onHeightChange(height);
        }
    }

    public Bitmap getBitmap() {
        // Works only after onCreateView has bound mPosterView; before that the field is null.
        return mPosterView.getCacheBitmapFromView();
    }

    public interface HeightListener {
        void onHeightChange(int height);
    }
}
