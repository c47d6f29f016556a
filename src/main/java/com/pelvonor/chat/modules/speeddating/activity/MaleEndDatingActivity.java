/*
 * Shows the rating screen after a paid video chat ends. It reads the partner's uid, chat id and
 * call duration from the launching Intent, fetches the partner's avatar, nickname, coin amount and
 * per-star reason tags, then lets the user pick a star rating, one reason tag and up to 50
 * characters of text before sending the grade. Star clicks update mStarStatus and mIvStars
 * together, getStar counts the leading lit stars, and that count selects which tag list fills the
 * flow layout. init must find the views before parseIntent writes to them and before initData
 * reads uid and coinChatId. Every finish call reopens the speed-dating screen while the app is
 * still in speed-dating mode.
 */
package com.pelvonor.chat.modules.speeddating.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.model.GradeChatPageInfo;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.utils.WealthUtil;

import java.util.ArrayList;
import java.util.List;

public class MaleEndDatingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Counter text shown under the input, e.g. "12/50" after twelve characters; 50 matches the cap
     * enforced in the watcher.
     */
    private static final String INPUT_NUMBER_FORMAT = "%d/50";
    public static final String UID = "uid";
    public static final String COIN_CHAT_ID = "coin_chat_id";
    public static final String CALL_DURATION = "call_duration";

    private TitleBarLayout mTitleBarLayout;
    private SimpleDraweeView mSdvAvatar;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvMoney;
    private LinearLayout mLlStarContainer;
    /**
     * One entry per child of the star container, in layout order; mStarStatus holds the lit state
     * at the same index, so the two lists must be rebuilt together.
     */
    private List<ImageView> mIvStars = new ArrayList<>();
    private List<Boolean> mStarStatus = new ArrayList<>();
    private LinearLayout mLlReason;
    private EditText mEtContent;
    private TextView mTvInputNumber;
    private FlowLayout mFlReason;
    private String uid;
    /**
     * Starts empty, but parseIntent overwrites it with whatever the extra holds, which is null
     * when the extra is missing.
     */
    private String coinChatId = "";
    /**
     * Position of the checked reason CheckBox inside mFlReason, or -1 when none is checked; reset
     * each time the tag list is rebuilt.
     */
    private int mCurrentSelectedTagIndex = -1;
    /**
     * Stays null until the page-info request succeeds, so star clicks before then show no reason
     * tags.
     */
    private GradeChatPageInfo mChatInfo;
    private String mGradeId;// 标签id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.male_end_dating_activity);

        init();
    }

    /**
     * Finds and wires the views, then reads the Intent and starts loading; parseIntent has to run
     * after mTvTime is found, and initData after parseIntent because the request URL is built from
     * uid and coinChatId.
     */
    private void init() {
        mTitleBarLayout = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBarLayout.setBarTitle(getString(R.string.video_chat_end));
        mTitleBarLayout.setOnBarClickListener(this);
        mSdvAvatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        mTvName = (TextView) findViewById(R.id.tv_nickname);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvMoney = (TextView) findViewById(R.id.tv_money);
        initStar();
        mLlReason = (LinearLayout) findViewById(R.id.ll_reason_container);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mEtContent = (EditText) findViewById(R.id.et_input);
        mTvInputNumber = (TextView) findViewById(R.id.tv_input_number);
        mEtContent.addTextChangedListener(watcher);
        mFlReason = (FlowLayout) findViewById(R.id.fl_reason);
        parseIntent();
        initData();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            uid = intent.getStringExtra(UID);
            coinChatId = intent.getStringExtra(COIN_CHAT_ID);
            String callDuration = intent.getStringExtra(CALL_DURATION);
            // The duration arrives already formatted and is shown as is; without it the time row
            // is removed from the layout rather than left blank.
            if (!TextUtils.isEmpty(callDuration)) {
                mTvTime.setText(callDuration);
                mTvTime.setVisibility(View.VISIBLE);
            } else {
                mTvTime.setVisibility(View.GONE);
            }
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trims anything past 50 characters, e.g. a 60-character paste keeps its first 50.
            // setText fires this watcher again with length 50, which skips the trim and only
            // refreshes the counter; setSelection then moves the cursor to the end.
            if (s.length() > 50) {
                String str = s.subSequence(0, 50).toString();
                mEtContent.setText(str);
                mEtContent.setSelection(50);
            }
            mTvInputNumber.setText(String.format(INPUT_NUMBER_FORMAT, s.length() > 50 ? 50 : s.length()));
        }
    };

    private void initData() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        // The uid and chat id are appended to the query unencoded; the reply's
        // grade_chat_page_info field is parsed into GradeChatPageInfo.
        String api = ApiUtils.getApiUserInfo("grade_chat_page_info&uid=" + uid + "&coin_chat_id=" + coinChatId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, response -> {
            try {
                // The loading popup is hidden on both the success and the error path, before any
                // parsing that could throw.
                PopLoading.getInstance().hide(this);
                if (!MySingleton.showErrorCode(this, response)) {
                    GradeChatPageInfo chatInfo = JSONUtil.fromJSON(response.optString("grade_chat_page_info"), GradeChatPageInfo.class);
                    setData(chatInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this, error);
        });

        // Volley retry policy: 5000 ms per attempt and 3 retries with multiplier 1.0, so the
        // timeout stays 5 s and there are at most four attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void setData(GradeChatPageInfo chatInfo) {
        // A missing page info closes the screen; through the finish override this can send the
        // user straight back to speed dating.
        if (chatInfo == null) {
            finish();
            return;
        }

        mChatInfo = chatInfo;
        GradeChatPageInfo.UserInfoBean userInfo = chatInfo.getUser_info();
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(userInfo.getAvatar()));
        mTvName.setText(userInfo.getNickname());
        // Chat coins are formatted by WealthUtil at a 20 dp by 20 dp size, converted to pixels.
        mTvMoney.setText(WealthUtil.formatWealth(this, chatInfo.getChat_coins(), OtherUtils.dpToPx(20), OtherUtils.dpToPx(20)));
    }

    private void initStar() {
        mLlStarContainer = (LinearLayout) findViewById(R.id.ll_star_container);
        mStarStatus.clear();
        mIvStars.clear();
        // Every child of the star container must be an ImageView, since it is cast; its index is
        // stored as its tag so clickStar can tell which star was hit.
        for (int i = 0; i < mLlStarContainer.getChildCount(); i++) {
            mStarStatus.add(false);
            View childAt = mLlStarContainer.getChildAt(i);
            childAt.setTag(i);
            mIvStars.add((ImageView) childAt);
            childAt.setOnClickListener(v -> {
                clickStar(v);
            });
        }
    }

    /**
     * Clicking an unlit star lights it and all stars before it; clicking a lit star turns it and
     * everything after it off. E.g. with three lit, tapping the third leaves two, tapping the
     * first leaves zero, and tapping the fifth lights all five.
     */
    private void clickStar(View v) {
        // Cleared to "0" because the tag list is rebuilt for the new rating and any earlier tag no
        // longer applies.
        mGradeId = "0";
        int tag = (int) v.getTag();
        if (mStarStatus.get(tag)) {
            for (int i = 0; i < mStarStatus.size(); i++) {
                if (i < tag) {
                    mStarStatus.set(i, true);
                    mIvStars.get(i).setImageResource(R.drawable.icon_starclick);
                } else {
                    mStarStatus.set(i, false);
                    mIvStars.get(i).setImageResource(R.drawable.icon_stardefault);
                }
            }
        } else {
            for (int i = 0; i < mStarStatus.size(); i++) {
                if (i <= tag) {
                    mStarStatus.set(i, true);
                    mIvStars.get(i).setImageResource(R.drawable.icon_starclick);
                } else {
                    mStarStatus.set(i, false);
                    mIvStars.get(i).setImageResource(R.drawable.icon_stardefault);
                }
            }
        }
        showCommentReason(getStar());
    }

    /**
     * Clears the old tags and selection, then picks the tag list for the rating. A rating of 0
     * falls into default and leaves list null, so the reason area is hidden, as it is when page
     * info or its star tags are absent.
     */
    private void showCommentReason(int star) {
        mFlReason.removeAllViews();
        mCurrentSelectedTagIndex = -1;
        if (mChatInfo == null || mChatInfo.getStar_tag() == null) {
            mLlReason.setVisibility(View.GONE);
            return;
        }
        GradeChatPageInfo.StarTag starTag = mChatInfo.getStar_tag();

        List<GradeChatPageInfo.TagBean> list = null;
        switch (star) {
            case 1:
                list = starTag.getStar_1();
                break;
            case 2:
                list = starTag.getStar_2();
                break;
            case 3:
                list = starTag.getStar_3();
                break;
            case 4:
                list = starTag.getStar_4();
                break;
            case 5:
                list = starTag.getStar_5();
                break;
            default:
                break;
        }

        if (list == null || list.isEmpty()) {
            mLlReason.setVisibility(View.GONE);
            return;
        } else {
            mLlReason.setVisibility(View.VISIBLE);
        }

        showReasonTag(list);
    }

    /**
     * Counts lit stars from the first up to the first unlit one; clickStar always lights a prefix,
     * so this equals the number lit.
     */
    private int getStar() {
        int starNum = 0;
        for (int i = 0; i < mStarStatus.size(); i++) {
            if (mStarStatus.get(i)) {
                starNum++;
            } else {
                break;
            }
        }
        return starNum < 0 ? 0 : starNum;
    }

    /**
     * Inflates one CheckBox per tag and stores the tag id and its list position on it; the
     * position equals its child index in mFlReason because the views are added in list order after
     * removeAllViews.
     */
    private void showReasonTag(List<GradeChatPageInfo.TagBean> list) {
        mFlReason.removeAllViews();
        CheckBox tagCheck;
        for (int i = 0; i < list.size(); i++) {
            tagCheck = (CheckBox) LayoutInflater.from(this).inflate(R.layout.cb_reason_view, mFlReason, false);
            tagCheck.setText(list.get(i).getContent());
            tagCheck.setTag(R.id.av_chat_comment_tag_id, list.get(i).getId());
            tagCheck.setTag(R.id.av_chat_comment_tag_index, i);
            tagCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps a single selection: checking a box unchecks the previous one by its
                    // child index, then records the new id and index. The setChecked(false) call
                    // re-enters this listener with isChecked false, which does nothing.
                    if (isChecked) {
                        try {
                            mGradeId = buttonView.getTag(R.id.av_chat_comment_tag_id).toString();
                            if (mCurrentSelectedTagIndex != -1) {
                                CheckBox child = (CheckBox) mFlReason.getChildAt(mCurrentSelectedTagIndex);
                                child.setChecked(false);
                            }
                            mCurrentSelectedTagIndex = Integer.parseInt(buttonView.getTag(R.id.av_chat_comment_tag_index).toString());
                        } catch (Exception e) {
                        }
                    }
                }
            });
            mFlReason.addView(tagCheck);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    /**
     * Rejects a submit with no stars. A star count above zero means clickStar has run, so mGradeId
     * is at least "0". Only the free text goes through Uri.encode; the other values are appended
     * as they are. On success the screen finishes, which may reopen speed dating.
     */
    private void submit() {
        if (getStar() == 0) {
            ToastUtils.getInstance().showToast("请先评价");
            return;
        }
        PopLoading.getInstance().setText("提交评价").show(this);
        String api = ApiUtils.getApiCoinGrade("&to_uid=" + uid + "&star=" + getStar() + "&grade_id=" + mGradeId + "&coin_chat_id=" + coinChatId + "&content=" + Uri.encode(mEtContent.getText().toString()));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, response -> {
            try {
                PopLoading.getInstance().hide(this);
                if (!MySingleton.showErrorCode(this, response)) {
                    ToastUtils.getInstance().showToast("提交完成");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this, error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Runs the normal finish, then reopens speed dating through SpeedDatingActivity.start while
     * the app-wide speed-dating flag is on; this applies to every finish on this screen, including
     * after a submit and after a failed load.
     */
    @Override
    public void finish() {
        super.finish();
        if (!MyApplication.getInstance().isSpeedDating())
            return;
        SpeedDatingActivity.start(this);
    }
}
