/*
 * A RecyclerView adapter for a feed of posts (Dynamic objects). Each row shows text, time, either
 * one video cover or a photo grid, a like strip, up to six comment slots and action icons. Binding
 * wires listeners that open the detail screen through the fragment's startActivityForResult with
 * request code 1000. Other listeners send like, comment and delete requests on Volley's shared
 * queue, and on success change the bound Dynamic in place and notify the adapter. The adapter owns
 * the mDatas list, and each ViewHolder keeps its latest bound position in pos, which the row's
 * more-menu reads when tapped.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.RequestManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.customview.dialog.CustomInputTextDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.dynamic.DynamicCommentItemView;
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity;
import com.pelvonor.chat.modules.dynamic.DynamicListFragment;
import com.pelvonor.chat.modules.dynamic.view.DynamicFavListLayout;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.DeleteDynamicCommentUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

public class DynamicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list in display order; addAll keeps it free of entries that are equal by
     * Dynamic.equals.
     */
    private List<Dynamic> mDatas = new ArrayList<>();
    /**
     * -1 is the value of LayoutParams.MATCH_PARENT, so the photo grid spans its parent's width in
     * every multi-photo layout.
     */
    private int photoListWidth = -1;
    /**
     * Screen width minus 32 dp of margins, used as the height of a full square grid and divided
     * into rows of thirds or halves; e.g. a 1080 px screen at density 3 gives 1080 - 96 = 984 px.
     */
    private int photoListHeight = OtherUtils.getScreenWidth(MyApplication.applicationContext) - OtherUtils.dpToPx(32);
    /**
     * Upper bound for the video cover width in updateViewSize, equal to the grid height, so 984 px
     * in the example above.
     */
    private int mSingleImageMaxWidth = photoListHeight;
    /**
     * Two thirds of the max width, set in the constructor; with 984 px this is 656 px after
     * truncation to int.
     */
    private int singlePhotoListHeight;
    private Fragment fragment;
    /**
     * Glide request manager scoped to the fragment's lifecycle; it is handed to the like strip to
     * load avatars.
     */
    private RequestManager mGlide;

    public DynamicListAdapter(Fragment fragment) {
        this.fragment = fragment;
        singlePhotoListHeight = (int) (mSingleImageMaxWidth / 1.5f);
        mGlide = GlideApp.with(fragment);
    }

    /**
     * Appends only items not already contained, checked with equals against the whole list, so
     * each call is linear per item. One inserted range starting at the old end is announced; e.g.
     * with 10 items and 5 new of which 2 are duplicates, the list grows to 13 and (10, 3) is
     * notified. Nothing is notified when every item was a duplicate.
     */
    public void addAll(List<Dynamic> datas) {
        int oldSize = mDatas.size();
        for (Dynamic data : datas) {
            if (!mDatas.contains(data)) {
                mDatas.add(data);
            }
        }
        if (oldSize != mDatas.size()) {
            notifyItemRangeInserted(oldSize, Math.abs(mDatas.size() - oldSize));
        }
    }

    /**
     * Empties the list and asks for a full rebind, since every row is gone.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the entry at pos when the list is long enough to hold it.
     */
    public void removeData(int pos) {
        if (mDatas != null && mDatas.size() > pos) {
            mDatas.remove(pos);
        }
        notifyItemRangeRemoved(pos, 1);
        // The rows below move up one: rebinding them gives their listeners their new positions.
        notifyItemRangeChanged(pos, getItemCount() - pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_dynamic_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Stores the bound position so the more-menu set up in the ViewHolder constructor acts on
        // the row currently shown.
        viewHolder.setPos(position);
        final Dynamic dynamic = getItem(position);
        viewHolder.tv_content.setText(dynamic.getContent());
        // Reads the item again at click time using the position captured at bind, and passes id,
        // type "comment" and pos so the result comes back to the fragment under request code 1000.
        viewHolder.tv_content.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", getItem(position).getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", position);
            fragment.startActivityForResult(intent, 1000);
        });
        // Long press offers copy and cancel; returning true consumes the event so the click
        // listener that opens the detail screen does not also fire.
        viewHolder.tv_content.setOnLongClickListener(v -> {
            PopMenuView popMenuView = PopMenuView.getInstance()
                    .setBgColor(R.color.main_bg_color)
                    .setLineColor(R.color.windowBackgroundDark)
                    .setTextColor(R.color.white);
            // Copies the text shown in the pressed TextView, not the model's content, to the
            // system clipboard.
            popMenuView.addMenu(v.getContext().getString(R.string.chat_copy),
                    view -> {
                        ClipboardManager cm = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(((TextView) v).getText());
                        ToastUtils.getInstance().showToast(view.getContext(), view.getContext().getString(R.string.copy_success));
                    });
            popMenuView.addMenu(v.getContext().getString(R.string.cancel), view -> {
            });
            popMenuView.show(v.getContext());
            return true;
        });
        // The text container collapses when the post has no content, so media sits directly under
        // the header.
        viewHolder.align_text_view_layout.setVisibility(StringUtil.isEmpty(dynamic.getContent()) ? View.GONE : View.VISIBLE);
        viewHolder.tv_time.setText(dynamic.getCreated_at_text());


        // A video takes precedence: the photo grid shows only when there is no video and at least
        // one photo.
        viewHolder.photo_list.setVisibility(dynamic.getVideo_list().size() == 0 && dynamic.getPhoto_list().size() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.rl_video.setVisibility(dynamic.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);
        if (dynamic.getVideo_list().size() > 0) {
            Dynamic.Video video = dynamic.getVideo_list().get(0);
            final String file_path = video.getUrl();
            final String file_cover = video.getCover();
            // The length is parsed as integer milliseconds and turned into seconds; e.g. "65000"
            // passes 65 to getTimeStr2, and a non-numeric string makes Integer.valueOf throw
            // NumberFormatException.
            int length = Integer.valueOf(video.getLength());
            viewHolder.tv_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");
            // The cover URL is kept as the drawee's tag, so rebinding a row with the same cover
            // skips building a new Fresco controller and resizing the container.
            if (!file_cover.equals(viewHolder.iv_video_cover.getTag())) {
                updateVideoPicLayoutParams(viewHolder, OtherUtils.getFileUrl(file_cover));
                viewHolder.iv_video_cover.setTag(file_cover);
            }
            // Tapping the video area opens the player with a shared-element transition from the
            // cover view.
            viewHolder.rl_video.setOnClickListener(v -> playVideo(fragment.getActivity(), ((ViewHolder) holder).iv_video_cover, file_cover, file_path));
            viewHolder.photo_list.setVisibility(View.GONE);
        }
        // Grid height follows the photo count: 2 photos make one row of half height, 3 one row of
        // a third, 5 or 6 two rows of thirds, and 0, 4 or 7 and more the full square. With 984 px,
        // 2 photos give 492 px and 5 give 656 px.
        if (dynamic.getPhoto_list().size() == 2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            layoutParams.width = photoListWidth;
            layoutParams.height = photoListHeight / 2;
            viewHolder.photo_list.setLayoutParams(layoutParams);
        } else if (dynamic.getPhoto_list().size() == 3) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            layoutParams.width = photoListWidth;
            layoutParams.height = photoListHeight / 3;
            viewHolder.photo_list.setLayoutParams(layoutParams);
        } else if (dynamic.getPhoto_list().size() == 5 || dynamic.getPhoto_list().size() == 6) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            layoutParams.width = photoListWidth;
            layoutParams.height = (photoListHeight / 3) * 2;
            viewHolder.photo_list.setLayoutParams(layoutParams);
        } else if (dynamic.getPhoto_list().size() == 1) {
            // A single photo wraps its content; the view's own params object is changed in place
            // and applies at its next layout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            layoutParams.width = photoListWidth;
            layoutParams.height = photoListHeight;
            viewHolder.photo_list.setLayoutParams(layoutParams);
        }
        // Column count matches the height rules above: 1 column for one photo, 2 for two or four,
        // 3 otherwise. A new layout manager is created on every bind.
        if (dynamic.getPhoto_list().size() == 1) {
            viewHolder.photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 1));
        } else if (dynamic.getPhoto_list().size() == 2 || dynamic.getPhoto_list().size() == 4) {
            viewHolder.photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 2));
        } else {
            viewHolder.photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 3));
        }
        // A new photo adapter is built per bind; with no photos no adapter is set, and the grid is
        // hidden anyway by the visibility rule above.
        if (dynamic.getPhoto_list().size() > 0) {
            DynamicListPhotoAdapter adapter = new DynamicListPhotoAdapter(fragment.getContext(), viewHolder.photo_list);
            viewHolder.photo_list.setAdapter(adapter);
            adapter.setData(dynamic.getPhoto_list());
        }

        // The likes and comments area appears when either count is positive; the bottom spacer
        // takes its place only when both are zero.
        viewHolder.morecontent.setVisibility(dynamic.getLike_count() > 0 || dynamic.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.view_no_fav_comment_bootom.setVisibility(dynamic.getLike_count() == 0 && dynamic.getComment_count() == 0 ? View.VISIBLE : View.GONE);

        // The like count is followed by a fixed label, and the label, the like strip and the count
        // line all hide when no one has liked the post.
        viewHolder.tv_like_count.setText(dynamic.getLike_count() + "人赞过");
        viewHolder.tv_like_count.setVisibility(dynamic.getLike_count() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.fav_list.setVisibility(dynamic.getLike_count() > 0 ? View.VISIBLE : View.GONE);
        // A positive like_at selects the highlighted icon, otherwise the normal one.
        viewHolder.iv_fav.setImageResource(dynamic.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal);

        // Slot k is visible when comment_count is at least k, so 4 comments show slots 1 to 4;
        // this follows the count field, not the size of the comment list.
        viewHolder.comment_content_layout_1.setVisibility(dynamic.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.comment_content_layout_2.setVisibility(dynamic.getComment_count() > 1 ? View.VISIBLE : View.GONE);
        viewHolder.comment_content_layout_3.setVisibility(dynamic.getComment_count() > 2 ? View.VISIBLE : View.GONE);
        viewHolder.comment_content_layout_4.setVisibility(dynamic.getComment_count() > 3 ? View.VISIBLE : View.GONE);
        viewHolder.comment_content_layout_5.setVisibility(dynamic.getComment_count() > 4 ? View.VISIBLE : View.GONE);
        viewHolder.comment_content_layout_6.setVisibility(dynamic.getComment_count() > 5 ? View.VISIBLE : View.GONE);

        // The like strip is refreshed only when the likes list is non-empty; when the count is
        // zero it is hidden instead.
        if (dynamic.getLikes().size() > 0) {
            viewHolder.fav_list.setLikeList(mGlide, dynamic.getLikes());
        }
        // Fills the slots in list order with at most six comments; the seventh ends the loop, so
        // longer lists leave later comments to the detail screen.
        if (dynamic.getComment_count() > 0) {
            int count = 0;
            for (Comment comment : dynamic.getComment_list()) {
                count += 1;
                if (count > 6) {
                    break;
                }
                switch (count) {
                    case 1:
                        setupComment(position, viewHolder.comment_content_layout_1, dynamic, comment);
                        break;
                    case 2:
                        setupComment(position, viewHolder.comment_content_layout_2, dynamic, comment);
                        break;
                    case 3:
                        setupComment(position, viewHolder.comment_content_layout_3, dynamic, comment);
                        break;
                    case 4:
                        setupComment(position, viewHolder.comment_content_layout_4, dynamic, comment);
                        break;
                    case 5:
                        setupComment(position, viewHolder.comment_content_layout_5, dynamic, comment);
                        break;
                    case 6:
                        setupComment(position, viewHolder.comment_content_layout_6, dynamic, comment);
                        break;
                }
            }
        }

        // With more than six comments the notice and its spacer show instead of the plain comment
        // spacer; e.g. with 8 comments slots 1 to 6 are filled and the notice shows the total of
        // 8.
        viewHolder.commentLayout.setVisibility(dynamic.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.view_no_comment_bootom.setVisibility(dynamic.getComment_count() == 0 ? View.VISIBLE : View.GONE);
        viewHolder.view_comment_notice_bootom.setVisibility(dynamic.getComment_count() > 6 ? View.VISIBLE : View.GONE);
        viewHolder.view_comment_bootom.setVisibility(dynamic.getComment_count() > 6 ? View.GONE : View.VISIBLE);

        viewHolder.comment_notice.setVisibility(dynamic.getComment_count() > 6 ? View.VISIBLE : View.GONE);
        viewHolder.comment_notice.setText("全部" + dynamic.getComment_count() + "条评论 >");
        // Position is kept as a tag and read back on click to fill the "pos" extra.
        viewHolder.comment_notice.setTag(position);
        viewHolder.comment_notice.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", dynamic.getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", (int) v.getTag());
            fragment.startActivityForResult(intent, 1000);
        });
        // Like toggle: shows a loading pop-up and calls the like endpoint with the post id. On
        // success the like time, list and count from the parsed response are copied into the same
        // Dynamic and the row is rebound.
        viewHolder.iv_fav.setOnClickListener(v -> {
            PopLoading.getInstance().setText("请稍候").show(fragment.getContext());
            String url = ApiUtils.getApiDynamicLike("&id=" + dynamic.getId());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                    response -> {
                        try {
                            PopLoading.getInstance().hide(fragment.getContext());
                            // The row is updated only when showErrorCode returns false; parse
                            // failures are caught and printed, leaving the row unchanged.
                            if (!MySingleton.showErrorCode(fragment.getContext(), response)) {
                                Dynamic nDynamic = JSON.parseObject(response.toString(), Dynamic.class);
                                dynamic.setLike_at(nDynamic.getLike_at());
                                dynamic.setLikes(nDynamic.getLikes());
                                dynamic.setLike_count(nDynamic.getLike_count());
                                notifyItemChanged(position);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    },
                    error -> PopLoading.getInstance().hide(fragment.getContext()));
            // Volley's DefaultRetryPolicy adds timeout × multiplier after each failure. With 5000
            // ms, 3 retries and multiplier 1, the attempts time out at 5, 10, 20 and 40 s, up to
            // 75 s before the error listener hides the loading pop-up.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        });
        // The comment icon opens the input dialog with no reply target, so the new comment is
        // addressed to the post itself.
        viewHolder.iv_msg.setOnClickListener(v -> {
            showInputDialog(position, String.valueOf(dynamic.getId()), "发表评论", null);
        });

        // Tapping anywhere else on the row opens the same detail screen as tapping the text.
        viewHolder.item_layout.setTag(position);
        viewHolder.item_layout.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", dynamic.getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", (int) v.getTag());
            fragment.startActivityForResult(intent, 1000);
        });

    }

    @Override
    public int getItemCount() {
        // An empty or null list yields zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Returns null only when the list is null; an index out of range makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public Dynamic getItem(final int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    /**
     * Binds one comment into a slot. A tap on the user's own comment offers deletion, and a tap on
     * anyone else's opens a reply dialog addressed to that author's uid. A long press offers
     * deletion only to the post's owner. Deletion goes through DeleteDynamicCommentUtil, and its
     * callback removes the comment, lowers the count and rebinds every row.
     */
    private void setupComment(final int position, DynamicCommentItemView comment_content_layout, final Dynamic dynamic, final Comment comment) {
        final String dynamic_id = dynamic.getId() + "";
        comment_content_layout.bindData(comment);
        comment_content_layout.setContentClickListener(v -> {
            if (comment.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext())
                        .addItem(1, "删除")
                        .setOnItemClickListener(id -> {
                            if (id == 1) {
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(), dynamic_id, comment.getId(), () -> {
                                    // Removal is by equals on the comment list, and the count is
                                    // lowered on its own, so both fields change together after
                                    // each deletion.
                                    dynamic.getComment_list().remove(comment);
                                    dynamic.setComment_count(dynamic.getComment_count() - 1);
                                    notifyDataSetChanged();
                                });
                            }
                        })
                        .build()
                        .show();

            } else {
                // Reply hint is the prefix plus the author's nickname; the author's uid becomes
                // the to_uid parameter in sendComment.
                showInputDialog(position, dynamic_id, "回复" + comment.getCreated_by_user().getNickname() + "：", String.valueOf(comment.getCreated_by_user().getUid()));
            }
        });
        comment_content_layout.setOnLongClickListener(v -> {
            if (dynamic.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext())
                        .addItem(1, "删除")
                        .setOnItemClickListener(id -> {
                            if (id == 1) {
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(), dynamic_id, comment.getId(), () -> {
                                    dynamic.getComment_list().remove(comment);
                                    dynamic.setComment_count(dynamic.getComment_count() - 1);
                                    notifyDataSetChanged();
                                });
                            }
                        })
                        .build()
                        .show();
            }
            // The long press is consumed even when no sheet is shown, so a long press never falls
            // through to the tap handler.
            return true;
        });
    }

    /**
     * Builds a comment's text as a SpannableString with emoji tags through MoonUtil and applies
     * the same tap and long-press rules as setupComment. The nickname is bold and dark; for a
     * reply, the target's nickname is bold and in the comment-nickname colour. The spans' onClick
     * bodies are empty, so they only restyle text and taps reach the TextView's listener.
     */
    private void setCommentContent(final int position, TextView tv, final Dynamic dynamic, final Comment comment) {
        final String dynamic_id = dynamic.getId() + "";
        if (comment.getTo_user() != null) {
            SpannableString spannableString = MoonUtil.makeSpannableStringTags(fragment.getContext(),
                    comment.getCreated_by_user().getNickname() + " \n回复" + comment.getTo_user().getNickname() + ": " + comment.getContent(), 0.4f, 0, true);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xFF333333);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }
            };

            // Styles characters from 0 up to the author's nickname length, which is the start of
            // the built string.
            spannableString.setSpan(clickableSpan, 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(fragment.getContext().getResources().getColor(R.color.color_blue_comment_nickname));
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }
            };

            // The target span runs from the end of the author's nickname, space, line break and
            // reply prefix to the end of the target's nickname; e.g. author "Ann" and target "Bo"
            // give start 3 + 1 + 1 + 2 = 7 and end 9.
            spannableString.setSpan(clickableSpan2, (comment.getCreated_by_user().getNickname() + " \n回复").length(), (comment.getCreated_by_user().getNickname() + " \n回复" + comment.getTo_user().getNickname()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);

        } else {
            SpannableString spannableString = MoonUtil.makeSpannableStringTags(fragment.getContext(),
                    comment.getCreated_by_user().getNickname() + "\n" + comment.getContent(), 0.4f, 0, true);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xFF353535);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }
            };
            spannableString.setSpan(clickableSpan, 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);

        }
        tv.setOnClickListener(v -> {
            if (comment.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext())
                        .addItem(1, "删除")
                        .setOnItemClickListener(id -> {
                            if (id == 1) {
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(), dynamic_id, comment.getId(), () -> {
                                    dynamic.getComment_list().remove(comment);
                                    dynamic.setComment_count(dynamic.getComment_count() - 1);
                                    notifyDataSetChanged();
                                });
                            }
                        })
                        .build()
                        .show();

            } else {
                showInputDialog(position, dynamic_id, "回复" + comment.getCreated_by_user().getNickname() + "：", String.valueOf(comment.getCreated_by_user().getUid()));
            }
        });
        tv.setOnLongClickListener(v -> {
            if (dynamic.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext())
                        .addItem(1, "删除")
                        .setOnItemClickListener(id -> {
                            if (id == 1) {
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(), dynamic_id, comment.getId(), () -> {
                                    dynamic.getComment_list().remove(comment);
                                    dynamic.setComment_count(dynamic.getComment_count() - 1);
                                    notifyDataSetChanged();
                                });
                            }
                        })
                        .build()
                        .show();
            }
            return true;
        });
    }

    /**
     * Shows the text input with a hint; only non-empty input is sent, so a blank send is ignored.
     * A null dynamic_reply_id means the comment targets the post rather than a user.
     */
    private void showInputDialog(final int position, final String dynamic_id, String hint, @Nullable final String dynamic_reply_id) {
        CustomInputTextDialog dialog = new CustomInputTextDialog(fragment.getContext());
        dialog.setHint(hint);
        dialog.setOnSendListener((customInputTextDialog, content) -> {
            String input_content = content.toString();
            if (!input_content.isEmpty()) {
                sendComment(position, dynamic_id, input_content, dynamic_reply_id);
            }
        });
        dialog.show();
    }

    /**
     * Builds the create-comment query for the post, with the content URI-encoded so spaces and
     * symbols survive the URL. On success it shows a toast, parses the returned Comment, raises
     * the count and inserts the comment at index 0 so it fills slot 1, then rebinds that row.
     */
    private void sendComment(final int position, String dynamic_id, String comment_content, String dynamic_reply_id) {
        // Uri.encode percent-escapes reserved characters; e.g. "hi there" becomes "hi%20there".
        String condition = "&created_in=dynamic&created_in_id=" + dynamic_id + "&content=" + Uri.encode(comment_content);
        // to_uid is added only for a non-empty reply id, so a null or "" id sends a plain comment.
        if (dynamic_reply_id != null && !dynamic_reply_id.isEmpty()) {
            condition += "&to_uid=" + dynamic_reply_id;
        }
        String url = ApiUtils.getApiCommentCreate(condition);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(fragment.getContext(), response)) {
                    ToastUtils.getInstance().showToast(fragment.getContext(), "发送成功");
                    Comment comment = JSON.parseObject(response.toString(), Comment.class);
                    getItem(position).setComment_count(getItem(position).getComment_count() + 1);
                    getItem(position).getComment_list().add(0, comment);
                    notifyItemChanged(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> ToastUtils.getInstance().showToast(fragment.getContext(), "发送失败，请重试"));
        // A 5 s timeout and no retry, so a slow create is not posted twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Holds the row's views, looked up once per inflated row, plus the position of the latest
     * bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View view_no_fav_comment_bootom, view_no_comment_bootom, view_comment_bootom, view_comment_notice_bootom;
        private TextView tv_content, tv_time, tv_like_count, comment_notice;
        private LinearLayout align_text_view_layout, morecontent;
        private ImageView iv_fav;
        private View iv_msg;
        private View commentLayout;
        private DynamicCommentItemView comment_content_layout_1;
        private DynamicCommentItemView comment_content_layout_2;
        private DynamicCommentItemView comment_content_layout_3;
        private DynamicCommentItemView comment_content_layout_4;
        private DynamicCommentItemView comment_content_layout_5;
        private DynamicCommentItemView comment_content_layout_6;
        private android.widget.RelativeLayout item_layout;
        private RelativeLayout rl_video;
        private SimpleDraweeView iv_video_cover;
        private TextView tv_video_length;
        private RecyclerView photo_list;
        private DynamicFavListLayout fav_list;
        /**
         * Written on every bind by setPos; the more-menu handlers read it when clicked, not when
         * created.
         */
        private int pos;

        public void setPos(int pos) {
            this.pos = pos;
        }

        ViewHolder(View itemView) {
            super(itemView);
            view_no_fav_comment_bootom = itemView.findViewById(R.id.view_no_fav_comment_bootom);
            view_no_comment_bootom = itemView.findViewById(R.id.view_no_comment_bootom);
            view_comment_bootom = itemView.findViewById(R.id.view_comment_bootom);
            view_comment_notice_bootom = itemView.findViewById(R.id.view_comment_notice_bootom);
            tv_content = itemView.findViewById(R.id.tv_content);
            align_text_view_layout = itemView.findViewById(R.id.align_text_view_layout);
            tv_time = itemView.findViewById(R.id.tv_time);
            morecontent = itemView.findViewById(R.id.morecontent);
            tv_like_count = itemView.findViewById(R.id.tv_like_count);
            iv_fav = itemView.findViewById(R.id.iv_fav);
            iv_msg = itemView.findViewById(R.id.iv_msg);
            commentLayout = itemView.findViewById(R.id.commentLayout);
            comment_notice = itemView.findViewById(R.id.comment_notice);
            item_layout = itemView.findViewById(R.id.item_layout);
            comment_content_layout_1 = itemView.findViewById(R.id.comment_content_layout_1);
            comment_content_layout_2 = itemView.findViewById(R.id.comment_content_layout_2);
            comment_content_layout_3 = itemView.findViewById(R.id.comment_content_layout_3);
            comment_content_layout_4 = itemView.findViewById(R.id.comment_content_layout_4);
            comment_content_layout_5 = itemView.findViewById(R.id.comment_content_layout_5);
            comment_content_layout_6 = itemView.findViewById(R.id.comment_content_layout_6);
            ImageView iv_more = itemView.findViewById(R.id.iv_more);
            rl_video = itemView.findViewById(R.id.rl_video);
            iv_video_cover = itemView.findViewById(R.id.iv_video_cover);
            tv_video_length = itemView.findViewById(R.id.tv_video_length);
            photo_list = itemView.findViewById(R.id.photo_list);
            fav_list = itemView.findViewById(R.id.fav_list);
            // The more icon offers "delete" to the post's owner and "report" to everyone else;
            // both read the item at pos when the sheet is used.
            iv_more.setOnClickListener(v -> {
                BSheetDialog.Builder builder = BSheetDialog.Builder(fragment.getContext());
                if (PreferenceManager.getInstance().getUserId() == getItem(pos).getCreated_by_user().getUid()) {
                    builder.addItem(1, "删除动态");
                    builder.setOnItemClickListener(id -> {
                        PopLoading.getInstance().setText("正在删除").show(fragment.getContext());
                        String delete_dynamic = ApiUtils.getApiDynamicDelete("&id=" + getItem(pos).getId());
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                                delete_dynamic,
                                null,
                                response -> {
                                    try {
                                        PopLoading.getInstance().hide(fragment.getContext());
                                        // This endpoint's success test is a "status" field equal
                                        // to "ok", not showErrorCode; an "err_msg" field is shown
                                        // as a toast instead.
                                        if (response.has("status") && response.getString("status").equals("ok")) {
                                            // After removal the whole list is rebound; if it is
                                            // now empty and the host is DynamicListFragment, the
                                            // fragment fetches the feed again.
                                            mDatas.remove(pos);
                                            notifyDataSetChanged();
                                            if (fragment instanceof DynamicListFragment) {
                                                if (mDatas.isEmpty()) {
                                                    ((DynamicListFragment) fragment).getDataFromServer();
                                                }
                                            }
                                            ToastUtils.getInstance().showToast(fragment.getContext(), fragment.getResources().getString(R.string.succeed));
                                        } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                            ToastUtils.getInstance().showToast(fragment.getContext(), response.getString("err_msg"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                },
                                error -> PopLoading.getInstance().hide(fragment.getContext())
                        );
                        // Same timeout and retry settings as the like request above.
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
                        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
                    });
                } else {
                    builder.addItem(1, "举报");
                    builder.setOnItemClickListener(id ->
                            PopReportView.getInstance().setType("dynamic").
                            setType_id(String.valueOf(getItem(pos).getId())).
                            setTo_uid(String.valueOf(getItem(pos).getCreated_by_user().getUid())).
                            show(fragment.getContext()));
                }
                builder.build().show();
            });
        }
    }

    /**
     * Starts the player with a Video carrying the cover and file names plus fixed extras from=2
     * and showLikeLayout=false. The transition name is set only on Lollipop and later, where
     * shared-element transitions exist, and the same name "cover" is passed to the animation
     * options.
     */
    private void playVideo(Activity activity, ImageView thumbnailView, String cover_filename, String filename) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            thumbnailView.setTransitionName("cover");
        }
        Video video = new Video();
        video.setCover_filename(cover_filename);
        video.setFilename(filename);
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, thumbnailView, "cover").toBundle();
        activity.startActivity(new Intent(activity, VideoPlayerActivity.class).putExtra("video", video).putExtra("from", 2).putExtra("showLikeLayout", false), bundle);
    }

    /**
     * Loads the cover through a new Fresco controller that resizes the video container when the
     * intermediate and the final image arrive, so the box matches the picture's aspect ratio. The
     * view's current controller is passed as the old one so Fresco can reuse it.
     */
    private void updateVideoPicLayoutParams(DynamicListAdapter.ViewHolder holder, String imageUri) {
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                updateViewSize(holder, imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                updateViewSize(holder, imageInfo);
            }
        };

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(imageUri)
                .setAutoPlayAnimations(true)
                .setOldController(holder.iv_video_cover.getController())
                .setControllerListener(controllerListener)
                .build();
        holder.iv_video_cover.setController(controller);

    }

    /**
     * Sizes the video box to 220 dp high with a width set by the image's aspect ratio, narrowing
     * it to mSingleImageMaxWidth when needed. E.g. at density 3 a 720x1280 image gives 371 x 660
     * px. A 1280x720 image would be 1173 px wide, so it is clamped to 984 x 553 px.
     */
    private void updateViewSize(DynamicListAdapter.ViewHolder holder, ImageInfo imageInfo) {
        if (imageInfo != null) {
            int w = imageInfo.getWidth();
            int h = imageInfo.getHeight();
            int single_photo = OtherUtils.dpToPx(220);
            int width = (int) (((double) w / h) * single_photo);
            int height = single_photo;
            // Too wide: clamp to the max width and keep the aspect ratio
            if (width > mSingleImageMaxWidth) {
                width = mSingleImageMaxWidth;
                height = (int) (width / ((double) w / h));
            }
            // The container's own params are changed in place, and the drawee gets the image's
            // aspect ratio so the cover fills the box in proportion.
            holder.rl_video.getLayoutParams().width = width;
            holder.rl_video.getLayoutParams().height = height;
            holder.iv_video_cover.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }
}
