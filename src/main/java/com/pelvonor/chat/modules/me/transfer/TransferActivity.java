/*
 * Lets the user send coins to another user in two server round trips. onResume loads the balance,
 * fee text and ratio; transfer() checks the typed amount against that balance, then getTransfer(0)
 * asks the server for a fee preview shown in TransferDialog. Confirming the dialog calls
 * getTransfer(1), which performs the transfer, posts the resulting transfer message into the chat
 * event streams and opens the chat with the recipient. The recipient's id, avatar and name arrive
 * as intent extras and are read once in onCreate.
 */
package com.pelvonor.chat.modules.me.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.im.model.LKCustomTransferMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONObject;

public class TransferActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarLayout mTitleBar;
    private EditText mEtInput;
    private ImageView mIvClear;
    private TextView mTvMyDiamond;
    private String mMyDiamonds;
    private SimpleDraweeView mSdvAvatar;
    private String mName, mAvatar, mId;
    private TextView mTvName, mTvCost;
    private String transfer_info;
    private String transfer_ratio;


    /**
     * The extra keys written here must match the ones read back in onCreate.
     */
    public static void startActivity(Context context, String avatars, String nick, String id) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("to_id", id);
        intent.putExtra("avatar", avatars);
        intent.putExtra("name", nick);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        Intent intent = getIntent();
        mName = intent.getStringExtra("name");
        mAvatar = intent.getStringExtra("avatar");
        mId = intent.getStringExtra("to_id");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the balance each time the screen returns, for example
        // after leaving to recharge.
        initData();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle(R.string.transfer);
        mEtInput = findViewById(R.id.et_input);
        mTvMyDiamond = findViewById(R.id.tv_my_diamond);
        mTvMyDiamond.setOnClickListener(this);
        mIvClear = findViewById(R.id.iv_clear);
        mIvClear.setOnClickListener(this);

        mEtInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return false;
            }
        });
        // Enter on key-up starts the same transfer as the button; returning false lets the key
        // event continue to the EditText.
        mEtInput.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                transfer();
            }
            return false;
        });

        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input made only of spaces keeps the clear icon hidden.
                if (mEtInput.getText().toString().trim().length() > 0) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
            }
        });

        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mTvName = findViewById(R.id.tv_name);
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(mAvatar));
        mTvName.setText(mName);
        mTvCost = findViewById(R.id.tv_cost);
        findViewById(R.id.tv_transfer).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                transfer();
            }
        });
    }

    private void initData() {

        String uri = ApiUtils.getApiUserInfo("transfer_ratio|coins|money|transfer_info");
        JsonObjectRequest request = new JsonObjectRequest(uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The three fields are read only when showErrorCode reports no error; a
                    // missing key throws JSONException, which is caught and logged so the screen
                    // keeps its earlier values.
                    if (!MySingleton.showErrorCode(TransferActivity.this, response)) {
                        mMyDiamonds = response.getString("coins");
                        transfer_info = response.getString("transfer_info");
                        transfer_ratio = response.getString("transfer_ratio");
                        setData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(TransferActivity.this, error);
            }
        });
        MySingleton.getInstance().sendRequest(request);
    }

    private void setData() {
        mTvMyDiamond.setText(": " + OtherUtils.format3Num(mMyDiamonds));
        mTvCost.setText(transfer_info);
        // Posting defers showing the keyboard until the EditText has been laid out.
        mEtInput.post(new Runnable() {
            @Override
            public void run() {
                OtherUtils.showSoftInputFromWindow(mEtInput);
            }
        });
    }

    private void transfer() {
        String amount = mEtInput.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            ToastUtils.getInstance().showToast(getString(R.string.your_should_input_the_amount));
            return;
        }
        // Non-digit input such as "12.5" or "-3" is dropped with no message.
        if (!TextUtils.isDigitsOnly(amount)) {
            return;
        }
        // Until initData has succeeded there is no balance to compare against, so transfers are
        // ignored.
        if (mMyDiamonds == null) {
            return;
        }
        // A digit string beyond the long range makes parseLong throw NumberFormatException.
        Long count = Long.parseLong(amount);
        Long myDiamond = Long.parseLong(mMyDiamonds);
        // Example: balance "500" with input "800" opens the recharge view, and a successful
        // recharge reloads the balance; input "300" goes on to the fee preview.
        if (count > myDiamond) {
            OnekeyRechargeView.getInstance().show(TransferActivity.this, "transfer", new OnekeyRechargeView.RechargeListener() {
                @Override
                public void onRechargeSuc() {
                    initData();
                }
            });
            return;
        }
        showSureDialog(amount);
    }

    private void showSureDialog(String amount) {
        getTransfer(0);
    }

    /**
     * is_transfer 0 requests only a preview of fee and cost, and 1 carries out the transfer. Both
     * calls read the amount from the input field at request time, so the confirm step sends
     * whatever the field holds when the dialog is confirmed.
     */
    public void getTransfer(int is_transfer) {
        String url = ApiUtils.getPayTransfer("&type=coins&num=" + mEtInput.getText().toString() + "&to_uid=" + mId + "&is_transfer=" + is_transfer);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(TransferActivity.this);
                    if (!MySingleton.showErrorCode(TransferActivity.this, response)) {
                        if (is_transfer == 0) {
                            String inputStr = response.optString("service_fee");
                            String outputStr = response.optString("consume");
                            TransferDialog sendLightDialog = new TransferDialog(TransferActivity.this, R.style.AddBroadcastDialogStyle);
                            // show() must come before setData because TransferDialog finds its
                            // views in onCreate, which runs on the first show.
                            sendLightDialog.show();
                            sendLightDialog.setData(mAvatar, mName, mId, mEtInput.getText().toString(), inputStr, outputStr, transfer_ratio);
                            sendLightDialog.setOnTransferListener(new TransferDialog.OnTransferListener() {
                                @Override
                                public void onTransfer() {
                                    getTransfer(1);
                                }
                            });
                        } else {
                            LKCustomTransferMessage message = new LKCustomTransferMessage(response);
                            LKMessage liveMessage = message.getMessage();
                            LKMessageSave liveMessageSave = new LKMessageSave(liveMessage);
                            LKChatMessageEvent.getInstance().onNewMessage(liveMessageSave.getLKChatMessage());
                            // The message always goes to the chat-message stream; it also reaches
                            // the live message stream when ChatActivity.mIsBout is set or the
                            // server flags the message as local.
                            if (ChatActivity.mIsBout || "1".equalsIgnoreCase(response.optString("is_local"))) {
                                LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                            }
                            ChatActivity.navToChat(TransferActivity.this, mId);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, error -> PopLoading.getInstance().hide(TransferActivity.this));
        // A 5000 ms timeout with zero retries means a slow or failed transfer request is not sent
        // a second time automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                mEtInput.setText("");
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause before the views are bound; posting lets the keyboard hide
        // after any pending focus work.
        if (mEtInput != null)
            mEtInput.post(new Runnable() {
                @Override
                public void run() {
                    OtherUtils.hideSoftInputFromWindow(mEtInput);
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
