/*
 * Bottom-anchored input dialog where the user types text or picks emoticons, and the trimmed text
 * is handed to an OnSendListener. Every mode change goes through updateView. It first leaves the
 * current InputMode by hiding the picker or the soft keyboard, then enters the new one. The
 * keyboard and the picker are revealed after a short delay by runnables posted on a shared
 * Handler. A text watcher keeps a running count against maxCount, converts typed emoticon codes,
 * and mirrors the text into a static draft that show() restores. A layout listener dismisses the
 * dialog when the keyboard closes in TEXT mode.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.emoji.EmojiManager;
import com.pelvonor.chat.common.emoji.EmoticonPickerView;
import com.pelvonor.chat.common.emoji.IEmoticonSelectedListener;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves as the emoticon picker's selection listener, because showEmojiLayout passes this
 * instance to emoticonPickerView.show, so picks arrive at onEmojiSelected.
 */
public class CustomInputTextDialog extends Dialog implements IEmoticonSelectedListener {
    /**
     * Milliseconds that showTextRunnable and showEmojiRunnable wait after being posted; each is
     * removed from the queue when the opposite mode takes over.
     */
    private static final int SHOW_LAYOUT_DELAY = 100;
    private Context mContext;

    /**
     * Starts as NONE so the first updateView(TEXT) from show() is not skipped by the same-mode
     * check.
     */
    private InputMode inputMode = InputMode.NONE; // 表明当前输入模式
    private LinearLayout ll_input_view; // 输入视图
    private Handler handler;
    private EditText et_input; // 输入框
    private CheckBox btn_emoticon; // 表情键面
    private LinearLayout btn_send; // 发送按钮
    private EmoticonPickerView emoticonPickerView;

    /**
     * Upper bound for sunCount in the text watcher, where each matched emoticon insertion counts
     * as 2 and plain text counts by its length.
     */
    private int maxCount = 100;

    public static interface OnSendListener {
        public void onSend(CustomInputTextDialog mydialog, CharSequence text);
    }

    private OnSendListener onSendListener;

    /**
     * Read once in init; mLastDiff keeps the previous gap between screen_height and the visible
     * frame bottom, so a drop from positive to non-positive marks the keyboard closing.
     */
    private int screen_height = 0;
    private int status_height = 0;
    private int mLastDiff = 0;

    /**
     * Set by showEmojiLayout and cleared by showInputMethod; while true, the layout listener does
     * not dismiss the dialog when the keyboard hides to make room for the picker.
     */
    private boolean isShowEmoji = false;
    /**
     * Static, so text typed before a dismiss is restored by show() in any later instance; cleared
     * on send and whenever the field becomes empty.
     */
    private static String draft = "";

    enum InputMode {TEXT, VOICE, EMOTICON, MORE, VIDEO, NONE}

    public CustomInputTextDialog(Context context) {
        // Views and listeners are set up here in the constructor, so setHint works before show().
        super(context, R.style.InputDialog);
        mContext = context;
        setContentView(R.layout.custom_input_text_dialog);
        Window window = getWindow(); // 得到对话框窗口
        if (window != null) {
            // Full screen width, content height, pinned to the bottom edge.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = window.getWindowManager().getDefaultDisplay().getWidth(); // 设置对话框宽度为屏幕宽
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
            window.setGravity(Gravity.BOTTOM);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        init();
    }

    private void init() {
        handler = new Handler();
        // 获取屏幕高度
        screen_height = OtherUtils.getScreenHeight(mContext);
        // 状态栏高度
        status_height = ScreenUtil.getStatusBarHeight(mContext);
        ll_input_view = (LinearLayout) findViewById(R.id.ll_input_view);
        et_input = (EditText) findViewById(R.id.et_input); // 输入框
        btn_emoticon = (CheckBox) findViewById(R.id.btn_emoticon);
        btn_send = (LinearLayout) findViewById(R.id.btn_send);
        emoticonPickerView = (EmoticonPickerView) findViewById(R.id.emoticon_picker_view);
        initListener();
    }

    private void initListener() {
        // Runs on each layout pass of the input row. While the soft keyboard is up, the visible
        // frame is shorter than the screen, so the difference is positive; e.g. screen 2000 with
        // frame bottom 1200 gives 800. When it falls to 0 or below right after being positive, the
        // keyboard has just closed, and in TEXT mode with no picker request the dialog is
        // dismissed.
        ll_input_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int heightDifference = screen_height - rect.bottom;
                    Log.e("heightDifference", "screen:" + screen_height + " bootom:" + rect.bottom + " diff:" + heightDifference);
                    if (heightDifference > 0) {
                        int soft_height = heightDifference - status_height;
                    } else if ((heightDifference <= 0)) {
                        // 软键盘收起且不在表情模式时关闭对话框
                        if (isShowEmoji == false) {
                            if (mLastDiff > 0) {
                                if (inputMode == InputMode.TEXT) {
                                    dismiss();
                                }
                            }
                        }
                    }
                    // Stored after the checks so the next pass compares against this one.
                    mLastDiff = heightDifference;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Keeps sunCount, a running length capped at maxCount. onTextChanged records where the
        // change landed and the cursor after it, and afterTextChanged converts or trims the
        // inserted span. flag marks deletions made by this watcher itself, so the deletion branch
        // in onTextChanged does not subtract them again.
        et_input.addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;
            private int selectionEnd;
            private int selectionStart;
            private int sunCount;
            private boolean flag = false;

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
                this.start = start;
                this.count = lengthAfter;
                selectionStart = et_input.getSelectionStart();
                selectionEnd = et_input.getSelectionEnd();

                // A user deletion lowers sunCount by 1 for a single character and by 2 for any
                // longer removal; at 0 it stays 0.
                if (lengthBefore != 0) {
                    if (!flag) {
                        if (lengthBefore == 1) {
                            if (sunCount == 0) {
                                sunCount = 0;
                            } else {
                                sunCount = sunCount - 1;
                            }
                        } else {
                            if (sunCount == 0) {
                                sunCount = 0;
                            } else {
                                sunCount = sunCount - 2;
                            }
                        }
                    }
                }
                flag = false;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
                // Starting from an empty field, the counter restarts at 0, e.g. before
                // setText(draft) in show().
                if (et_input.getText().toString().equalsIgnoreCase("")) {
                    sunCount = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkSendButtonEnable(et_input);
                // Empty text resets all tracking and the draft; returning here also skips the
                // emoticon and length handling below.
                if (s.toString().isEmpty()) {
                    sunCount = 0;
                    start = 0;
                    count = 0;
                    selectionStart = 0;
                    selectionEnd = 0;
                    draft = "";
                    return;
                }

                int maxLength = maxCount;
                // Only the just-inserted span [start, start+count) is scanned, so text already in
                // the field is not counted again.
                CharSequence input = s.subSequence(start, start + count);
                Pattern emoji = EmojiManager.getPattern();
                Matcher emojiMatcher = emoji.matcher(input);

                // An insertion containing an emoticon code is converted by
                // MoonUtil.replaceEmoticons and counts as 2; if that would exceed maxLength, the
                // inserted span is deleted instead, e.g. sunCount 99 with maxCount 100 rejects it.
                if (emojiMatcher.find()) {
                    MoonUtil.replaceEmoticons(mContext, s, this.start, this.count);

                    if (sunCount + 2 <= maxLength) {
                        sunCount = sunCount + 2;
                    } else {
                        flag = true;
                        et_input.setSelection(selectionEnd - count);
                        s.delete(selectionStart - count, selectionEnd);
                    }
                } else {
                    // Plain text counts by length, and on overflow only the excess before the
                    // cursor is removed. Example: maxCount 100, sunCount 95, pasting 10 characters
                    // that end at cursor 60 gives an excess of 5, so characters 55 to 60 are
                    // deleted, the cursor moves to 55 and sunCount becomes 100.
                    if (sunCount + count <= maxLength) {
                        sunCount = sunCount + count;
                    } else {
                        flag = true;
                        et_input.setSelection(selectionEnd - ((count + sunCount) - maxLength));
                        s.delete((selectionStart - ((count + sunCount) - maxLength)), selectionEnd);
                        sunCount = maxLength;
                    }
                }
                // Second cap, on StringUtil.counterChars of the whole text. The watcher is
                // detached so these deletions do not re-enter it. Characters before the cursor are
                // then removed one at a time until the count is 5000 or less, or the cursor
                // reaches 0.
                int i = et_input.getSelectionEnd();
                et_input.removeTextChangedListener(this);
                int size = StringUtil.counterChars(s.toString());
                while (size > 5000 && i > 0) {// 这里用处理后的长度进行判断
                    s.delete(i - 1, i);
                    i--;
                    size = StringUtil.counterChars(s.toString());
                }
                et_input.setSelection(i);
                et_input.addTextChangedListener(this);
                // Mirrors the final text into the static draft.
                draft = et_input.getText().toString();
            }
        });

        // Any editor action, whatever its id, triggers sending.
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSendListener();
                return true;
            }
        });
        // Tapping the field returns to TEXT mode and cancels a pending picker reveal, so the
        // picker cannot appear over the keyboard.
        et_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(InputMode.TEXT);
                handler.removeCallbacks(showEmojiRunnable);
                emoticonPickerView.setVisibility(View.GONE);
            }
        });

        btn_emoticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the picker and the keyboard.
                updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendListener();
            }
        });
    }

    /**
     * Does nothing without a listener. The listener receives the trimmed text even when it is
     * empty, and the draft is cleared either way. The keyboard is hidden and the dialog dismissed
     * only for non-empty text.
     */
    private void onSendListener() {
        if (onSendListener != null && et_input != null) {
            String inputText = et_input.getText().toString().trim();
            onSendListener.onSend(CustomInputTextDialog.this, inputText);
            draft = "";
            if (!inputText.isEmpty()) {
                OtherUtils.hideSoftInputFromWindow(et_input);
                dismiss();
            }
        }
    }

    /**
     * Sending is enabled only when text remains after StringUtil.removeBlanks.
     */
    private void checkSendButtonEnable(EditText editText) {
        if (!TextUtils.isEmpty(StringUtil.removeBlanks(editText.getText().toString()))) {
            btn_send.setEnabled(true);
        } else {
            btn_send.setEnabled(false);
        }
    }

    /**
     * Same-mode requests are ignored. Otherwise the old mode is torn down before inputMode
     * changes, because leavingCurrentState switches on the old value. Modes other than TEXT and
     * EMOTICON only update inputMode.
     */
    private void updateView(final InputMode requestedInputMode) {
        // 如果当前状态就是请求状态，则不进行任何切换
        if (requestedInputMode == this.inputMode) {
            return;
        }
        // 离开当前状态
        leavingCurrentState();
        // 进入请求状态
        this.inputMode = requestedInputMode;
        switch (requestedInputMode) {
            case TEXT:
                switchToTextLayout(true);
                break;
            case EMOTICON:
                // 显示表情布局
                toggleEmojiLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Modes other than TEXT and EMOTICON need no teardown.
     */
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

    /**
     * 显示或隐藏软件盘
     *
     * @param showSofeInput
     */
    private void switchToTextLayout(boolean showSofeInput) {
        // The picker is hidden in both directions. Showing the keyboard is deferred by
        // SHOW_LAYOUT_DELAY through showTextRunnable, while hiding it is immediate.
        hideEmojiLayout();// 隐藏表情布局
        if (showSofeInput) {
            handler.postDelayed(showTextRunnable, CustomInputTextDialog.SHOW_LAYOUT_DELAY);
        } else {
            hideInputMethod(); // 隐藏软件盘
        }
    }

    /**
     * Runs from showTextRunnable after the delay. It also unchecks the emoticon toggle and clears
     * isShowEmoji, so the next keyboard close can dismiss the dialog.
     */
    private void showInputMethod(EditText editTextMessage) {
        hideEmojiLayout();
        // 获得焦点，重新布局，以免计算有误
        editTextMessage.requestLayout();
        editTextMessage.requestFocus();
        OtherUtils.showSoftInputFromWindow(et_input);
        btn_emoticon.setChecked(false);
        isShowEmoji = false;
    }

    private Runnable showEmojiRunnable = new Runnable() {

        @Override
        public void run() {
            emoticonPickerView.setVisibility(View.VISIBLE);
        }
    };


    private Runnable showTextRunnable = new Runnable() {

        @Override
        public void run() {
            showInputMethod(et_input);
        }
    };

    /**
     * Cancels a pending keyboard reveal first, so a delayed showTextRunnable cannot reopen the
     * keyboard after the switch.
     */
    private void hideInputMethod() {
        handler.removeCallbacks(showTextRunnable);
        OtherUtils.hideSoftInputFromWindow(et_input);
        et_input.clearFocus();
    }

    /**
     * 切换表情显示
     */
    private void toggleEmojiLayout() {
        // Visibility decides the direction: anything but GONE counts as showing. During the reveal
        // delay the picker is still GONE, so a second call shows it again.
        if (emoticonPickerView != null && emoticonPickerView.getVisibility() != View.GONE) {
            hideEmojiLayout();
        } else {
            showEmojiLayout();
        }
    }

    /**
     * The keyboard is hidden now and the picker becomes visible after the delay. Setting
     * isShowEmoji keeps the layout listener from dismissing the dialog as the keyboard closes.
     */
    private void showEmojiLayout() {
        hideInputMethod();
        handler.postDelayed(showEmojiRunnable, CustomInputTextDialog.SHOW_LAYOUT_DELAY);
        emoticonPickerView.show(CustomInputTextDialog.this);
        btn_emoticon.setChecked(true);
        isShowEmoji = true;
    }

    private void hideEmojiLayout() {
        handler.removeCallbacks(showEmojiRunnable);
        if (emoticonPickerView != null) {
            emoticonPickerView.setVisibility(View.GONE);
        }
    }

    /**
     * 选择表情回调
     *
     * @param emoji
     */
    @Override
    public void onEmojiSelected(String emoji) {
        Editable mEditable = et_input.getText();
        // The "/DEL" value becomes a backspace key event, so deletion goes through the field's own
        // key handling and the text watcher. Any other value replaces the current selection, or is
        // inserted at the cursor when nothing is selected.
        if (emoji.equals("/DEL")) {
            et_input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = et_input.getSelectionStart();
            int end = et_input.getSelectionEnd();
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            mEditable.replace(start, end, emoji);//光标所在位置插入文字
        }
    }

    /**
     * 选择贴图回调
     *
     * @param category
     * @param position
     */
    @Override
    public void onStickerSelected(String category, String position) {

    }

    /**
     * 处理用户触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A DOWN touch outside the window hides the keyboard first; the base Dialog then handles
        // the cancel that setCanceledOnTouchOutside(true) allows.
        if (isShowing() && shouldCloseOnTouch(getContext(), event)) {
            OtherUtils.hideSoftInputFromWindow(et_input);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断是否需要关闭对话框
     */
    private boolean shouldCloseOnTouch(Context context, MotionEvent event) {
        return (event.getAction() == MotionEvent.ACTION_DOWN) && isOutOfBounds(context, event) && getWindow().peekDecorView() != null;
    }

    /**
     * 判断用户的触摸点是否在对话框边界之外
     * context 上下文对象
     * event 触摸事件
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        // Coordinates are relative to the dialog window, so a negative value or one beyond the
        // decor view's size, widened by the window touch slop, is outside. With slop 16 and width
        // 1080, x = 1096 is inside and 1097 outside.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void show() {
        // Only acts when not already showing: it restores the static draft with the cursor at its
        // end, then enters TEXT mode, which schedules the keyboard.
        if (!isShowing()) {
            super.show();
            et_input.setText(draft);
            et_input.setSelection(et_input.getText().toString().length());
            updateView(InputMode.TEXT);
        }
    }

    public void setHint(CharSequence hint) {
        if (et_input != null) {
            et_input.setHint(hint);
        }
    }

    /**
     * Applies to later input only; sunCount is not recomputed against the new limit.
     */
    public void setMaxCount(int value) {
        this.maxCount = value;
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }
}
