/*
 * Shows a user's profile as a vertical RecyclerView of typed UserHomePageItem rows. newInstance
 * puts the user JSON and the id into the arguments and keeps the click listener on the instance.
 * onCreate parses the JSON, marks the page as the viewer's own when the id matches the stored user
 * id, and builds the row list with parseData. onCreateView inflates the layout once and wires the
 * adapter to that list. refreshData later re-parses new JSON and pushes the rebuilt rows into the
 * adapter.
 */
package com.pelvonor.chat.modules.homepage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.ktx.ResGetterKt;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.userinfo.adapter.UserHomePageAdapter;
import com.pelvonor.chat.modules.userinfo.model.UserHomePageItem;
import com.pelvonor.chat.modules.userinfo.model.UserTag;

import java.util.ArrayList;
import java.util.List;

public class HomePageInfoFragment extends BaseFragment {
    private User mUserInfo;
    private UserHomePageAdapter mAdapter;
    private View mContentView;
    private RecyclerView mRecyclerView;
    private List<UserHomePageItem> mData;
    private String mId;
    private boolean isMyHomepage;

    private static final int TO_PHOTOS_OR_VIDEOS_ACTIVITY_REQUEST_CODE = 18;
    private UserHomePageAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(UserHomePageAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * The user JSON and id go into the arguments, but the listener is only set on this object, not
     * stored in the Bundle.
     */
    public static HomePageInfoFragment newInstance(String userinfo, String id, UserHomePageAdapter.OnItemClickListener listener) {
        Bundle args = new Bundle();
        args.putString("data", userinfo);
        args.putString("id", id);
        HomePageInfoFragment fragment = new HomePageInfoFragment();
        fragment.setArguments(args);
        fragment.setOnItemClickListener(listener);
        return fragment;
    }

    /**
     * Needs mAdapter, which setupView creates, so this must run after onCreateView; if the JSON
     * parses to null, parseData returns early and the adapter gets the previous list again.
     */
    public void refreshData(String data) {
        mUserInfo = JSON.parseObject(data, User.class);
        parseData();
        mAdapter.refresh(mData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String userinfo = getArguments().getString("data");
            mUserInfo = JSON.parseObject(userinfo, User.class);
            mId = getArguments().getString("id");
            // A null or empty id leaves isMyHomepage false.
            if (mId != null && !mId.isEmpty()) {
                isMyHomepage = mId.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
            }
            parseData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached; on later calls it is detached from its old parent
        // so it can be attached again without an error for a view that already has a parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_homepage_info, container, false);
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
        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new UserHomePageAdapter(getContext(), mData);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Sets the host's refresh flag before asking it to reload; the host must be a HomepageActivity
     * or the cast throws.
     */
    private void refreshPhoneNumber() {
        if (getActivity() != null) {
            ((HomepageActivity) getActivity()).mRefreshData = true;
            ((HomepageActivity) getActivity()).requestData();
        }
    }

    /**
     * Rows are added in a fixed order: user header, optional interests, photos, videos, optional
     * gifts, then a location row that is always last. Each section is a title item followed by a
     * content item.
     */
    private void parseData() {
        if (mUserInfo == null) {
            return;
        }
        mData = new ArrayList<>();
        UserHomePageItem item = new UserHomePageItem(2);
        item.setUser(mUserInfo);
        mData.add(item);

        if (mUserInfo.getUser_interest() != null
                && mUserInfo.getUser_interest().size() > 0) {
            UserHomePageItem interestHead = new UserHomePageItem(4);
            interestHead.setTitle(ResGetterKt.loadString(this, R.string.interests));
            interestHead.setShowArrow(false);
            mData.add(interestHead);
            UserHomePageItem interestItem = new UserHomePageItem(19);
            interestItem.setInterests(mUserInfo.getUser_interest());
            mData.add(interestItem);
        }

        // The avatar is shown as the first photo
        ArrayList<Photo> photos = mUserInfo.getPhoto_list();
        // The avatar becomes a photo with id 0 and status 1 and is put at index 0 of the list
        // returned by getPhoto_list.
        Photo photo = new Photo();
        photo.setId(0);
        photo.setFilename(mUserInfo.getAvatar());
        photo.setStatus(1);
        photos.add(0, photo);
        // Because the avatar was just inserted, the size is at least 1 here, so the photo section
        // is always added.
        if (photos.size() > 0) {
            UserHomePageItem photoHead = new UserHomePageItem(4);
            photoHead.setTitle(ResGetterKt.loadString(this, R.string.photo));
            photoHead.setSubType(5);
            mData.add(photoHead);
            UserHomePageItem photoItem = new UserHomePageItem(20);
            photoItem.setPhotos(photos);
            photoItem.setMe(isMyHomepage);
            // Photos are limited only on another user's page without photo auth; for example,
            // another user with is_photo_auth 0 gets a limited grid, while the own page never
            // does.
            photoItem.setLimitPhoto(!isMyHomepage && mUserInfo.getIs_photo_auth() != 1);
            mData.add(photoItem);
        }

        List videos = mUserInfo.getVideo_list();
        // The owner sees the video section even with zero videos; other users see it only when
        // they have at least one.
        if (videos.size() > 0 || isMyHomepage) {
            UserHomePageItem videoHead = new UserHomePageItem(4);
            videoHead.setTitle(ResGetterKt.loadString(this, R.string.video));
            videoHead.setShowArrow(false);
            videoHead.setSubType(6);
            mData.add(videoHead);
            UserHomePageItem videoItem = new UserHomePageItem(21);
            videoItem.setVideos(videos);
            // Videos are unlimited when the user has video auth 1 or the page is the viewer's own.
            videoItem.setLimitVideo(!(mUserInfo.getIs_video_auth() == 1 || isMyHomepage));
            videoItem.setUser(mUserInfo);
            videoItem.setMe(isMyHomepage);
            mData.add(videoItem);
        }

        List<GiftEnty> gifts = mUserInfo.getGift_wall();
        // A null or empty gift wall skips the gift section entirely.
        if (gifts != null && gifts.size() > 0) {
            UserHomePageItem giftHead = new UserHomePageItem(4);
            giftHead.setTitle(ResGetterKt.loadString(this, R.string.gift));
            giftHead.setSubType(17);
            giftHead.setShowArrow(false);
            mData.add(giftHead);
            UserHomePageItem giftItem = new UserHomePageItem(17);
            giftItem.setGifts(gifts);
            mData.add(giftItem);
        }

        UserHomePageItem location = new UserHomePageItem(18);
        mData.add(location);
    }

    /**
     * Wraps a tag list in a row of the given type.
     */
    private UserHomePageItem buildTagItem(List<UserTag> tags, int type) {
        UserHomePageItem item = new UserHomePageItem(type);
        item.setTags(tags);
        return item;
    }
}
