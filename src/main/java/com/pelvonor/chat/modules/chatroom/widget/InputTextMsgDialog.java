/*
 * Hosts a chat-room input dialog that switches between the soft keyboard, an emoticon panel and a
 * greeting-phrase panel. It sends text as a plain room message, a fly-screen bullet or a horn
 * broadcast, each through a Volley GET request. updateView drives the mode switch: it calls
 * leavingCurrentState for the old mode and then shows the new one. Panels and the keyboard appear
 * through Runnables posted 100 ms later on uiHandler, and the matching hide methods cancel them. A
 * TextWatcher keeps sunCount, a weighted length where an emoticon insert counts 2, which
 * onSendListener checks before sending. container.activity and liveRoomPresenter are used without
 * null checks, so setContainer and setLiveRoomPresenter need to run before the dialog is shown or
 * touched.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.emoji.EmojiManager;
import com.pelvonor.chat.common.emoji.EmoticonPickerView;
import com.pelvonor.chat.common.emoji.IEmoticonSelectedListener;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.ButtonView;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.customview.flowlayout.TagAdapter;
import com.pelvonor.chat.customview.flowlayout.TagFlowLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansClubPick;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.module.TContainer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.utils.WealthUtil;
import com.pelvonor.common.log.Log;

import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class InputTextMsgDialog extends Dialog implements IEmoticonSelectedListener {

    public static final String TAG = "InputTextMsgDialog";
    /**
     * The Activity passed to the constructor, used for resources, system services, toasts and
     * Volley error display.
     */
    private Context mContext;
    private InputMethodManager imm;
    private EditText messageEditText;
    private CheckBox input_type;//表情切换按钮
    private ButtonView button_send;
    /**
     * When checked, onSendListener sends through sendBullet instead of doSend, and the radio
     * buttons below choose the kind of bullet.
     */
    private CheckBox fly_screen_check;
    private CheckBox fly_screen_type_check;
    private RadioGroup rg_fly_screen_type;
    private RadioButton rb_room_fly;
    private RadioButton rb_global_fly;
    private RadioButton rb_global_horn;
    protected TContainer container;
    /**
     * Prices supplied by setBulletPrice and read each time a hint is built: broadcast_bullet_price
     * fills the global fly hint and speaker_price the horn hint.
     */
    private int bullet_price;
    private int broadcast_bullet_price;
    private int speaker_price;
    /**
     * Range of the last onTextChanged (insert position and inserted length), kept here because
     * afterTextChanged only receives the Editable.
     */
    private int start;
    private int count;
    /**
     * Created lazily on the first fans-group button click, because its ViewStub can be inflated
     * only once.
     */
    private InputTextMsgDialogOfFansGroup inputTextMsgDialogOfFansGroup;
    private View fansGroupEmpty;
    private ImageView fansGroupLevel;
    private TextView fansGroupName;
    /**
     * Created in init on the constructing thread; every delayed show runnable and the
     * outside-touch dismiss are posted here.
     */
    private Handler uiHandler;

    //自定义表情面板
    private EmoticonPickerView emoticonPickerView;

    /**
     * Selection read in onTextChanged after the edit has been applied; afterTextChanged uses it to
     * cut back text that overflows MAX_COUNT.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Mention target set by init(String, String, String); doSend and doSend2 append it as to_uid
     * and then clear it, so it applies to a single send.
     */
    private String userId;
    /**
     * Keyboard height difference from the previous layout pass; the layout listener compares
     * against it, and dismiss resets it to 0.
     */
    private int mLastDiff = 0;

    /**
     * Phrases read by position in the greeting tag click listener, so they must line up with the
     * adapter data.
     */
    private List<String> greeting_list;
    private TagFlowLayout greetingInfoTagFlow;
    private ConstraintLayout greetingInfoLayout;
    private TextView greetingInfoCommon1;
    private TextView greetingInfoCommon2;
    private TextView greetingInfoCommon3;

    /**
     * Set true when a send happens while the emoticon or greeting panel is visible; the layout
     * listener then dismisses in those modes once the keyboard is hidden.
     */
    private boolean isShowEmoji = false;

    private int screen_height = 0;
    private int status_height = 0;

    /**
     * Limit for sunCount, where plain characters count 1 each and an emoticon insert counts 2;
     * with 30, a user can enter 30 letters or 15 emoticons.
     */
    private final int MAX_COUNT = 30;
    private final int MAX_COUNT_FLY = 30;
    private final int MAX_COUNT_HORN = 30;
    /**
     * One-shot flag marking that the next text change comes from afterTextChanged deleting
     * overflow, not from the user.
     */
    private boolean deletingOverflow = false;
    /**
     * Weighted length of the input, raised in afterTextChanged, lowered in onTextChanged and reset
     * to 0 when the text becomes empty.
     */
    private int sunCount;

    /**
     * Delay in milliseconds before a posted panel or keyboard runnable runs; hide methods cancel
     * pending ones so a quick mode switch does not show a stale panel.
     */
    private static final int SHOW_LAYOUT_DELAY = 100;

    /**
     * Only TEXT, EMOTICON and GREETING have cases in updateView and leavingCurrentState; MORE,
     * VIDEO and NONE match no case in either switch, so nothing is shown or hidden for them.
     */
    enum InputMode {
        TEXT,
        EMOTICON,
        MORE,
        VIDEO,
        NONE,
        GREETING
    }

    /**
     * Starts at NONE; show resets it to NONE so its updateView(TEXT) call is not skipped by the
     * same-mode check.
     */
    private InputMode inputMode = InputMode.NONE;
    private ARoomPresenter liveRoomPresenter;

    /**
     * init runs right away, so all views exist before any setter is called; it reads the room type
     * from RoomController, which must already have a room manager.
     */
    public InputTextMsgDialog(final Activity context, final int theme) {
        super(context, theme);
        mContext = context;

        init();
    }

    /**
     * Does nothing when the mode is unchanged. For example, going from EMOTICON to TEXT first
     * hides the picker, then posts the keyboard show 100 ms later.
     */
    private void updateView(InputMode newInputMode) {
        if (newInputMode == inputMode) {
            return;
        }
        leavingCurrentState();
        inputMode = newInputMode;
        switch (newInputMode) {
            case TEXT:
                switchToTextLayout(true);
                break;
            case EMOTICON:
                toggleEmojiLayout();
                break;
            case GREETING:
                showGreetingInfoTagFlow();
                break;
        }
    }

    /**
     * Leaving TEXT hides the keyboard at once and cancels a pending keyboard show.
     */
    private void leavingCurrentState() {
        switch (inputMode) {
            case TEXT:
                switchToTextLayout(false);
                break;
            case EMOTICON:
                hideEmojiLayout();
                break;
            case GREETING:
                hideGreetingInfoTagFlow();
                break;
        }
    }

    /**
     * Runs from showTextRunnable. It hides both panels first so the keyboard never opens over a
     * visible panel, then focuses the field and asks the input method to show.
     */
    private void showInputMethod(EditText editTextMessage) {
        hideEmojiLayout();
        hideGreetingInfoTagFlow();
        editTextMessage.requestLayout();
        editTextMessage.requestFocus();
        imm.showSoftInput(editTextMessage, 0);
    }

    /**
     * Cancels a queued showTextRunnable first, so a keyboard show posted moments earlier cannot
     * reopen the keyboard after this hide.
     */
    private void hideInputMethod() {
        uiHandler.removeCallbacks(showTextRunnable);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }

    /**
     * With true, the keyboard is shown only after SHOW_LAYOUT_DELAY; with false, it is hidden
     * immediately.
     */
    private void switchToTextLayout(boolean needShowInput) {
        hideEmojiLayout();
        hideGreetingInfoTagFlow();
        if (needShowInput) {
            uiHandler.postDelayed(showTextRunnable, SHOW_LAYOUT_DELAY);
        } else {
            hideInputMethod();
        }
    }

    /**
     * Hides the picker when it is anything other than GONE, otherwise starts showing it.
     */
    private void toggleEmojiLayout() {
        if (emoticonPickerView != null && emoticonPickerView.getVisibility() != View.GONE) {
            hideEmojiLayout();
            hideGreetingInfoTagFlow();
        } else {
            showEmojiLayout();
        }
    }

    /**
     * Hides the keyboard at once and fills the picker now with this dialog as its listener, but
     * makes it visible only when showEmojiRunnable runs.
     */
    private void showEmojiLayout() {
        hideInputMethod();
        uiHandler.postDelayed(showEmojiRunnable, SHOW_LAYOUT_DELAY);
        emoticonPickerView.show(this);
    }

    /**
     * Sets the room message list's bottom margin to 202 dp through the presenter; the layout
     * listener sets it back to 0 when the keyboard appears, and so does the dismiss listener.
     */
    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            emoticonPickerView.setVisibility(View.VISIBLE);
            setMessageListBottomMargin(OtherUtils.dpToPx(202));
        }
    };

    /**
     * Removes the pending show first; otherwise the runnable could make the picker visible again
     * after this call.
     */
    protected void hideEmojiLayout() {
        uiHandler.removeCallbacks(showEmojiRunnable);
        if (emoticonPickerView != null) {
            emoticonPickerView.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the keyboard and the emoticon panel, then shows the tag flow after SHOW_LAYOUT_DELAY.
     */
    private void showGreetingInfoTagFlow() {
        hideInputMethod();
        hideEmojiLayout();
        uiHandler.postDelayed(showGreetingRunnable, SHOW_LAYOUT_DELAY);
    }

    /**
     * Same pattern as showEmojiRunnable but with a 200 dp bottom margin.
     */
    private Runnable showGreetingRunnable = new Runnable() {
        @Override
        public void run() {
            greetingInfoTagFlow.setVisibility(View.VISIBLE);
            setMessageListBottomMargin(OtherUtils.dpToPx(200));
        }
    };

    private void hideGreetingInfoTagFlow() {
        uiHandler.removeCallbacks(showGreetingRunnable);
        if (greetingInfoTagFlow != null) {
            greetingInfoTagFlow.setVisibility(View.GONE);
        }
    }

    public void setLiveRoomPresenter(ARoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    private void init() {
        // Read once at construction and captured by the fans-group click listener, so a later room
        // change does not update it.
        final String roomType = RoomController.getInstance().getRoomManager().getRoomType();
        setContentView(R.layout.dialog_input_panel);
        uiHandler = new Handler();
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); //显示、隐藏输入法的
        // Cached once; the layout listener subtracts the visible frame bottom from screen_height
        // and compares the result with status_height.
        screen_height = OtherUtils.getScreenHeight(mContext);
        status_height = ScreenUtil.getStatusBarHeight(mContext);

        //获取控件
        input_type = (CheckBox) findViewById(R.id.input_type_button);
        button_send = (ButtonView) findViewById(R.id.buttonSendMessage);
        // Disabled until checkSendButtonEnable sees non-blank text.
        button_send.setEnabled(false);
        messageEditText = (EditText) findViewById(R.id.editTextMessage);
        fly_screen_check = (CheckBox) findViewById(R.id.checkbox_fly_screen);
        fly_screen_type_check = (CheckBox) findViewById(R.id.fly_screen_type);
        rg_fly_screen_type = (RadioGroup) findViewById(R.id.rg_fly_screen_type);
        rb_room_fly = (RadioButton) findViewById(R.id.rb_room_fly);
        rb_global_fly = (RadioButton) findViewById(R.id.rb_global_fly);
        rb_global_horn = (RadioButton) findViewById(R.id.rb_global_horn);
        // Fires only when the checked state changes; unchecking does nothing. The hint holds the
        // [dd] token, which is passed to WealthUtil.formatWealth with a 26 dp size.
        rb_room_fly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String s = String.format("[dd] %s", mContext.getResources().getString(R.string.room_input_fly_hint));
                    SpannableString formatMsg = WealthUtil.formatWealth(mContext, s, OtherUtils.dpToPx(26), OtherUtils.dpToPx(26));
                    messageEditText.setHint(formatMsg);
                    if (sunCount > MAX_COUNT_FLY) {
                        messageEditText.setText("");
                    }
                }
            }
        });
        rb_global_fly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The formatted hint gets one color span over characters 0–7 and another over
                    // the rest, so the string resource must produce at least 7 characters or
                    // setSpan throws.
                    String flyHint = String.format(mContext.getResources().getString(R.string.room_input_global_fly_hint), broadcast_bullet_price);
                    SpannableString s = new SpannableString(flyHint);
                    s.setSpan(new ForegroundColorSpan(-13421773), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new ForegroundColorSpan(-45695), 7, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    messageEditText.setHint(s);
                    if (sunCount > MAX_COUNT_FLY) {
                        messageEditText.setText("");
                    }
                }
            }
        });
        rb_global_horn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Same split as the global fly hint but at character 6, with speaker_price
                    // filled in.
                    String hornHint = String.format(mContext.getResources().getString(R.string.room_input_global_horn_hint), speaker_price);
                    SpannableString s = new SpannableString(hornHint);
                    s.setSpan(new ForegroundColorSpan(-13421773), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new ForegroundColorSpan(-45695), 6, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    messageEditText.setHint(s);
                }
            }
        });
        // Checking first selects the horn radio button, whose own listener sets a hint; that hint
        // is then overwritten here with the speaker-price hint at 24 dp. Unchecking hides the
        // radio group and restores the default hint.
        fly_screen_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_global_horn.setChecked(true);
                    String s = String.format("%s [dd] %s", speaker_price, mContext.getResources().getString(R.string.room_input_fly_hint));
                    SpannableString formatMsg = WealthUtil.formatWealth(mContext, s, OtherUtils.dpToPx(24), OtherUtils.dpToPx(24));

                    messageEditText.setHint(formatMsg);
                    if (sunCount > MAX_COUNT_FLY) {
                        messageEditText.setText("");
                    }
                } else {
                    rg_fly_screen_type.setVisibility(View.GONE);
                    messageEditText.setHint(mContext.getResources().getString(R.string.room_input_hint));
                }
            }
        });
        // Switches the hint between the global fly price and the speaker price; in the unchecked
        // branch, color spans are laid over characters 0–5 and the rest of the formatWealth
        // result.
        fly_screen_type_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String flyHint = String.format(mContext.getResources().getString(R.string.room_input_global_fly_hint), broadcast_bullet_price);
                    SpannableString s = new SpannableString(flyHint);
                    s.setSpan(new ForegroundColorSpan(-13421773), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new ForegroundColorSpan(-45695), 7, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    messageEditText.setHint(s);
                } else {
                    String s = String.format("%s [dd] %s", speaker_price, mContext.getResources().getString(R.string.room_input_fly_hint));
                    SpannableString formatMsg = WealthUtil.formatWealth(mContext, s, OtherUtils.dpToPx(26), OtherUtils.dpToPx(26));

                    formatMsg.setSpan(new ForegroundColorSpan(-13421773), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formatMsg.setSpan(new ForegroundColorSpan(-45695), 5, formatMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageEditText.setHint(formatMsg);
                }
            }
        });
        //表情面板view
        emoticonPickerView = (EmoticonPickerView) findViewById(R.id.emoticon_picker_view);
        //表情列表button
        input_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button toggles: from EMOTICON it returns to TEXT, and from any other mode it
                // opens the emoticon panel.
                updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
            }
        });
        //发送按钮
        button_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShowEmoji is recorded before the picker is hidden, so the layout listener can
                // tell that a panel was up when the send happened.
                hideInputMethod();
                if (emoticonPickerView != null && emoticonPickerView.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideEmojiLayout();
                onSendListener(mContext);
            }
        });
        //messageEditText输入框的监听
        messageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the mode is already TEXT, updateView returns early, so the emoji runnable
                // is cancelled and the picker hidden directly here as well.
                updateView(InputMode.TEXT);
                isShowEmoji = false;
                uiHandler.removeCallbacks(showEmojiRunnable);
                emoticonPickerView.setVisibility(View.GONE);
                input_type.setChecked(false);
            }
        });
        // Any editor action sends the text, and returning true consumes it so the IME does not
        // handle it further.
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideInputMethod();
                onSendListener(mContext);
                return true;
            }
        });

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The parameters shadow the fields, so the outer instance is named explicitly.
                InputTextMsgDialog.this.start = start;
                InputTextMsgDialog.this.count = count;
                // This is the selection after the change: typing "ab" at the end of "xyz" gives
                // selectionStart = selectionEnd = 5.
                selectionStart = messageEditText.getSelectionStart();
                selectionEnd = messageEditText.getSelectionEnd();
                // Deletions made by the user lower the count: one character by 1, more than one by
                // 2, matching the weight of an emoticon. Deletions made by afterTextChanged itself
                // (deletingOverflow set) are skipped.
                if (before != 0 && !deletingOverflow) {
                    if (before == 1) {
                        if (sunCount == 0) {
                            sunCount = 0;
                        } else {
                            sunCount--;
                        }
                    } else {
                        if (sunCount == 0) {
                            sunCount = 0;
                        } else {
                            sunCount = sunCount - 2;
                        }
                    }
                }
                // deletingOverflow is used once; it is cleared on the first change after being set.
                deletingOverflow = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (fly_screen_check.isChecked()) {
                    if (!rb_global_horn.isChecked()) {

                    } else {

                    }
                }

                // The count is kept no higher than the real length only while under MAX_COUNT. At
                // or above it, the running count is left as it is.
                if (messageEditText.getText().length() >= MAX_COUNT) {
                    return;
                } else {
                    // Example: sunCount 12 with 8 characters in the box becomes 8.
                    sunCount = Math.min(sunCount, messageEditText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //设置button的状态
                checkSendButtonEnable(messageEditText);
                // An empty box resets every counter, as after restoreText(true) or a deletion of
                // all text.
                if (s.toString().isEmpty()) {
                    sunCount = 0;
                    start = 0;
                    count = 0;
                    selectionStart = 0;
                    selectionEnd = 0;
                    return;
                }

                if (fly_screen_check.isChecked()) {
                    if (!rb_global_horn.isChecked()) {

                    } else {

                    }
                }

                // Only the newly inserted characters are examined; for a pure deletion count is 0,
                // so the range is empty, nothing matches, and 0 is added below.
                CharSequence text = s.subSequence(start, start + count);

                Matcher matcher = EmojiManager.getPattern().matcher(text);

                if (matcher.find()) {

                    // The inserted range is converted in place, and the weight of 2 is added once
                    // per change, however many emoticons that range holds.
                    MoonUtil.replaceEmoticons(mContext, s, start, count);
                    // Example: sunCount 28 accepts an emoticon and becomes 30; at 29 the insert is
                    // removed instead.
                    if (sunCount + 2 <= MAX_COUNT) {
                        sunCount = sunCount + 2;
                    } else {
                        // deletingOverflow tells the next onTextChanged that this delete was made
                        // here, so it is not subtracted from sunCount a second time.
                        deletingOverflow = true;
                        // With the cursor collapsed after the insert, selectionStart - count to
                        // selectionEnd is exactly the inserted text; inserting 5 characters at
                        // position 10 gives selectionEnd 15 and a delete of 10..15.
                        messageEditText.setSelection(selectionEnd - count);
                        s.delete(selectionStart - count, selectionEnd);
                    }
                } else {
                    // Example: sunCount 27 plus a paste of 5 characters gives an excess of 5 + 27
                    // - 30 = 2, so the last 2 pasted characters are cut and sunCount is set to the
                    // limit 30.
                    if (sunCount + count <= MAX_COUNT) {
                        sunCount = sunCount + count;
                    } else {
                        deletingOverflow = true;
                        messageEditText.setSelection(selectionEnd - (count + sunCount - MAX_COUNT));
                        s.delete(selectionStart - (count + sunCount - MAX_COUNT), selectionEnd);
                        sunCount = 30;
                    }
                }
                // Shadows the field with the cursor position after any overflow delete.
                int selectionStart = messageEditText.getSelectionEnd();
                // The overflow deletes above run with this watcher attached and re-enter it
                // synchronously, which deletingOverflow covers. The trimming loop below runs with
                // the watcher detached, and it is re-added afterwards.
                messageEditText.removeTextChangedListener(this);

                // Removes the character just before the cursor one at a time until
                // StringUtil.counterChars reports at most 5000 or the cursor reaches 0.
                while (StringUtil.counterChars(s.toString()) > 5000 && selectionStart > 0) {
                    s.delete(selectionStart - 1, selectionStart);
                    selectionStart--;
                }
                messageEditText.setSelection(selectionStart);
                messageEditText.addTextChangedListener(this);
            }
        });

        //键盘弹出监听
        LinearLayout rl_inputdlg_view = findViewById(R.id.rl_inputdlg_view);
        // diff is the screen height minus the bottom of the visible window frame. For example, a
        // 2000 px screen with a visible bottom at 1200 gives 800, meaning the keyboard is up. A
        // diff equal to the status bar height is not treated as a keyboard.
        rl_inputdlg_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int diff = screen_height - r.bottom;
                Log.e("heightDifference", "screen:" + screen_height + " bootom:" + r.bottom + " diff:" + diff);
                if (diff > 0) {
                    // Keyboard shown
                    if (diff != status_height) {
                        setMessageListBottomMargin(0);
                    }
                } else {
                    // Keyboard hidden
                    if (diff <= 0) {
                        // When the keyboard is down, the dialog is dismissed after a send from an
                        // open panel in EMOTICON or GREETING mode, or in TEXT mode when the
                        // keyboard was up on the last pass (the user closed it).
                        if (isShowEmoji || mLastDiff <= 0) {
                            if ((isShowEmoji && (inputMode == InputMode.EMOTICON || inputMode == InputMode.GREETING))) {
                                dismiss();
                            }
                        } else {
                            if (inputMode == InputMode.TEXT) {
                                dismiss();
                            }
                        }
                    }
                }
                // Stored so the next pass can tell a keyboard that just closed from one that was
                // already closed.
                mLastDiff = diff;
            }
        });

        // Restores the message list margin whatever way the dialog closes.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                setMessageListBottomMargin(0);
            }
        });

        messageEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                event.getKeyCode();
                return false;
            }
        });

        // The view may be absent from the layout, hence the null check.
        View iv_text = findViewById(R.id.iv_text);
        if (iv_text != null) {
            iv_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateView(InputMode.TEXT);
                }
            });
        }

        inputTextMsgDialogOfFansGroup = null;
        fansGroupEmpty = findViewById(R.id.fansGroupEmpty);
        fansGroupLevel = findViewById(R.id.fansGroupLevel);
        fansGroupName = findViewById(R.id.fansGroupName);
        // The first click inflates the stub and builds the fans-group panel, which needs container
        // to be set; later clicks only toggle it. The panel's change callback refreshes the header
        // through getFansClubGetPick.
        findViewById(R.id.fansGroupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputTextMsgDialogOfFansGroup == null) {
                    View fansGroup = ((ViewStub) findViewById(R.id.fansGroupViewStub)).inflate();
                    inputTextMsgDialogOfFansGroup = new InputTextMsgDialogOfFansGroup(fansGroup, container.activity, roomType);
                    inputTextMsgDialogOfFansGroup.setUid(RoomController.getInstance().getRoomManager().getRoomId());
                    inputTextMsgDialogOfFansGroup.setOnFansClubGetPickChangeListener(() -> getFansClubGetPick());
                }
                if (inputTextMsgDialogOfFansGroup.isShow()) {
                    inputTextMsgDialogOfFansGroup.hide();
                } else {
                    inputTextMsgDialogOfFansGroup.show();
                }
            }
        });
        // Fills the fans-group header from the cached preference at construction; show later
        // refreshes it from the server.
        getFansClubGetPick();

        greetingInfoTagFlow = (TagFlowLayout) findViewById(R.id.greetingInfoTagFlow);
        greetingInfoTagFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Sends the tapped phrase straight away through doSend2 without touching the input
                // box.
                String text = greeting_list.get(position);
                hideInputMethod();
                // Marks a send from the visible greeting panel, so the layout listener dismisses
                // the dialog in GREETING mode once the keyboard is hidden.
                if (greetingInfoTagFlow != null && greetingInfoTagFlow.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideGreetingInfoTagFlow();
                hideEmojiLayout();
                doSend2(text);
                return false;
            }
        });

        greetingInfoLayout = (ConstraintLayout) findViewById(R.id.greetingInfoLayout);
        // Opens the greeting panel through updateView, which closes the keyboard and emoticon
        // panel first.
        findViewById(R.id.greetingInfoMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(InputMode.GREETING);
            }
        });

        greetingInfoCommon1 = (TextView) findViewById(R.id.greetingInfoCommon1);
        greetingInfoCommon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the TextView's text to be a plain String; spanned text would
                // throw ClassCastException.
                String text = (String) ((TextView) v).getText();
                hideInputMethod();
                if (greetingInfoTagFlow != null && greetingInfoTagFlow.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideGreetingInfoTagFlow();
                hideEmojiLayout();
                doSend2(text);
            }
        });

        greetingInfoCommon2 = (TextView) findViewById(R.id.greetingInfoCommon2);
        greetingInfoCommon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = (String) ((TextView) v).getText();
                hideInputMethod();
                if (greetingInfoTagFlow != null && greetingInfoTagFlow.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideGreetingInfoTagFlow();
                hideEmojiLayout();
                doSend2(text);
            }
        });

        greetingInfoCommon3 = (TextView) findViewById(R.id.greetingInfoCommon3);
        greetingInfoCommon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = (String) ((TextView) v).getText();
                hideInputMethod();
                if (greetingInfoTagFlow != null && greetingInfoTagFlow.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideGreetingInfoTagFlow();
                hideEmojiLayout();
                doSend2(text);
            }
        });
    }

    /**
     * Returns early if any header view is missing. An empty cached pick or a pick of "0" shows the
     * empty placeholder; otherwise the level image and club name are shown. Integer.valueOf throws
     * NumberFormatException when the level is not numeric.
     */
    public void getFansClubGetPick() {
        if (fansGroupEmpty == null) {
            return;
        }
        if (fansGroupLevel == null) {
            return;
        }
        if (fansGroupName == null) {
            return;
        }
        String pickJson = PreferenceManager.getInstance().getFansClubPick();
        if (TextUtils.isEmpty(pickJson)) {
            fansGroupEmpty.setVisibility(View.VISIBLE);
            fansGroupLevel.setVisibility(View.GONE);
            fansGroupName.setVisibility(View.GONE);
        } else {
            FansClubPick pick = JSON.parseObject(pickJson, FansClubPick.class);
            if (TextUtils.equals("0", pick.getPick())) {
                fansGroupEmpty.setVisibility(View.VISIBLE);
                fansGroupLevel.setVisibility(View.GONE);
                fansGroupName.setVisibility(View.GONE);
            } else {
                fansGroupEmpty.setVisibility(View.GONE);
                fansGroupLevel.setVisibility(View.VISIBLE);
                fansGroupName.setVisibility(View.VISIBLE);
                fansGroupLevel.setImageResource(ImageRes.getFransGroupLevel(Integer.valueOf(pick.getClub_level())));
                fansGroupName.setText(pick.getClub_name());
            }
        }
    }

    /**
     * Also hides the fans-group panel and resets mLastDiff, so the next show starts with no
     * keyboard history.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (inputTextMsgDialogOfFansGroup != null && inputTextMsgDialogOfFansGroup.isShow()) {
            inputTextMsgDialogOfFansGroup.hide();
        }
        mLastDiff = 0;
    }

    /**
     * Each show refreshes the fans pick from the server and reopens in TEXT mode, which posts the
     * keyboard show.
     */
    @Override
    public void show() {
        super.show();
        getFansClubGetPickFromServer();
        inputMode = InputMode.NONE;
        updateView(InputMode.TEXT);
    }

    private void getFansClubGetPickFromServer() {
        String url = ApiUtils.getApiUserInfo("club_pick");
        // The cache and header are updated only when MySingleton.showErrorCode returns false for
        // the response.
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(container.activity, response)) {
                User user = JSON.parseObject(response.toString(), User.class);
                PreferenceManager.getInstance().setFansClubPick(user.getClub_pick());
                getFansClubGetPick();
            }
        }, error -> {
            MySingleton.showVolleyError(container.activity, error);
        });
        // 5000 ms timeout, 3 retries, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    public void init(String userId, String name, String avatar) {
        emoticonPickerView.setVisibility(View.GONE);
        greetingInfoTagFlow.setVisibility(View.GONE);
        input_type.setChecked(false);
        isShowEmoji = false;
        this.userId = userId;
        if (!userId.isEmpty()) {
            if (name != null) {
                String userTag = "@" + name + " ";
                this.messageEditText.setText(userTag);
                this.messageEditText.setSelection(userTag.length());
            }
        }
    }

    /**
     * Only stores the values; hints built before this call use the previous prices.
     */
    public void setBulletPrice(int bullet_price, int broadcast_bullet_price, int speaker_price) {
        this.bullet_price = bullet_price;
        this.broadcast_bullet_price = broadcast_bullet_price;
        this.speaker_price = speaker_price;
    }

    public void setContainer(TContainer container) {
        this.container = container;
    }

    /**
     * Checking fly_screen_check first runs its listener, which selects horn, if the box was
     * unchecked. The requested radio is then selected, and its default hint and hint color replace
     * whatever the listeners set. A type outside 0–2 keeps the horn selection.
     */
    public void showFlyScreenButton(int type) {
        fly_screen_check.setChecked(true);
        switch (type) {
            case 0:
                rb_room_fly.setChecked(true);
                messageEditText.setHint(mContext.getString(R.string.room_input_def_hint_fly));
                messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                break;
            case 1:
                rb_global_fly.setChecked(true);
                messageEditText.setHint(mContext.getString(R.string.room_input_def_hint_global_fly));
                messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                break;
            case 2:
                rb_global_horn.setChecked(true);
                messageEditText.setHint(mContext.getString(R.string.room_input_def_hint_global_horn));
                messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                break;
        }
    }

    /**
     * 输入框里的文字发生变化更新发送按钮的样式
     */
    private void checkSendButtonEnable(EditText mEditText) {
        String contentT = mEditText.getText().toString();
        // Text that is empty after StringUtil.removeBlanks keeps the button disabled.
        if (!TextUtils.isEmpty(StringUtil.removeBlanks(contentT))) {
            button_send.setEnabled(true);
        } else {
            button_send.setEnabled(false);
        }
    }

    /**
     * 发弹幕
     * speaker广播消息
     */
    private void sendBullet(final int isGlobal, final String content) {
        // isGlobal 2 calls the speaker API with roomid; any other value calls the bullet API with
        // id and type "room" for 0 or "broadcast" otherwise. Content is URI-encoded in both cases.
        final String bullet_url;

        if (isGlobal == 2) {
            bullet_url = ApiUtils.getApiRoomSendSpeaker("&roomid=" + getRoomId() + "&content=" + Uri.encode(content));
        } else {
            bullet_url = ApiUtils.getApiRoomSendBullet("&id=" + getRoomId() + "&content=" + Uri.encode(content) + "&type=" + (isGlobal == 0 ? "room" : "broadcast"));
        }

        JsonObjectRequest request = new JsonObjectRequest(bullet_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The cached user's coin balance is updated only for an "ok" status that
                    // carries has_coins; showErrorCode runs for every response.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        if (response.has("has_coins")) {
                            long coins = response.getLong("has_coins");
                            UserHelper.getInstance().getUser().setCoins(coins);
                        }
                    }
                    MySingleton.showErrorCode(mContext, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
            }
        });
        // Timeout of 5000 ms and no retries, so a failed request is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 该方法时发送消息的回调
     */
    private void onSendListener(Context mContext) {
        // Blank text sends nothing and stays in the box. Over-limit text shows a toast and also
        // stays. The mContext parameter shadows the field with the same object passed in.
        String content = messageEditText.getText().toString();
        if (content != null && !content.trim().isEmpty()) {
            if (fly_screen_check.isChecked()) {
                if (rb_global_horn.isChecked()) {
                    if (sunCount > MAX_COUNT_HORN) {
                        ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.room_horn_words_limit));
                        return;
                    }
                } else {
                    if (sunCount > MAX_COUNT_FLY) {
                        ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.room_fly_words_limit));
                        return;
                    }
                }

                int isGlobal = 0; // 0房间飞屏，1全服飞屏，2号角
                // With no radio button checked, isGlobal stays 0 and the bullet goes out as a room
                // bullet.
                if (rb_room_fly.isChecked()) {
                    isGlobal = 0;
                } else if (rb_global_fly.isChecked()) {
                    isGlobal = 1;
                } else if (rb_global_horn.isChecked()) {
                    isGlobal = 2;
                }
                sendBullet(isGlobal, content);
            } else {
                doSend(content);
            }
            // The box is cleared as soon as the request is queued, before any response; doSend
            // puts the text back on an "err" status.
            restoreText(true);
        }
    }

    /**
     * 发送房间普通消息，失败时把内容放回输入框
     */
    private void doSend(final String content) {
        // to_uid is added and userId cleared at send time, so text restored after a failure no
        // longer carries the mention target.
        String url = "&id=" + getRoomId() + "&content=" + Uri.encode(content);
        if (userId != null && !userId.isEmpty()) {
            url += ("&to_uid=" + userId);
            userId = "";
        }
        String send_url = ApiUtils.getApiRoomSend(url);
        JsonObjectRequest request = new JsonObjectRequest(send_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Restoring the content re-runs the TextWatcher, which recomputes sunCount
                    // from the restored text; the cursor is placed at its end.
                    if (response.optString("status", "").equals("err")) {
                        messageEditText.setText(content);
                        messageEditText.setSelection(content.length());
                    }

                    MySingleton.showErrorCode(mContext, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Same request as doSend plus created_from=quick, and the box is not restored on error because
     * the phrase never came from it.
     */
    private void doSend2(final String content) {
        String url = "&id=" + getRoomId() + "&content=" + Uri.encode(content);
        if (userId != null && !userId.isEmpty()) {
            url += ("&to_uid=" + userId);
            userId = "";
        }
        url += "&created_from=quick";
        String send_url = ApiUtils.getApiRoomSend(url);
        JsonObjectRequest request = new JsonObjectRequest(send_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(mContext, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 发送后恢复输入框，clear为true时清空文字
     */
    private void restoreText(boolean clear) {
        // With clear false, only the send button state is refreshed.
        if (clear) messageEditText.setText("");
        checkSendButtonEnable(messageEditText);
    }

    /**
     * Posted by switchToTextLayout and cancelled by hideInputMethod.
     */
    private Runnable showTextRunnable = new Runnable() {

        @Override
        public void run() {
            showInputMethod(messageEditText);
        }
    };

    /**
     * 点击屏幕其他地方时，隐藏输入框
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that no view in the dialog consumes is passed on to the room Activity, and each
        // such event posts a dismiss 200 ms later.
        boolean ret = super.dispatchTouchEvent(ev);
        if (!ret) {
            container.activity.dispatchTouchEvent(ev);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 200);
        }
        return ret;
    }

    @Override
    public void onEmojiSelected(String key) {
        // "/DEL" sends a backspace key event, so deletion goes through the normal key path. Any
        // other key replaces the current selection, and the TextWatcher then converts and weights
        // it. start is clamped to 0 when there is no selection.
        Editable mEditable = messageEditText.getText();
        // delete emoji
        if (key.equals("/DEL")) {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            if (start < 0) {
                start = 0;
            }
            mEditable.replace(start, end, key);
        }
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {

    }

    /**
     * Non-static so it can use greetingInfoTagFlow as the layout parent; data items are cast to
     * String, so the list must hold strings.
     */
    class GreetingInfoTagAdapter extends TagAdapter {

        GreetingInfoTagAdapter(List datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, Object o) {
            String info = (String) getItem(position);
            // Inflated with attachToRoot false; the parent only supplies layout params, and the
            // flow layout adds the view itself.
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_greeting_tag, greetingInfoTagFlow, false);
            tv.setText(info);
            return tv;
        }
    }

    /**
     * Read from RoomController on each call, so requests always use the current room id.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    /**
     * Delegates to the presenter's widgets helper; liveRoomPresenter must be set before any panel
     * shows or the keyboard layout changes.
     */
    private void setMessageListBottomMargin(int b) {
        liveRoomPresenter.getWidgetsHelper().setMessageListBottomMargin(b);
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }
}
