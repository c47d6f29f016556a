/*
 * Shows a two-column paged grid of dating profiles loaded from the server; each card opens either
 * a video call or the profile page. innerLazyLoad, pull-to-refresh and the back-to-top button
 * reset to page 1, while the load-more callback advances the page. getDataFromServer uses
 * isLoading to keep requests from overlapping and appends only entries whose uid is not already
 * shown. On failure it steps pageIndex back so the same page is requested again. Holders start a
 * wave animation on bind and stop it when recycled.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.CountryView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.widgets.CircularWaveView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;

import java.util.ArrayList;
import java.util.List;

public class IndexDatingFragment extends BaseFragment {
  /**
   * Cached root view; once set, later onCreateView calls skip inflating and initView and return
   * the same view.
   */
  private View contentView;
  private SwipeRefreshLayout refreshLayout;
  private LoadMoreRecyclerView recyclerView;
  private DatingListAdapter adapter;
  /**
   * 1-based page number sent to the server; raised before a load-more request and lowered again if
   * that request fails.
   */
  private int pageIndex = 1;
  /**
   * Backing list of the adapter, kept free of repeats by uid through DatingListBean.equals.
   */
  private List<DatingListModel.DatingListBean> datas = new ArrayList<>();
  /**
   * Cleared in the success handler's finally block and in the error handler.
   */
  private boolean isLoading = false;
  private Typeface typeface;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (contentView == null) {
      contentView = inflater.inflate(R.layout.fragment_index_dating, container, false);

      typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");

      initView();
    }
    return contentView;
  }

  private void initView() {
    refreshLayout = contentView.findViewById(R.id.xSwipeRefreshLayout);
    // The refresh spinner cycles through these four colors.
    refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
    refreshLayout.setOnRefreshListener(() -> {
      pageIndex = 1;
      getDataFromServer();
    });
    recyclerView = contentView.findViewById(R.id.home_recycleview);
    // Two columns; each holder sizes its avatar to half the screen width minus margins.
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(decor);
    adapter = new DatingListAdapter();
    recyclerView.setAdapter(adapter);
    // If a request is already running the call is dropped, and that request's handler resets
    // pageIndex to the page it asked for, undoing this increment. For example, with page 2 in
    // flight, load more sets 3 and the response puts it back to 2.
    recyclerView.setOnLoaMoreListener(() -> {
      pageIndex++;
      getDataFromServer();
    });
    BackTopView backToTopView = contentView.findViewById(R.id.backTopView);
    backToTopView.setRecyclerView(recyclerView);
    backToTopView.setOnBackTopListener(() -> {
      refreshLayout.setRefreshing(true);
      pageIndex = 1;
      getDataFromServer();
    });
  }

  @Override
  protected void innerLazyLoad() {
    pageIndex = 1;
    refreshLayout.setRefreshing(true);
    getDataFromServer();
  }

  private void getDataFromServer() {
    // Only stops the spinner, so a pull-to-refresh during a load is dropped rather than queued.
    if (isLoading) {
      refreshLayout.setRefreshing(false);
      return;
    }
    isLoading = true;
    // The page this request was made for; a call dropped meanwhile does not change it.
    final int requestPage = pageIndex;
    String url = ApiUtils.getApiUserInfo("dating_list&page=" + pageIndex);
    JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
      try {
        pageIndex = requestPage;
        // When showErrorCode reports a server error code, no data is applied and a page above 1 is
        // stepped back, so the next load more asks for the same page; page 3 failing leaves
        // pageIndex at 2.
        if (MySingleton.showErrorCode(getContext(), jsonObject)) {
          if (pageIndex > 1) {
            pageIndex = pageIndex-1;
          }
        } else {
          DatingListModel datingListModel = JSONUtil.fromJSON(jsonObject, DatingListModel.class);
          LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
          if (pageIndex == 1) {
            // Page 1 replaces the whole list; later pages append to it.
            datas.clear();
          }
          List<DatingListModel.DatingListBean> list = new ArrayList<>();
          if (datingListModel.dating_list != null) {
            for (DatingListModel.DatingListBean bean: datingListModel.dating_list) {
              // Skips any entry whose uid is already in datas, using equals on uid.
              if (!datas.contains(bean)) {
                datas.add(bean);
                list.add(bean);
              }
            }
            // Counted before duplicates are removed, so a full page keeps paging open. For
            // example, 10 returned with 2 already shown still counts as 10, so more data may
            // follow.
            if (datingListModel.dating_list.size() < 10) {
              status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
            }
          } else {
            // A missing list also ends paging.
            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
          }
          recyclerView.setStatus(status);
          // Redraws the whole grid rather than inserting only the new range.
          adapter.notifyDataSetChanged();
        }
        refreshLayout.setRefreshing(false);
        recyclerView.loadingComplete();
      } catch (Exception e) {
        LogUtil.log("异常了");
        e.printStackTrace();
        // Any exception while applying the response, such as a parse failure, also steps the page
        // back and stops both loading indicators.
        if (pageIndex > 1) {
          pageIndex = pageIndex-1;
        }
        refreshLayout.setRefreshing(false);
        recyclerView.loadingComplete();
      } finally {
        // Runs on every path of the success handler, including after an exception, so later loads
        // are not blocked.
        isLoading = false;
      }
    }, volleyError -> {
      // Network errors step the page back the same way as server error codes.
      pageIndex = requestPage;
      if (pageIndex > 1) {
        pageIndex = pageIndex-1;
      }
      refreshLayout.setRefreshing(false);
      recyclerView.loadingComplete();
      isLoading = false;
    });
    // Sets a 5000 ms timeout with up to 3 retries at the same timeout.
    request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
    MySingleton.getInstance().addToRequestQueue(request);
  }

  /**
   * Shared by the card, the avatar and the call button. Each of them carries its holder as tag, so
   * only the clicked view's id picks the action: the call button starts a video chat, and anything
   * else opens the profile.
   */
  private View.OnClickListener onClickListener = v -> {
    DatingListViewHolder holder = (DatingListViewHolder) v.getTag();
    if (v.getId() == R.id.iv_speed_dating_bottom_bg) {
      AVChatController.getInstance().startVideoChat(getActivity(), holder.data.uid, CreateInType.MAIN.getValue(), null);
    } else {
      // uid is parsed as an int for the profile screen; request code 1 goes to the hosting
      // activity's onActivityResult.
      getActivity().startActivityForResult((new Intent(getActivity(), HomepageActivity.class)).putExtra("uid", Integer.parseInt(holder.data.uid)).putExtra("avatar", holder.data.avatar).putExtra("nickname", holder.data.nickname), 1);
    }
  };

  public class DatingListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set on every bind so the click handler sees the bean currently shown.
     */
    private DatingListModel.DatingListBean data;

    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private ImageView iv_speed_dating_bottom_bg;
    private TextView tvDesc;
    private CountryView countryView;
    private TextView tvCountry;
    private CircularWaveView circularWaveView;

    private View animationLayout;

    DatingListViewHolder(View itemView) {
      super(itemView);

      itemView.setOnClickListener(onClickListener);
      itemView.setTag(this);
      avatarView = itemView.findViewById(R.id.avatar);
      // Half of the screen width minus 44dp. On a 1080px screen where 44dp is 132px, this gives
      // (1080 - 132) / 2 = 474px for both width and height.
      int size = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(44)) / 2;
      ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
      layoutParams.width = size;
      layoutParams.height = size;
      avatarView.setLayoutParams(layoutParams);
      avatarView.setOnClickListener(onClickListener);
      avatarView.setTag(this);
      iv_speed_dating_bottom_bg = itemView.findViewById(R.id.iv_speed_dating_bottom_bg);
      iv_speed_dating_bottom_bg.setOnClickListener(onClickListener);
      iv_speed_dating_bottom_bg.setTag(this);
      nicknameView = itemView.findViewById(R.id.nickname);
      tvDesc = itemView.findViewById(R.id.tv_desc);
      countryView = itemView.findViewById(R.id.country_view);
      animationLayout = itemView.findViewById(R.id.animationLayout);
      ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) animationLayout.getLayoutParams();
      // Offsets the animation layout so its far edge sits 16dp past the avatar's width; in
      // right-to-left layouts the offset goes on the right side.
      if (OtherUtils.isRTL()){
        layoutParams1.rightMargin = size - layoutParams1.width + ScreenUtil.dip2px(16);
      }else{
        layoutParams1.leftMargin = size - layoutParams1.width + ScreenUtil.dip2px(16);
      }

      circularWaveView = itemView.findViewById(R.id.circularWaveView);
    }

    /**
     * Stops the wave started in onBindViewHolder; called from the adapter's onViewRecycled.
     */
    public void onViewRecycled() {
      circularWaveView.stopAnimation();
    }
  }

  private class DatingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    DatingListAdapter() {
      this.inflater = LayoutInflater.from(getContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new DatingListViewHolder(inflater.inflate(R.layout.index_dating_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      DatingListViewHolder datingListViewHolder = (DatingListViewHolder) holder;
      DatingListModel.DatingListBean data = (DatingListModel.DatingListBean) getItemData(position);
      datingListViewHolder.data = data;

      datingListViewHolder.avatarView.setImageURI(OtherUtils.getFileUrl(data.room_cover));
      datingListViewHolder.nicknameView.setText(data.nickname);
      // Builds text like "[dd] 30/" followed by the min string, which formatWealth renders with
      // 20dp by 20dp sizing.
      String format = String.format("[dd] %s/%s", data.video_chat_price, getContext().getString(R.string.min));
      datingListViewHolder.tvDesc.setText(WealthUtil.formatWealth(getContext(), format, OtherUtils.dpToPx(20), OtherUtils.dpToPx(20)));
      datingListViewHolder.countryView.setData(data.country_code, data.country_flag);
      // Starts the wave only if it is not already running, since a rebound holder may still be
      // animating.
      if (!datingListViewHolder.circularWaveView.isAnimationPlaying()) {
        datingListViewHolder.circularWaveView.startAnimation();
      }

    }

    @Override
    public int getItemCount() {
      return datas == null ? 0 : datas.size();
    }

    private Object getItemData(int position) {
      return datas.get(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
      super.onViewRecycled(holder);
      LogUtil.log("onViewRecycled");
      // Only holders of this type own a wave animation to stop.
      if (holder instanceof DatingListViewHolder) {
        ((DatingListViewHolder) holder).onViewRecycled();
      }
    }
  }

  static class DatingListModel {
    List<DatingListBean> dating_list;

    static class DatingListBean {
      String id;
      String uid;
      String nickname;
      public String avatar;
      public String sign;
      int age;
      int gender;
      String room_cover;
      public String country_code;
      public String country_flag;
      public String city;
      String dating_tag_text;
      int live_level;
      public String noble_level;
      String distance_text;
      public String video_chat_price;
      public String video_chat_price_text;

      @Override
      public boolean equals(Object obj) {
        if (obj instanceof DatingListBean) {
          // Equality is by uid alone, which is what datas.contains relies on to drop repeated
          // profiles across pages.
          return uid.equals(((DatingListBean) obj).uid);
        }
        return false;
      }

      @Override
      public int hashCode() {
        // Matches equals by hashing only uid, and returns 0 for a null uid.
        return uid == null ? 0 : uid.hashCode();
      }
    }
  }

  /**
   * Adds 6dp on every side of each item, so neighbouring cards sit 12dp apart and edge cards sit
   * 6dp from the list edge.
   */
  private RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
    int padding;

    {
      padding = ScreenUtil.dip2px(6);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      outRect.set(padding, padding, padding, padding);
    }
  };

}
