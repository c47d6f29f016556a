/*
 * A transparent, bottom-anchored chat input dialog for an AV room that switches between
 * soft-keyboard typing and an emoticon picker, and sends the typed text to the server with a
 * Volley request. A TextWatcher keeps a running unit count in which each emoticon counts 2 and
 * other characters 1. It trims input beyond 30 units, and separately beyond 5000 by
 * StringUtil.counterChars. A layout listener compares the visible window frame with the screen
 * height to detect the keyboard closing and dismiss the dialog. Both show and dismiss post three
 * onResume calls to the AV chat manager.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.EmojiManager;
import com.pelvonor.chat.common.emoji.EmoticonPickerView;
import com.pelvonor.chat.common.emoji.IEmoticonSelectedListener;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansClubPick;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.chatroom.widget.InputTextMsgDialogOfFansGroup;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

import java.util.regex.Matcher;

public class AVChatInputMsgDialog extends AppCompatDialog implements IEmoticonSelectedListener {
    /**
     * Delay in milliseconds before the keyboard (switchToTextLayout) or the picker
     * (showEmojiLayout) is shown.
     */
    private static final int SHOW_LAYOUT_DELAY = 100;
    private InputMethodManager imm;
    private ImageView button_send;
    private CheckBox input_type;
    private EditText messageEditText;
    private EmoticonPickerView emoticonPickerView;
    /**
     * Compared with the visible frame bottom in the layout listener to measure what covers the
     * bottom of the screen.
     */
    private int screen_height = 0;
    private int status_height = 0;
    /**
     * NONE serves only as a starting or reset value, so that show() switching to TEXT is never
     * skipped by updateView's same-mode check.
     */
    private InputMode inputMode = InputMode.NONE;
    //判断表情页面是否展示
    private boolean isShowEmoji = false;
    /**
     * Sent as the id parameter of the send request, so setData must be called before a message is
     * sent.
     */
    private String uid;
    private Handler uiHandler;
    /**
     * Running unit count of the text: 2 per emoticon, 1 per other character, kept between 0 and
     * MAX_COUNT.
     */
    private int sunCount;
    /**
     * start and count hold the range just inserted, taken in onTextChanged and used in
     * afterTextChanged.
     */
    private int start;
    private int count;
    /**
     * Set just before afterTextChanged trims overflow, so the deletion it causes is not subtracted
     * from sunCount again.
     */
    private boolean deletingOverflow = false;
    /**
     * Units of the text about to be replaced, measured in beforeTextChanged while that text still
     * exists.
     */
    private int deletedCount;
    private final int MAX_COUNT = 30;
    private int selectionEnd;
    private int selectionStart;

    public AVChatInputMsgDialog(Context context) {
        super(context);
        init();
    }

    public AVChatInputMsgDialog(Context context, int theme) {
        super(context, theme);
        // The context must be an Activity here, or the cast throws ClassCastException.
        activity=(Activity)context;
        init();
    }

    protected AVChatInputMsgDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        uiHandler = new Handler();
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        screen_height = OtherUtils.getScreenHeight(getContext());
        status_height = ScreenUtil.getStatusBarHeight(getContext());

        // The content view must be set before initView, whose findViewById calls look up views in
        // this layout.
        setContentView(R.layout.dialog_avchat_input_msg);
        setWindowAttributes();
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // No dimming and a transparent background keep the content behind visible; the window
        // spans the full width and sits at the bottom.
        window.setDimAmount(0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    private void initView() {
        input_type = (CheckBox) findViewById(R.id.input_type_button);
        button_send = (ImageView) findViewById(R.id.buttonSendMessage);
        // Starts disabled; checkSendButtonEnable turns it on once the field holds non-blank text.
        button_send.setEnabled(false);
        messageEditText = (EditText) findViewById(R.id.editTextMessage);
        emoticonPickerView = (EmoticonPickerView) findViewById(R.id.emoticon_picker_view);

        input_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
            }
        });

        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the picker was visible at send time, isShowEmoji is set so that the layout
                // change from hiding it dismisses the dialog.
                hideInputMethod();
                if (emoticonPickerView != null && emoticonPickerView.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideEmojiLayout();
                onSendListener();
            }
        });

        messageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field forces text mode, cancels a pending picker show and unchecks
                // the toggle.
                updateView(InputMode.TEXT);
                isShowEmoji = false;
                uiHandler.removeCallbacks(showEmojiRunnable);
                emoticonPickerView.setVisibility(View.GONE);
                input_type.setChecked(false);
            }
        });

        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Any IME action hides the keyboard and consumes the event, but it sends only when
                // the send button is enabled.
                hideInputMethod();
                if (button_send.isEnabled()) {
                    onSendListener();
                }
                return true;
            }
        });

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AVChatInputMsgDialog.this.start = start;
                AVChatInputMsgDialog.this.count = count;
                selectionStart = messageEditText.getSelectionStart();
                selectionEnd = messageEditText.getSelectionEnd();
                // Deletions shrink the counter: a single character removes 1, and any longer run
                // removes what its characters and emoticons counted. This is skipped when the
                // deletion came from the trimming in afterTextChanged.
                if (before != 0 && !deletingOverflow) {
                    if (before == 1) {
                        if (sunCount == 0) {
                            sunCount = 0;
                        } else {
                            sunCount = sunCount - 1;
                        }
                    } else {
                        if (sunCount == 0) {
                            sunCount = 0;
                        } else {
                            sunCount = Math.max(0, sunCount - deletedCount);
                        }
                    }
                }
                // deletingOverflow only guards one change and is cleared after it.
                deletingOverflow = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Example: removing "ab" followed by an emoticon whose text is 6 characters gives
                // countUnits = 8 - (6 - 2) = 4, so a sunCount of 10 drops to 6.
                deletedCount = count > 0 ? countUnits(s.subSequence(start, start + count)) : 0;
                if (messageEditText.getText().toString().equalsIgnoreCase("")) {
                    sunCount = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button state is re-checked on every change, including the trims below.
                checkSendButtonEnable(messageEditText);
                // An emptied field resets the counter and every captured position.
                if (s.toString().isEmpty()) {
                    sunCount = 0;
                    start = 0;
                    count = 0;
                    selectionStart = 0;
                    selectionEnd = 0;
                    return;
                } else {
                    // On a pure deletion count is 0, so the subsequence is empty and sunCount gets
                    // +0 in the else branch.
                    CharSequence subSequence = s.subSequence(start, (start + count));
                    //如果此位置为表情
                    if (EmojiManager.getPattern().matcher(subSequence).find()) {
                        //将EditText内容替换为表情并显示到EditText
                        MoonUtil.replaceEmoticons(getContext(), s, start, count);
                        // An inserted run that contains any emoticon adds exactly 2, whatever else
                        // it holds. If that would pass 30, the whole run is removed: the cursor
                        // sat at start + count, so the deleted range is start to start + count,
                        // and sunCount is unchanged.
                        if ((sunCount + 2) <= MAX_COUNT) {
                            sunCount = sunCount + 2;
                        } else {
                            deletingOverflow = true;
                            messageEditText.setSelection(selectionEnd - count);
                            s.delete(selectionStart - count, selectionEnd);
                        }
                    } else {
                        // Example: sunCount 25, ten characters pasted with the cursor ending at
                        // 35. The overflow is 10 + 25 - 30 = 5, so characters 30 to 35 are deleted
                        // and sunCount becomes 30.
                        if ((sunCount + count) <= MAX_COUNT) {//将超出的字数到指定位数
                            sunCount = sunCount + count;
                        } else {
                            deletingOverflow = true;
                            messageEditText.setSelection(selectionEnd - (count + sunCount - MAX_COUNT));
                            s.delete(selectionStart - (count + sunCount - MAX_COUNT), selectionEnd);
                            sunCount = MAX_COUNT;
                        }
                    }
                }
                // The watcher is detached while trimming, so these deletions do not re-enter it.
                // Characters before the cursor are then removed one at a time until counterChars
                // is at most 5000, or until the cursor reaches 0.
                int editEnd = messageEditText.getSelectionEnd();
                //防止editText绑定的 textWatcher 事件多次递归
                messageEditText.removeTextChangedListener(this);
                while (StringUtil.counterChars(s.toString()) > 5000 && editEnd > 0) {
                    s.delete(editEnd - 1, editEnd);
                    editEnd--;
                }
                messageEditText.setSelection(editEnd);
                messageEditText.addTextChangedListener(this);
            }
        });

        // 监听布局变化，判断键盘显示/隐藏
        LinearLayout scrollView = findViewById(R.id.rl_inputdlg_view);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                Rect rect = new Rect();
                //获取当前页面窗口的显示范围
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // A positive value means something, such as the keyboard, covers the bottom of the
                // screen; 0 or less means the full height is visible.
                int heightDifference = screen_height - rect.bottom;
                Log.v("heightDifference", "screen:" + screen_height + " bootom:" + rect.bottom + " diff:" + heightDifference);
                if (heightDifference <= 0) {
                    // 软键盘消失
                    if (!isShowEmoji && mLastDiff > 0) {
                        if (inputMode == InputMode.TEXT) {
                            dismiss();
                        }
                    }
                    //当软键盘关闭
                    else if (isShowEmoji && inputMode == InputMode.EMOTICON) {
                        //表情显示,软键盘关闭时，直接关闭弹出的窗口
                        dismiss();
                    }
                }
                // Kept so the next layout change can tell whether the keyboard was open before.
                mLastDiff = heightDifference;
            }
        });

        // 点击消息编辑文本框
        View iv_text = findViewById(R.id.iv_text);
        if (iv_text != null) {
            iv_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 输入模式切换为消息编辑
                    updateView(InputMode.TEXT);
                }
            });
        }
        // The fans-group views may be null when the layout lacks them; getFansClubGetPick then
        // returns early.
        inputTextMsgDialogOfFansGroup = null;
        fansGroupEmpty = findViewById(R.id.fansGroupEmpty);
        fansGroupLevel = (ImageView) findViewById(R.id.fansGroupLevel);
        fansGroupName = (TextView) findViewById(R.id.fansGroupName);
    }

    private InputTextMsgDialogOfFansGroup inputTextMsgDialogOfFansGroup;
    private View fansGroupEmpty;
    private ImageView fansGroupLevel;
    private TextView fansGroupName;

    /**
     * Renders the cached fans-club pick JSON from preferences. An empty value or a pick of "0"
     * shows the empty placeholder; otherwise the level image and club name are shown. A club_level
     * that is not numeric makes Integer.valueOf throw NumberFormatException.
     */
    public void getFansClubGetPick() {
        if (fansGroupEmpty == null) return;
        if (fansGroupLevel == null) return;
        if (fansGroupName == null) return;
        String fansClubPickString = PreferenceManager.getInstance().getFansClubPick();
        if (TextUtils.isEmpty(fansClubPickString)) {
            fansGroupEmpty.setVisibility(View.VISIBLE);
            fansGroupLevel.setVisibility(View.GONE);
            fansGroupName.setVisibility(View.GONE);
            return;
        }
        FansClubPick fansClubPick = JSON.parseObject(fansClubPickString, FansClubPick.class);
        if (TextUtils.equals("0", fansClubPick.getPick())) {
            fansGroupEmpty.setVisibility(View.VISIBLE);
            fansGroupLevel.setVisibility(View.GONE);
            fansGroupName.setVisibility(View.GONE);
        } else {
            fansGroupEmpty.setVisibility(View.GONE);
            fansGroupLevel.setVisibility(View.VISIBLE);
            fansGroupName.setVisibility(View.VISIBLE);
            fansGroupLevel.setImageResource(ImageRes.getFransGroupLevel(Integer.valueOf(fansClubPick.getClub_level())));
            fansGroupName.setText(fansClubPick.getClub_name());
        }
    }

    public void setData(String uid) {
        this.uid = uid;
    }

    /**
     * The fans-group dialog is hidden if shown, and mLastDiff is reset so a later show does not
     * start from a stale keyboard height. onResume then runs at 150, 300 and 450 ms.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (inputTextMsgDialogOfFansGroup!=null&& inputTextMsgDialogOfFansGroup.isShow()) {
            inputTextMsgDialogOfFansGroup.hide();
        }
        mLastDiff = 0;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AVChatController.getInstance().getAvChatManager().onResume();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AVChatController.getInstance().getAvChatManager().onResume();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AVChatController.getInstance().getAvChatManager().onResume();
                            }
                        }, 150);
                    }
                }, 150);
            }
        }, 150);

    }

    @Override
    public void show() {
        super.show();
        // The mode is forced to NONE first, so that updateView(TEXT) reopens the keyboard even
        // when the last session ended in TEXT.
        inputMode = InputMode.NONE;
        updateView(InputMode.TEXT);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AVChatController.getInstance().getAvChatManager().onResume();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AVChatController.getInstance().getAvChatManager().onResume();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AVChatController.getInstance().getAvChatManager().onResume();
                            }
                        }, 150);
                    }
                }, 150);
            }
        }, 150);
    }

    /**
     * Fetches the club pick, stores it in preferences and re-renders the badge. It stops early
     * when showErrorCode reports an error, and it uses a 5 second timeout with 3 retries. Errors
     * are shown through activity, which only the theme constructor assigns.
     */
    private void getFansClubGetPickFromServer() {
        String url = ApiUtils.getApiUserInfo("club_pick");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(activity, response)) {
                return;
            }
            User user = JSON.parseObject(response.toString(), User.class);
            PreferenceManager.getInstance().setFansClubPick(user.getClub_pick());
            getFansClubGetPick();
        }, error -> MySingleton.showVolleyError(activity, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Only TEXT and EMOTICON have handling in updateView and leavingCurrentState; the switches
     * take no action for the other values.
     */
    enum InputMode {
        TEXT, EMOTICON, MORE, VIDEO, NONE, // 无状态，主要用于切换的时候


    }

    // 更新显示
    private void updateView(InputMode mode) {
        // Re-entering the current mode does nothing. leavingCurrentState must run before inputMode
        // is overwritten, because it switches on the old mode.
        if (mode == inputMode) {
            return;
        }
        leavingCurrentState();
        inputMode = mode;

        switch (mode) {
            case TEXT:
                switchToTextLayout(true);
                break;
            case EMOTICON:
                toggleEmojiLayout();
                break;
        }
    }

    // 当前状态退出处理
    private void leavingCurrentState() {
        switch (inputMode) {
            case TEXT:
                switchToTextLayout(false);
                break;
            case EMOTICON:
                hideEmojiLayout();
                break;
        }
    }
    private void showInputMethod(EditText editTextMessage) {
        hideEmojiLayout();
        editTextMessage.requestLayout();
        // Focus is requested before showSoftInput, since the input method attaches to the focused
        // view.
        editTextMessage.requestFocus();
        imm.showSoftInput(editTextMessage, 0);
    }
    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(messageEditText);
        }
    };

    private void hideInputMethod() {
        // Cancelling the pending show keeps a keyboard request that is still queued from reopening
        // the keyboard after this hide.
        uiHandler.removeCallbacks(showTextRunnable);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }
    // 切换为文字模式显示
    private void switchToTextLayout(boolean isShow) {
        hideEmojiLayout();
        if (isShow) {
            uiHandler.postDelayed(showTextRunnable, SHOW_LAYOUT_DELAY);
        } else {
            hideInputMethod();
        }
    }

    // 切换表情显示
    private void toggleEmojiLayout() {
        // A null picker counts as hidden, which selects showEmojiLayout.
        if (emoticonPickerView == null || emoticonPickerView.getVisibility() == View.GONE) {
            showEmojiLayout();
        } else {
            hideEmojiLayout();
        }
    }

    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            emoticonPickerView.setVisibility(View.VISIBLE);
        }
    };

    private void showEmojiLayout() {
        hideInputMethod();
        // The keyboard is hidden at once and the picker appears after the delay. show(this)
        // registers the dialog to receive onEmojiSelected.
        uiHandler.postDelayed(showEmojiRunnable, SHOW_LAYOUT_DELAY);
        emoticonPickerView.show(this);
    }

    protected void hideEmojiLayout() {
        // Also cancels a pending picker show, so a picker queued earlier does not pop up after a
        // hide.
        uiHandler.removeCallbacks(showEmojiRunnable);
        if (emoticonPickerView != null) {
            emoticonPickerView.setVisibility(View.GONE);
        }
    }

    private int mLastDiff = 0;
    private Activity activity;

    private void onSendListener() {
        String content = messageEditText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // The field is cleared right after queuing the send, and the resulting empty text
            // resets the counter in the watcher.
            doSend(content);
            restoreText(true);
        }
    }

    private void doSend(final String content) {
        // The content is URI-encoded into the query string. A JsonObjectRequest with a null body
        // is sent as GET.
        String url = ApiUtils.getApiRoomDatingSend("&id=" + uid + "&content=" + Uri.encode(content));
        JsonObjectRequest sendRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The field was already cleared, so a response with status "err" puts the text
                    // back with the cursor at its end.
                    if (response.optString("status", "").equals("err")) {
                        messageEditText.setText(content);
                        messageEditText.setSelection(content.length());
                    }
                    MySingleton.showErrorCode(getContext(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // Zero retries, so a timed-out send is not issued again by Volley.
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(sendRequest);
    }

    private void restoreText(boolean clearText) {
        if (clearText) {
            messageEditText.setText("");
        }
        checkSendButtonEnable(messageEditText);
    }

    private void checkSendButtonEnable(EditText editTextMessage) {
        // Whitespace-only text that StringUtil.removeBlanks reduces to empty keeps the button
        // disabled.
        if (!TextUtils.isEmpty(StringUtil.removeBlanks(editTextMessage.getText().toString()))) {
            button_send.setEnabled(true);
        } else {
            button_send.setEnabled(false);
        }
    }

    /**
     * Each emoticon match counts as 2 units regardless of its length, and every other character
     * counts as 1. This matches how afterTextChanged adds to sunCount.
     */
    private int countUnits(CharSequence text) {
        Matcher matcher = EmojiManager.getPattern().matcher(text);
        int units = text.length();
        while (matcher.find()) {
            units -= (matcher.end() - matcher.start()) - 2;
        }
        return units;
    }

    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = messageEditText.getText();
        // "/DEL" simulates a backspace key press, which goes through the TextWatcher as a
        // one-character or longer deletion.
        if (key.equals("/DEL")) {  // 若为删除符
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else { // 若为表情符
            // Any other key replaces the current selection, ordered low to high and clamped at 0;
            // the watcher then converts the inserted text to an emoticon.
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            int low = Math.min(start, end);
            int high = Math.max(start, end);
            start = (low < 0 ? 0 : low);
            mEditable.replace(start, (high < 0 ? 0 : high), key);
        }
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch that no view in the dialog consumes schedules a dismiss 200 ms later.
        boolean b = super.dispatchTouchEvent(event);
        if (b == false) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 200);
        }
        return b;
    }
}
