/*
 * Shows a paged list of the fan clubs the current user has joined, fetched from the server and
 * drawn through FansClubAdapter. Pull-to-refresh, tapping the empty-state text, and a successful
 * renewal or badge action all reset mPage to 1 and call requestData. Scrolling to the end
 * increments mPage before the same call. requestData captures the page number when it sends the
 * request, and its response handler uses that number to decide whether to replace or append rows
 * and to set the recycler's load-more status. Row taps come back through the adapter's listener
 * interface. They open a confirmation dialog, send a badge request, open a homepage, or enter a
 * voice room.
 */
package com.pelvonor.chat.modules.me.fansclub;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.fansclub.model.FansClubListResponse;
import com.pelvonor.chat.modules.me.fansclub.model.FansClubModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FansClubActivity2 extends BaseActivity implements FansClubAdapter.OnFansClubItemClickListener {
	private TitleBarLayout mTitleBarLayout;
	private FansClubAdapter mAdapter;
	private LoadMoreRecyclerView mRecyclerView;
	/**
	 * Club rule text from the latest successful response. It stays null until one arrives, and
	 * while it is null the rules dialog falls back to built-in text.
	 */
	private FansClubListResponse.FansClubIntro mFansClubIntro;
	/**
	 * Page number shared by every caller of requestData, which reads it once when building the
	 * URL; it starts at 1.
	 */
	private int mPage = 1;
	private ProgressBar mProgressBar;
	private TextView mTvNoData;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_club_activity2);

		mTitleBarLayout = (TitleBarLayout) findViewById(R.id.titlebar);
		mTitleBarLayout.setOnBarClickListener(this);
		mTitleBarLayout.setBarTitle("粉丝团列表");
		mTitleBarLayout.setBarRightText(getString(R.string.rules));

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		mSwipeRefreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, Color.CYAN, Color.BLUE);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restarting at page 1 makes the response replace the rows instead of appending to
				// them.
				mPage = 1;

				requestData();
			}
		});

		mTvNoData = (TextView) findViewById(R.id.tv_no_data);
		// The empty-state text doubles as a retry button: it shows the spinner and hides itself
		// before reloading page 1.
		mTvNoData.setOnClickListener(v -> {
			mProgressBar.setVisibility(View.VISIBLE);
			mTvNoData.setVisibility(View.GONE);
			mPage = 1;

			requestData();
		});

		mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter keeps this list and clears or appends to it in refresh, so it must be a
		// mutable list.
		mAdapter = new FansClubAdapter(this, new ArrayList());
		mAdapter.setOnFansClubItemClickListener(this);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
			@Override
			public void onLoadMore() {
				// Advanced before the request; if a later page fails, the error handler steps it
				// back so the next load-more asks for the same page again.
				mPage++;

				requestData();
			}
		});

		requestData();
	}

	/**
	 * Fetches one page of joined clubs plus the club intro in a single call, with the two keys
	 * joined by a pipe and the page appended as a query parameter.
	 */
	private void requestData() {
		// Captured so the response handler uses the page this request asked for, even if mPage
		// changes before the reply arrives.
		final int page = mPage;
		String url = ApiUtils.getApiUserInfo("join_club_list|club_intro&page=" + page);
		JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
			mProgressBar.setVisibility(View.GONE);
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;

			// When showErrorCode reports a server error, the list is left unchanged and the status
			// stays normal.
			if (!MySingleton.showErrorCode(this, jsonObject)) {
				FansClubListResponse response = JSONUtil.fromJSON(jsonObject, FansClubListResponse.class);
				mFansClubIntro = response.getClub_intro();
				List<FansClubModel> list = response.getJoin_club_list();
				// Page 1 replaces the adapter's rows; later pages append to them.
				mAdapter.refresh(page == 1, list);
				if (page == 1) {
					// An empty first page hides the list and shows the empty-state text. A first
					// page of, for example, 7 items marks no more data because it is under 10.
					if (list == null || list.size() == 0) {
						mSwipeRefreshLayout.setVisibility(View.GONE);
						mTvNoData.setVisibility(View.VISIBLE);
					} else if (list.size() < 10) {
						status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
					}
				} else {
					// Later pages stop only on an empty reply. A short but non-empty page leaves
					// the status normal, so one more request is made, and that one returns empty.
					if (list == null || list.size() == 0) {
						status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
					}
				}
			}

			// Reached for both successful and server-error replies, so the load-more spinner
			// always finishes.
			mRecyclerView.setStatus(status);
			mRecyclerView.loadingComplete();
		}, (VolleyError volleyError) -> {
			mRecyclerView.loadingComplete();
			// After a failed first page, the empty-state text appears only while the list is
			// hidden, so a failed pull-to-refresh keeps the rows already shown.
			if (mPage == 1) {
				mProgressBar.setVisibility(View.GONE);
				if (mSwipeRefreshLayout.getVisibility() != View.VISIBLE) {
					mTvNoData.setVisibility(View.VISIBLE);
				}
				mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
			} else {
				mPage--;
				mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
			}

			MySingleton.showVolleyError(this, volleyError);
			mSwipeRefreshLayout.setRefreshing(false);
		});

		// Volley policy: 5-second timeout, up to 3 retries, and a backoff multiplier of 1.0, so
		// the timeout does not grow between attempts.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
		MySingleton.getInstance().getRequestQueue().add(request);
	}

	@Override
	public void onRenewClick(FansClubModel model) {
		PopConfirmView.getInstance()
				.setLayoutId(R.layout.customview_popconfirmview)
				.setTitle("续费")
				.setText("是否续费粉丝团？\n(" + model.getClub_coin() + "金币/月)")
				.setYesClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = ApiUtils.getApiClubJoin("&to_uid=" + model.getUid());
						final JsonObjectRequest request = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if (!MySingleton.showErrorCode(FansClubActivity2.this, response)) {
									ToastUtils.getInstance().showToast("续费成功");
									// Stores the returned club_pick string in preferences when the
									// reply includes it.
									if (response.has("club_pick")) {
										String pickStr = response.optString("club_pick");
										PreferenceManager.getInstance().setFansClubPick(pickStr);
									}

									// Reloads from page 1 with the refresh spinner showing, so the
									// rows show the server's data after renewal.
									mPage = 1;
									mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
									mSwipeRefreshLayout.setRefreshing(true);
									requestData();
								} else if (response.has("err_code") && "no_coin".equals(response.optString("err_code"))) {
									OnekeyRechargeView.getInstance()
											.setMsg("金币余额不足")
											.show(FansClubActivity2.this, "fansclub");
								}
							}
						}, new com.android.volley.Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								MySingleton.showVolleyError(FansClubActivity2.this, error);
							}
						});

						// No retries, so a paid renewal is never sent again after a timeout.
						request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
						MySingleton.getInstance().getRequestQueue().add(request);
					}
				}).show(this);
	}

	@Override
	public void onBadgeClick(FansClubModel model) {
		String url = ApiUtils.getApiFansClubPickBadge("&to_uid=" + model.getUid());
		final JsonObjectRequest request = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (!MySingleton.showErrorCode(FansClubActivity2.this, response)) {
					if (response.has("club_pick")) {
						String pickStr = response.optString("club_pick");
						PreferenceManager.getInstance().setFansClubPick(pickStr);
					}

					mPage = 1;
					mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
					requestData();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MySingleton.showVolleyError(FansClubActivity2.this, error);
			}
		});

		// Unlike renewal, this request is retried up to 3 times.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
		MySingleton.getInstance().getRequestQueue().add(request);
	}

	@Override
	public void onAvatarClick(FansClubModel model) {
		Intent intent = new Intent(this, HomepageActivity.class);
		intent.putExtra("uid", model.getUid());
		startActivity(intent);
	}

	@Override
	public void onFansItemClick(FansClubModel model) {
		// A user who is in a room or live is opened in that voice room; otherwise the homepage
		// opens, as for an avatar tap.
		if ("1".equals(model.getIn_room()) || "1".equals(model.getIs_live())) {
			// Entering a room is refused with a long toast while a video chat is not idle or speed
			// dating is not in its idle state.
			if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle
					|| MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_IDLE) {
				ToastUtils.getInstance().showToast(FansClubActivity2.this, "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
				return;
			}

			RoomController.getInstance().startVoiceRoom(FansClubActivity2.this, String.valueOf(model.getUid()));
		} else {
			Intent intent = new Intent(this, HomepageActivity.class);
			intent.putExtra("uid", model.getUid());
			startActivity(intent);
		}
	}

	@Override
	public void onBarRightTextClick() {
		// Built-in rules text, used until a response has supplied a club intro.
		String message = "1、粉丝团员享有排名靠前、主播徽章等特权\n" +
				"\n" +
				"2、主播徽章不可取消，只能佩戴另外的徽章覆盖。\n" +
				"\n" +
				"3、粉丝团员需要每月续费，过期则无法享有特权";
		String title = "规则";
		// Once any page has loaded successfully, the server's intro text and title replace both
		// defaults.
		if (mFansClubIntro != null) {
			message = mFansClubIntro.getIntro();
			title = mFansClubIntro.getDetail_name();
		}

		PopConfirmView.getInstance()
				.setTitle(title)
				.setLayoutId(R.layout.action_rule_popconfirmview)
				.setText(message, false)
				.setNoText("")
				.setYesText("知道了")
				.show(this);
	}
}
