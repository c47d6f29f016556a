/*
 * Custom row view that inflates the comment layout into itself and shows one Comment: author
 * avatar, nickname, time text and content. bindData fills these views. When the comment replies to
 * another user, the content gets a reply prefix and the target's nickname, shown colored and
 * clickable. The avatar and that nickname both open HomepageActivity with the matching user's uid.
 * Hosts attach their own click and long-click handling through the two setter methods.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 动态评论Item
 */
public class DynamicCommentItemView extends ConstraintLayout {

    /**
     * Views are looked up in initView right after the layout is inflated, and again in
     * onFinishInflate; bindData and the listener setters rely on them.
     */
    private SimpleDraweeView mSdvAvatar;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvContent;
    private Comment mComment;

    public DynamicCommentItemView(@NonNull Context context) {
        this(context, null);
    }

    public DynamicCommentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicCommentItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is attached to this ConstraintLayout itself, so the child lookups below search
     * this view's own tree.
     */
    private void initView(Context context) {
        inflate(context, R.layout.dynamic_comment_item_view, this);
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mTvName = findViewById(R.id.tv_nickname);
        mTvTime = findViewById(R.id.tv_time);
        mTvContent = findViewById(R.id.tv_content);
        // LinkMovementMethod routes taps inside the text to ClickableSpan.onClick; without it the
        // reply nickname in bindData would not respond to taps.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Expects a comment with a non-null author. Every call replaces the avatar listener, so a
     * reused row opens the page of the comment it currently shows.
     */
    public void bindData(final Comment data) {
        this.mComment = data;
        final User user = data.getCreated_by_user();
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        mTvName.setText(user.getNickname());
        mSdvAvatar.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), HomepageActivity.class);
            intent.putExtra("uid", user.getUid());
            getContext().startActivity(intent);
        });
        mTvTime.setText(data.getCreated_at_text());

        if (data.getTo_user() != null) {
            // The reply prefix with its trailing space is three characters, so the nickname starts
            // at index 3; for the nickname "Ann" both spans cover indices 3 to 6, end exclusive,
            // leaving the colon and the content uncolored.
            SpannableString spannableString = MoonUtil.makeSpannableStringTags(getContext(), "回复 " + data.getTo_user().getNickname() + ": " + data.getContent(), 0.4f, 0, true);
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_blue_comment_nickname)), 3, 3 + data.getTo_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The color is set again here and the link underline is turned off, so the
                    // clickable nickname matches the colored span instead of looking like a link.
                    ds.setColor(getContext().getResources().getColor(R.color.color_blue_comment_nickname));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(getContext(), HomepageActivity.class);
                    intent.putExtra("uid", data.getTo_user().getUid());
                    getContext().startActivity(intent);
                }
            }, 3, 3 + data.getTo_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvContent.setText(spannableString);
        } else {
            // Without a reply target only the content goes through MoonUtil, with the same
            // arguments as the reply form.
            SpannableString spannableString = MoonUtil.makeSpannableStringTags(getContext(), data.getContent(), 0.4f, 0, true);
            mTvContent.setText(spannableString);
        }
    }

    /**
     * The same listener goes on the text and on the whole row, so a tap reaches one handler
     * whether it lands on the content or elsewhere in the row.
     */
    public void setContentClickListener(View.OnClickListener listener) {
        mTvContent.setOnClickListener(listener);
        this.setOnClickListener(listener);
    }

    /**
     * Long presses are wired like clicks: the same handler on the content text and on the row.
     */
    public void setContentLongClickListener(View.OnLongClickListener listener) {
        mTvContent.setOnLongClickListener(listener);
        this.setOnLongClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mTvName = findViewById(R.id.tv_nickname);
        mTvTime = findViewById(R.id.tv_time);
        mTvContent = findViewById(R.id.tv_content);
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
