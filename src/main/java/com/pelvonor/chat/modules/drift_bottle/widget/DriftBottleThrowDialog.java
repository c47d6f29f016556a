/*
 * Full-screen input dialog for writing and sending a new bottle. onCreate adapts a shared
 * title-bar layout: it hides the back arrow, divider and right image, labels the left side
 * "cancel" and the right side "throw out", and makes the bar transparent. A watcher on the edit
 * text enforces the 60-character message and colors the throw label blue when there is text and
 * grey when there is none. Tapping throw with non-blank text posts it. On success the host
 * DriftBottleActivity plays the throw animation and reloads its data, and the dialog closes. Night
 * styling and an optional background image are applied at the end of onCreate.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.drift_bottle.DriftBottleActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class DriftBottleThrowDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private boolean isDayTime = true;
    private EditText mBottleEdit = null;
    private RelativeLayout mContentLayout = null;
    private TextView mThrowBottle = null;
    private String bg_url;

    public DriftBottleThrowDialog(Context context, boolean isDayTime, String bg_url) {
        // Uses the dialoginput style rather than the dialog style used by the other bottle
        // dialogs.
        super(context, R.style.dialoginput);
        View viewRank = getLayoutInflater().inflate(R.layout.activity_drift_bottle_throw_bottle, null);
        super.setContentView(viewRank);

        this.mContext = context;
        this.isDayTime = isDayTime;
        this.bg_url = bg_url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View top_left_back_img = findViewById(R.id.top_left_back_img);
        top_left_back_img.setVisibility(View.GONE);
        View head_line = findViewById(R.id.head_line);
        head_line.setVisibility(View.GONE);
        View floatTop = findViewById(R.id.floatTop);
        floatTop.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        TextView top_left_back_text = (TextView) findViewById(R.id.top_left_back_text);
        top_left_back_text.setText(mContext.getResources().getString(R.string.cancel));
        findViewById(R.id.backBtn).setOnClickListener(this);
        // The title id comes from com.lihang.R rather than the app's R class.
        TextView drift_bottle_title = (TextView) findViewById(com.lihang.R.id.title);
        drift_bottle_title.setText(mContext.getResources().getString(R.string.drift_bottle_throw_bottle));
        findViewById(R.id.top_right_img).setVisibility(View.GONE);
        mThrowBottle = (TextView) findViewById(R.id.top_right_text);
        mThrowBottle.setText(mContext.getResources().getString(R.string.drift_bottle_throw_out));
        mThrowBottle.setTextColor(mContext.getResources().getColor(R.color.black9));
        findViewById(R.id.rightBtn).setOnClickListener(this);

        mBottleEdit = (EditText) findViewById(R.id.drift_bottle_throw_edittext);
        mContentLayout = (RelativeLayout) findViewById(R.id.drift_bottle_throw_layout);

        mBottleEdit.addTextChangedListener(new TextWatcher() {
            // Holds the CharSequence handed to beforeTextChanged, and afterTextChanged checks its
            // length.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mBottleEdit.getSelectionStart();
                selectionEnd = mBottleEdit.getSelectionEnd();
                // When over 60, shows the limit toast and deletes from one before the cursor up to
                // the selection end. It then writes the text back and moves the cursor to the end.
                // For example, with the caret at 61 and no selection, delete(60, 61) removes the
                // 61st character.
                if (temp.length() > 60) {
                    ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.drift_bottle_edit_bottle_max_60));
                    s.delete(selectionStart - 1, selectionEnd);
                    mBottleEdit.setText(s);
                    mBottleEdit.setSelection(s.length());
                }

                // Runs after any trimming, so the label color reflects the final text: blue when
                // non-empty, grey (black9) when empty.
                if (s.toString().length() > 0) {
                    mThrowBottle.setTextColor(mContext.getResources().getColor(R.color.blue));
                } else {
                    mThrowBottle.setTextColor(mContext.getResources().getColor(R.color.black9));
                }
            }
        });

        // Taps anywhere on the content area are replayed on the edit text as a down/up pair
        mContentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long mCurTime = SystemClock.uptimeMillis();
                MotionEvent mDownEvent = MotionEvent.obtain(mCurTime, mCurTime, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
                // The synthetic up event is stamped 1000 ms after the down event at the same
                // coordinates. getX and getY are relative to the content layout, so the points
                // land where the user touched it.
                MotionEvent mUpEvent = MotionEvent.obtain(mCurTime + 1000, mCurTime + 1000, MotionEvent.ACTION_UP, event.getX(), event.getY(), 0);

                mBottleEdit.onTouchEvent(mDownEvent);
                mBottleEdit.onTouchEvent(mUpEvent);

                // The events come from MotionEvent.obtain's pool, so they are handed back once the
                // edit text has processed them.
                mDownEvent.recycle();
                mUpEvent.recycle();

                // Returning false does not consume the touch, so it still reaches the layout's own
                // onTouchEvent.
                return false;
            }
        });

        // Night mode darkens the edit text, lightens the cancel label and title, and swaps the
        // content background.
        if (!isDayTime) {
            mBottleEdit.setTextColor(mContext.getResources().getColor(R.color.black3));
            top_left_back_text.setTextColor(mContext.getResources().getColor(R.color.whiteE));
            drift_bottle_title.setTextColor(mContext.getResources().getColor(R.color.white));
            mContentLayout.setBackgroundResource(R.drawable.drift_bottle_content_night_bg);
        }

        if (bg_url != null) {
            ImageView drift_bottle_throw_bg = (ImageView) findViewById(R.id.drift_bottle_throw_bg);
            OtherUtils.displayImage(mContext, bg_url, drift_bottle_throw_bg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                dismiss();
                break;

            case R.id.rightBtn:
                String throwText = mBottleEdit.getText().toString();
                // Blank or whitespace-only text shows a long toast and sends nothing; otherwise
                // the untrimmed text is posted.
                if (throwText == null || throwText.trim().isEmpty()) {
                    ToastUtils.getInstance().showToast(mContext, "请输入你想说的话", Toast.LENGTH_LONG).show();
                    return;
                }
                doThrow(throwText);
                break;
        }
    }

    /**
     * Posts the text as the form parameter "content". The response listener first hides the
     * keyboard. It then reads "status", so a response without that field makes getString throw
     * into the catch, and nothing further happens.
     */
    private void doThrow(final String throwText) {
        String url = ApiUtils.getApiBottleSend();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", throwText);
        NormalPostRequest myReq = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            OtherUtils.hideSoftInputFromWindow(mBottleEdit);
                            jsonObject.getString("status");
                            // The success path runs only when showErrorCode returns false.
                            if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                                // If the context is not a DriftBottleActivity, a successful send
                                // leaves the dialog open.
                                if (mContext instanceof DriftBottleActivity) {
                                    ((DriftBottleActivity) mContext).throwOneBottleAnimation();
                                    ((DriftBottleActivity) mContext).initData();
                                    dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // A network failure leaves the dialog open with the typed text intact, and a message
            // is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
            }
        }, params);

        // 5 s timeout, no retries, backoff multiplier 1.0. The POST is sent only once.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                1.0f));

        MySingleton.getInstance().getRequestQueue().add(myReq);
    }

    /**
     * Delegates to Dialog's default handling, which cancels the dialog when it is cancelable.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
