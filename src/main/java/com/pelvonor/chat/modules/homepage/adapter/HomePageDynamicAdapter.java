/*
 * Renders one user's posts in a RecyclerView, one card per Dynamic. Each card holds text, either a
 * video cover or a photo grid, likers' avatars and up to six comments. onBindViewHolder fills each
 * card from the list item at its position and wires handlers that open the detail, profile and
 * video screens, or that send Volley requests to like, delete, comment and report. Server replies
 * are written back into the same Dynamic objects held in data, and the adapter is then notified so
 * the card is rebound from the updated model. The ViewHolder stores the last bound position in pos
 * because its overflow-menu listener is created only once and must find whichever post the holder
 * currently shows.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.customview.dialog.CustomInputTextDialog;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.Likes_info;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListPhotoAdapter;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.DeleteDynamicCommentUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Uses a single item view type: every row is inflated from the same layout and cast back to the
 * inner ViewHolder in onBindViewHolder.
 */
public class HomePageDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This must be an Activity rather than a plain Context, because the click handlers call
     * startActivityForResult and build scene-transition options from it.
     */
    private Activity context;
    /**
     * The backing list that getData returns. The like, comment and delete callbacks change its
     * entries in place, so any code holding this list sees those changes.
     */
    private List<Dynamic> data = new ArrayList<>();
    /**
     * Photo grid width in pixels: the screen width minus 24 dp, read once when the adapter is
     * built. For example, a 1080 px screen where dpToPx(24) returns 72 gives 1008 px.
     */
    private int photoListWidth = OtherUtils.getScreenWidth(MyApplication.applicationContext) - OtherUtils.dpToPx(24);
    /**
     * Holds the same value as the width. The bind code divides it by 2 or 3 to get grid heights,
     * so an unscaled grid is square.
     */
    private int photoListHeight = OtherUtils.getScreenWidth(MyApplication.applicationContext) - OtherUtils.dpToPx(24);

    /**
     * Returns the live list, not a copy, so any change a caller makes through it is not announced
     * to the RecyclerView unless that caller notifies it.
     */
    public List<Dynamic> getData() {
        return data;
    }

    /**
     * Appends only items the list does not already contain, judged by contains and therefore by
     * Dynamic's equals. Items repeated inside the incoming list are also dropped, because each
     * check sees the items added before it. Example: with 10 items and an incoming list of 5 where
     * 2 are already present, 3 are appended and rows 10 to 12 are announced.
     */
    public void addAll(List<Dynamic> list) {
        int oldSize = data.size();
        for (Dynamic dynamic : list) {
            if (!data.contains(dynamic)) {
                data.add(dynamic);
            }
        }
        int newSize = data.size();
        // Nothing is announced when every incoming item was a duplicate. Otherwise only the
        // appended tail is announced, so existing rows are not rebound; the difference cannot be
        // negative because this method only adds.
        if (oldSize != newSize) {
            notifyItemRangeInserted(oldSize, Math.abs(newSize - oldSize));
        }
    }

    public void clear() {
        // data is set at its declaration and never reassigned in this class, so the check always
        // passes. A full refresh is used because every row has gone.
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    public HomePageDynamicAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the same layout for every viewType. Passing false leaves attaching the row to
        // the RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_homepage_dynamic, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder vHolder = (ViewHolder) holder;
        // Stores the position for the overflow-menu listener built in the ViewHolder constructor,
        // which has no access to this method's position parameter.
        vHolder.setPos(position);
        final Dynamic dynamic = getItem(position);
        vHolder.tv_content.setText(dynamic.getContent());
        // Tapping the text opens the detail screen for a result with request code 1000, passing
        // the post id, the comment type string and this row's position.
        vHolder.tv_content.setOnClickListener(v -> {
            Intent intent = new Intent(context, DynamicDetailActivity.class);
            intent.putExtra("id", dynamic.getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", position);
            context.startActivityForResult(intent, 1000);
        });
        // Long-pressing the text offers copy and cancel. Copy puts the full displayed text on the
        // clipboard and shows a toast. Returning true consumes the press, so the tap handler above
        // does not also fire.
        vHolder.tv_content.setOnLongClickListener(v -> {
            PopMenuView instance = PopMenuView.getInstance()
                    .setBgColor(R.color.main_bg_color)
                    .setLineColor(R.color.windowBackgroundDark)
                    .setTextColor(R.color.white);
            instance.addMenu(v.getContext().getString(R.string.chat_copy), v1 -> {
                ClipboardManager cmb = (ClipboardManager) v1.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(((TextView) v).getText());
                ToastUtils.getInstance().showToast(v1.getContext(), v1.getContext().getString(R.string.copy_success));
            }).addMenu(v.getContext().getString(R.string.cancel), v12 -> {
            });
            instance.show(v.getContext());
            return true;
        });
        // Hides the text container when the content is empty, so a post with only media or
        // comments has no empty text area.
        vHolder.align_text_view_layout.setVisibility(StringUtil.isEmpty(dynamic.getContent()) ? View.GONE : View.VISIBLE);
        vHolder.tv_time.setText(dynamic.getCreated_at_text());
        // Sets the default visibility of the photo grid. The video branch below sets it back to
        // GONE, so a post with both a video and photos shows only the first video.
        vHolder.photo_list.setVisibility(dynamic.getPhoto_list().size() > 0 ? View.VISIBLE : View.GONE);
        vHolder.rl_video.setVisibility(dynamic.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);
        if (dynamic.getVideo_list().size() > 0) {
            Dynamic.Video video = dynamic.getVideo_list().get(0);
            String filename = video.getUrl();
            String cover_filename = video.getCover();
            // The length is converted to an int and divided by 1000 before formatting, so 65432
            // passes 65 whole seconds to getTimeStr2. A length of zero or less shows 00:00 without
            // formatting.
            int length = Integer.valueOf(video.getLength());
            vHolder.tv_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");
            // The cover name is kept as the view's tag, so a recycled holder that already shows
            // this cover does not request the image again.
            if (!cover_filename.equals(vHolder.iv_video_cover.getTag())) {
                vHolder.iv_video_cover.setImageURI(OtherUtils.getFileUrl(cover_filename));
                vHolder.iv_video_cover.setTag(cover_filename);
            }
            // Builds a Video that carries only the cover and file names and opens the player with
            // a shared-element transition from this row's cover image. It also passes
            // showLikeLayout as false.
            vHolder.rl_video.setOnClickListener(v -> {
                Activity activity = context;
                View view = ((ViewHolder) holder).iv_video_cover;
                // Transition names exist only from API 21, so older devices skip this step. The
                // name must match the string given to makeSceneTransitionAnimation below.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    view.setTransitionName("cover");
                }
                Video video1 = new Video();
                video1.setCover_filename(cover_filename);
                video1.setFilename(filename);

                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(activity, view, "cover");
                activity.startActivity(
                        new Intent(activity, VideoPlayerActivity.class).putExtra("video", video1).putExtra("showLikeLayout", false),
                        options.toBundle());
            });
            vHolder.photo_list.setVisibility(View.GONE);
        }
        // Sets the grid height to rows times the column width for the column count chosen further
        // down. With a 1008 px width: 2 photos give 504 (one row of two), 3 give 336 (one row of
        // three), 5 or 6 give 672 (two rows of three), and 1, 4 or 7 to 9 give the full 1008.
        if (dynamic.getPhoto_list().size() == 2) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vHolder.photo_list.getLayoutParams();
            params.width = photoListWidth;
            params.height = photoListHeight / 2;
            vHolder.photo_list.setLayoutParams(params);
        } else if (dynamic.getPhoto_list().size() == 3) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vHolder.photo_list.getLayoutParams();
            params.width = photoListWidth;
            params.height = photoListHeight / 3;
            vHolder.photo_list.setLayoutParams(params);
        } else if (dynamic.getPhoto_list().size() == 5 || dynamic.getPhoto_list().size() == 6) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vHolder.photo_list.getLayoutParams();
            params.width = photoListWidth;
            params.height = (photoListHeight / 3) * 2;
            vHolder.photo_list.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vHolder.photo_list.getLayoutParams();
            params.width = photoListWidth;
            params.height = photoListHeight;
            vHolder.photo_list.setLayoutParams(params);
        }
        // Chooses the column count: one for a single photo, two for two or four photos so four
        // form a 2x2 block, and three for every other count.
        if (dynamic.getPhoto_list().size() == 1) {
            vHolder.photo_list.setLayoutManager(new GridLayoutManager(context, 1));
        } else if (dynamic.getPhoto_list().size() == 2 || dynamic.getPhoto_list().size() == 4) {
            vHolder.photo_list.setLayoutManager(new GridLayoutManager(context, 2));
        } else {
            vHolder.photo_list.setLayoutManager(new GridLayoutManager(context, 3));
        }
        // Builds a new photo adapter on every bind. With no photos the previous adapter stays
        // attached, but the grid is hidden.
        if (dynamic.getPhoto_list().size() > 0) {
            DynamicListPhotoAdapter photoAdapter = new DynamicListPhotoAdapter(context, vHolder.photo_list);
            vHolder.photo_list.setAdapter(photoAdapter);
            photoAdapter.setData(dynamic.getPhoto_list());
        }

        // Shows the combined like and comment area when either count is above zero.
        vHolder.morecontent.setVisibility((dynamic.getLike_count() > 0 || dynamic.getComment_count() > 0) ? View.VISIBLE : View.GONE);
        // The like label is the count followed by a fixed suffix. Both it and the avatar strip are
        // hidden when there are no likes.
        vHolder.tv_like_count.setText(dynamic.getLike_count() + "人赞过");
        vHolder.tv_like_count.setVisibility(dynamic.getLike_count() > 0 ? View.VISIBLE : View.GONE);
        vHolder.fav_content.setVisibility(dynamic.getLike_count() > 0 ? View.VISIBLE : View.GONE);

        // A positive like_at selects the highlighted like icon; otherwise the normal icon is
        // shown.
        vHolder.iv_fav.setImageResource(dynamic.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal);
        // Shows the divider between the like strip and the comments only when both sections are
        // visible.
        vHolder.comment_layout_line.setVisibility((dynamic.getComment_count() > 0 && dynamic.getLike_count() > 0) ? View.VISIBLE : View.GONE);
        // Slot k of six is shown when comment_count is greater than k - 1, so a count of 4 shows
        // slots 1 to 4. Their text comes from comment_list below, in list order.
        vHolder.comment_content_layout_1.setVisibility(dynamic.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        vHolder.comment_content_layout_2.setVisibility(dynamic.getComment_count() > 1 ? View.VISIBLE : View.GONE);
        vHolder.comment_content_layout_3.setVisibility(dynamic.getComment_count() > 2 ? View.VISIBLE : View.GONE);
        vHolder.comment_content_layout_4.setVisibility(dynamic.getComment_count() > 3 ? View.VISIBLE : View.GONE);
        vHolder.comment_content_layout_5.setVisibility(dynamic.getComment_count() > 4 ? View.VISIBLE : View.GONE);
        vHolder.comment_content_layout_6.setVisibility(dynamic.getComment_count() > 5 ? View.VISIBLE : View.GONE);
        // Rebuilds the avatar strip from scratch: old avatars are removed first so a recycled
        // holder does not pile up views. When there are no likes the strip is left as it is, but
        // fav_content was hidden above.
        if (dynamic.getLikes().size() > 0) {
            vHolder.fav_list.removeAllViews();
            for (final Likes_info fav : dynamic.getLikes()) {
                SimpleDraweeView fav_avatar = new SimpleDraweeView(context);
                vHolder.fav_list.addView(fav_avatar);

                // Each avatar is 30x30 dp with 3 dp horizontal and 4 dp vertical margins, wrapped
                // in LinearLayout params. It has 4 dp rounded corners and a solid colour
                // placeholder while the image loads.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        OtherUtils.dpToPx(30),
                        OtherUtils.dpToPx(30));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(params);
                lp.setMargins(OtherUtils.dpToPx(3), OtherUtils.dpToPx(4), OtherUtils.dpToPx(3), OtherUtils.dpToPx(4));
                fav_avatar.setLayoutParams(lp);
                RoundingParams mRoundingParams = new RoundingParams();
                mRoundingParams.setCornersRadius(OtherUtils.dpToPx(4));
                fav_avatar.getHierarchy().setRoundingParams(mRoundingParams);
                fav_avatar.getHierarchy().setPlaceholderImage(R.color.whiteE);
                fav_avatar.setFocusable(true);
                fav_avatar.setClickable(true);
                fav_avatar.setImageURI(OtherUtils.getFileUrl(fav.getAvatar()));
                // Tapping an avatar opens that liker's profile by uid.
                fav_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HomepageActivity.class);
                        intent.putExtra("uid", fav.getUid());
                        context.startActivity(intent);
                    }
                });
            }
        }
        // Walks comment_list in order and fills at most six slots. The counter is increased before
        // the check, so the seventh item ends the loop.
        if (dynamic.getComment_count() > 0) {
            int i = 0;
            for (Comment comment : dynamic.getComment_list()) {
                i++;
                if (i > 6) {
                    break;
                }
                final Comment commentF = comment;
                switch (i) {
                    case 1:
                        setCommentContent(position, vHolder.comment_content_1, dynamic, commentF);
                        vHolder.comment_content_avatar_1.setImageURI(OtherUtils.getFileUrl(commentF.getCreated_by_user().getAvatar()));
                        vHolder.comment_content_avatar_1.setOnClickListener(v -> context.startActivity(new Intent(context, HomepageActivity.class).putExtra("uid", commentF.getCreated_by_user().getUid())));
                        vHolder.comment_content_time_1.setText(commentF.getCreated_at_text());
                        // Hides the divider under a slot when that slot holds the last comment in
                        // comment_list; for slot 1 that means a list of exactly one comment.
                        vHolder.comment_content_line_1.setVisibility(dynamic.getComment_list().size() == 1 ? View.GONE : View.VISIBLE);
                        break;
                    case 2:
                        setCommentContent(position, vHolder.comment_content_2, dynamic, commentF);
                        vHolder.comment_content_avatar_2.setImageURI(OtherUtils.getFileUrl(commentF.getCreated_by_user().getAvatar()));
                        vHolder.comment_content_avatar_2.setOnClickListener(v -> context.startActivity(new Intent(context, HomepageActivity.class).putExtra("uid", commentF.getCreated_by_user().getUid())));
                        vHolder.comment_content_time_2.setText(commentF.getCreated_at_text());
                        vHolder.comment_content_line_2.setVisibility(dynamic.getComment_list().size() == 2 ? View.GONE : View.VISIBLE);
                        break;
                    case 3:
                        setCommentContent(position, vHolder.comment_content_3, dynamic, commentF);
                        vHolder.comment_content_avatar_3.setImageURI(OtherUtils.getFileUrl(commentF.getCreated_by_user().getAvatar()));
                        vHolder.comment_content_avatar_3.setOnClickListener(v -> context.startActivity(new Intent(context, HomepageActivity.class).putExtra("uid", commentF.getCreated_by_user().getUid())));
                        vHolder.comment_content_time_3.setText(commentF.getCreated_at_text());
                        vHolder.comment_content_line_3.setVisibility(dynamic.getComment_list().size() == 3 ? View.GONE : View.VISIBLE);
                        break;
                    case 4:
                        setCommentContent(position, vHolder.comment_content_4, dynamic, commentF);
                        vHolder.comment_content_avatar_4.setImageURI(OtherUtils.getFileUrl(commentF.getCreated_by_user().getAvatar()));
                        vHolder.comment_content_avatar_4.setOnClickListener(v -> context.startActivity(new Intent(context, HomepageActivity.class).putExtra("uid", commentF.getCreated_by_user().getUid())));
                        vHolder.comment_content_time_4.setText(commentF.getCreated_at_text());
                        vHolder.comment_content_line_4.setVisibility(dynamic.getComment_list().size() == 4 ? View.GONE : View.VISIBLE);
                        break;
                    case 5:
                        setCommentContent(position, vHolder.comment_content_5, dynamic, commentF);
                        vHolder.comment_content_avatar_5.setImageURI(OtherUtils.getFileUrl(commentF.getCreated_by_user().getAvatar()));
                        vHolder.comment_content_avatar_5.setOnClickListener(v -> context.startActivity(new Intent(context, HomepageActivity.class).putExtra("uid", commentF.getCreated_by_user().getUid())));
                        vHolder.comment_content_time_5.setText(commentF.getCreated_at_text());
                        vHolder.comment_content_line_5.setVisibility(dynamic.getComment_list().size() == 5 ? View.GONE : View.VISIBLE);
                        break;
                    case 6:
                        setCommentContent(position, vHolder.comment_content_6, dynamic, commentF);
                        vHolder.comment_content_avatar_6.setImageURI(OtherUtils.getFileUrl(commentF.getCreated_by_user().getAvatar()));
                        vHolder.comment_content_avatar_6.setOnClickListener(v -> context.startActivity(new Intent(context, HomepageActivity.class).putExtra("uid", commentF.getCreated_by_user().getUid())));
                        vHolder.comment_content_time_6.setText(commentF.getCreated_at_text());
                        // Slot 6 uses comment_count instead: its divider stays only when there are
                        // more than six comments, which is also when the see-all link below
                        // appears.
                        vHolder.comment_content_line_6.setVisibility(dynamic.getComment_count() <= 6 ? View.GONE : View.VISIBLE);
                        break;
                }
            }
        }
        vHolder.commentLayout.setVisibility(dynamic.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        // The see-all link appears only when there are more than six comments, and its label
        // carries the total count.
        vHolder.comment_notice.setVisibility(dynamic.getComment_count() > 6 ? View.VISIBLE : View.GONE);
        vHolder.comment_notice.setText("全部" + dynamic.getComment_count() + "条评论 >");
        // Stores the position in the tag and reads it back on click. Both values come from this
        // same bind, so they match the captured position.
        vHolder.comment_notice.setTag(position);
        vHolder.comment_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DynamicDetailActivity.class);
                intent.putExtra("id", dynamic.getId());
                intent.putExtra("type", "comment");
                intent.putExtra("pos", (int) v.getTag());
                context.startActivityForResult(intent, 1000);
            }
        });
        // Sends the like request while a loading popup is shown. On a reply that showErrorCode
        // does not treat as an error, the server's Dynamic supplies the new like_at, liker list
        // and like count. These are copied onto this item before the row is rebound.
        vHolder.iv_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopLoading.getInstance().setText("请稍候").show(context);
                String apiUrl = ApiUtils.getApiDynamicLike("&id=" + dynamic.getId());
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl,
                        null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Hides the popup before parsing, so it closes even when the parsing
                            // below throws.
                            PopLoading.getInstance().hide(context);
                            if (!MySingleton.showErrorCode(context, response)) {
                                Dynamic newDynamic = JSON.parseObject(response.toString(), Dynamic.class);
                                dynamic.setLike_at(newDynamic.getLike_at());
                                dynamic.setLikes(newDynamic.getLikes());
                                dynamic.setLike_count(newDynamic.getLike_count());
                                // Rebinds the whole card, so the icon, label and avatar strip are
                                // refreshed from the updated model.
                                notifyItemChanged(position);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PopLoading.getInstance().hide(context);
                        ToastUtils.getInstance().showToast(context, "操作失败，请重试");
                    }
                });
                // Volley retry policy: a 5000 ms first timeout and up to three retries. With a
                // backoff multiplier of 1 each retry doubles the timeout, giving 5000, 10000,
                // 20000 and 40000 ms.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        });
        // Opens the input dialog for a comment on the post itself; passing a null reply id means
        // no to_uid is sent.
        vHolder.iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(position, String.valueOf(dynamic.getId()), "发表评论", null);
            }
        });
        // Tapping anywhere else on the card opens the same detail screen, reading the row position
        // from the tag.
        vHolder.item_layout.setTag(position);
        vHolder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DynamicDetailActivity.class);
                intent.putExtra("id", dynamic.getId());
                intent.putExtra("type", "comment");
                intent.putExtra("pos", (int) v.getTag());
                context.startActivityForResult(intent, 1000);
            }
        });
    }

    /**
     * Looks up every subview once and owns the overflow menu. The six comment slots are separate
     * fixed fields rather than a list, so the bind code reaches them by number in a switch.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_content;
        private LinearLayout align_text_view_layout;
        private TextView tv_time;
        private View iv_msg;
        private ImageView iv_fav;
        private TextView tv_like_count;
        private RelativeLayout item_layout;
        private View commentLayout;
        private TextView comment_notice;
        private FlowLayout fav_list;
        private RelativeLayout rl_video;
        private SimpleDraweeView iv_video_cover;
        private TextView tv_video_length;
        private RecyclerView photo_list;
        private LinearLayout morecontent;
        private LinearLayout fav_content;
        private View comment_layout_line;
        private TextView comment_content_1;
        private TextView comment_content_2;
        private TextView comment_content_3;
        private TextView comment_content_4;
        private TextView comment_content_5;
        private TextView comment_content_6;
        private SimpleDraweeView comment_content_avatar_1;
        private SimpleDraweeView comment_content_avatar_2;
        private SimpleDraweeView comment_content_avatar_3;
        private SimpleDraweeView comment_content_avatar_4;
        private SimpleDraweeView comment_content_avatar_5;
        private SimpleDraweeView comment_content_avatar_6;
        private View comment_content_layout_1;
        private View comment_content_layout_2;
        private View comment_content_layout_3;
        private View comment_content_layout_4;
        private View comment_content_layout_5;
        private View comment_content_layout_6;
        private TextView comment_content_time_1;
        private TextView comment_content_time_2;
        private TextView comment_content_time_3;
        private TextView comment_content_time_4;
        private TextView comment_content_time_5;
        private TextView comment_content_time_6;
        private View comment_content_line_1;
        private View comment_content_line_2;
        private View comment_content_line_3;
        private View comment_content_line_4;
        private View comment_content_line_5;
        private View comment_content_line_6;
        private ImageView iv_more;

        /**
         * Position from the latest bind. The overflow-menu handlers read it when clicked, so they
         * act on the post the holder shows at that moment.
         */
        private int pos;

        public void setPos(int pos) {
            this.pos = pos;
        }

        ViewHolder(View itemView) {
            super(itemView);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            align_text_view_layout = (LinearLayout) itemView.findViewById(R.id.align_text_view_layout);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            morecontent = (LinearLayout) itemView.findViewById(R.id.morecontent);
            tv_like_count = (TextView) itemView.findViewById(R.id.tv_like_count);
            fav_content = (LinearLayout) itemView.findViewById(R.id.fav_content);
            iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
            iv_msg = itemView.findViewById(R.id.iv_msg);
            commentLayout = itemView.findViewById(R.id.commentLayout);
            comment_notice = (TextView) itemView.findViewById(R.id.comment_notice);
            item_layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            comment_layout_line = itemView.findViewById(R.id.comment_layout_line);
            comment_content_1 = (TextView) itemView.findViewById(R.id.comment_content_1);
            comment_content_2 = (TextView) itemView.findViewById(R.id.comment_content_2);
            comment_content_3 = (TextView) itemView.findViewById(R.id.comment_content_3);
            comment_content_4 = (TextView) itemView.findViewById(R.id.comment_content_4);
            comment_content_5 = (TextView) itemView.findViewById(R.id.comment_content_5);
            comment_content_6 = (TextView) itemView.findViewById(R.id.comment_content_6);
            comment_content_avatar_1 = (SimpleDraweeView) itemView.findViewById(R.id.comment_content_1_avatar);
            comment_content_avatar_2 = (SimpleDraweeView) itemView.findViewById(R.id.comment_content_2_avatar);
            comment_content_avatar_3 = (SimpleDraweeView) itemView.findViewById(R.id.comment_content_3_avatar);
            comment_content_avatar_4 = (SimpleDraweeView) itemView.findViewById(R.id.comment_content_4_avatar);
            comment_content_avatar_5 = (SimpleDraweeView) itemView.findViewById(R.id.comment_content_5_avatar);
            comment_content_avatar_6 = (SimpleDraweeView) itemView.findViewById(R.id.comment_content_6_avatar);
            // LinkMovementMethod lets the ClickableSpans added in setCommentContent receive
            // touches on these text views.
            comment_content_1.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_2.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_3.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_4.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_5.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_6.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_layout_1 = itemView.findViewById(R.id.comment_content_1_layout);
            comment_content_layout_2 = itemView.findViewById(R.id.comment_content_2_layout);
            comment_content_layout_3 = itemView.findViewById(R.id.comment_content_3_layout);
            comment_content_layout_4 = itemView.findViewById(R.id.comment_content_4_layout);
            comment_content_layout_5 = itemView.findViewById(R.id.comment_content_5_layout);
            comment_content_layout_6 = itemView.findViewById(R.id.comment_content_6_layout);
            comment_content_time_1 = (TextView) itemView.findViewById(R.id.comment_content_1_time);
            comment_content_time_2 = (TextView) itemView.findViewById(R.id.comment_content_2_time);
            comment_content_time_3 = (TextView) itemView.findViewById(R.id.comment_content_3_time);
            comment_content_time_4 = (TextView) itemView.findViewById(R.id.comment_content_4_time);
            comment_content_time_5 = (TextView) itemView.findViewById(R.id.comment_content_5_time);
            comment_content_time_6 = (TextView) itemView.findViewById(R.id.comment_content_6_time);
            comment_content_line_1 = itemView.findViewById(R.id.comment_content_1_line);
            comment_content_line_2 = itemView.findViewById(R.id.comment_content_2_line);
            comment_content_line_3 = itemView.findViewById(R.id.comment_content_3_line);
            comment_content_line_4 = itemView.findViewById(R.id.comment_content_4_line);
            comment_content_line_5 = itemView.findViewById(R.id.comment_content_5_line);
            comment_content_line_6 = itemView.findViewById(R.id.comment_content_6_line);
            iv_more = (ImageView) itemView.findViewById(R.id.iv_more);
            rl_video = (RelativeLayout) itemView.findViewById(R.id.rl_video);
            iv_video_cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_video_cover);
            // Makes the video cover square, as wide as the screen minus 24 dp. This is set once
            // per holder, not on every bind.
            RelativeLayout.LayoutParams params_iv_video_cover = (RelativeLayout.LayoutParams) iv_video_cover.getLayoutParams();
            params_iv_video_cover.width = OtherUtils.getScreenWidth(context) - OtherUtils.dpToPx(24);
            params_iv_video_cover.height = params_iv_video_cover.width;
            iv_video_cover.setLayoutParams(params_iv_video_cover);
            tv_video_length = (TextView) itemView.findViewById(R.id.tv_video_length);
            photo_list = (RecyclerView) itemView.findViewById(R.id.photo_list);
            fav_list = (FlowLayout) itemView.findViewById(R.id.fav_list);

            // Offers delete when the post author's uid equals the logged-in user's id, and report
            // otherwise. The post is looked up through pos at click time, not when the listener is
            // created.
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopMenuView instance = PopMenuView.getInstance();
                    if (PreferenceManager.getInstance().getUserId() == getItem(pos).getCreated_by_user().getUid()) {
                        instance.addMenu("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopLoading.getInstance().setText("正在删除").show(context);
                                // Asks the server to delete the post with the same Volley setup as
                                // the like request, while a loading popup is shown.
                                String apiUrl = ApiUtils.getApiDynamicDelete("&id=" + getItem(pos).getId());
                                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl,
                                        null, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            PopLoading.getInstance().hide(context);
                                            // Only an explicit status of ok removes the item. Any
                                            // other reply that has err_msg shows that message, and
                                            // a reply with neither shows nothing.
                                            if (response.has("status") && response.getString("status").equals("ok")) {
                                                // Removes the item at pos, the holder's latest bound
                                                // index. notifyDataSetChanged rebinds every visible
                                                // row, which refreshes the positions captured by the
                                                // other listeners.
                                                data.remove(pos);
                                                notifyDataSetChanged();
                                                if (context instanceof HomepageActivity) {
                                                    boolean isMyDynamicEmpty = data.isEmpty();
                                                }
                                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.succeed));
                                            } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                                ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network failure only closes the popup; no message is
                                        // shown.
                                        PopLoading.getInstance().hide(context);
                                    }
                                });
                                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
                                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                            }
                        });
                    } else {
                        instance.addMenu("举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the content type, post id and author uid to the report
                                // popup as strings.
                                PopReportView.getInstance().setType("dynamic").setType_id(String.valueOf(getItem(pos).getId())).setTo_uid(String.valueOf(getItem(pos).getCreated_by_user().getUid())).show(context);
                            }
                        });
                    }
                    instance.show(context);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // data is never null in this class, so this always returns the list size.
        return data == null ? 0 : data.size();
    }

    public Dynamic getItem(int position) {
        // Since data is never null, this returns the item or throws IndexOutOfBoundsException for
        // a position outside the list.
        return data == null ? null : data.get(position);
    }

    /**
     * Formats one comment into a TextView and attaches its tap and long-press actions. A reply
     * reads as author, space, newline, reply label, recipient, colon and then the text; a plain
     * comment is author, newline, text. Names get ClickableSpans whose onClick does nothing, so
     * the spans only change how the names are drawn.
     */
    private void setCommentContent(final int position, TextView comment_content, final Dynamic dynamic, final Comment comment) {
        // The post id as a string, used by both delete paths and the reply dialog.
        final String dyanmic_id = "" + dynamic.getId();
        if (comment.getTo_user() != null) {
            // The spans are placed by string lengths. With author Ann and recipient Bo the text is
            // Ann, a space, a newline and the two-character label, so the author span covers 0 to
            // 3 and the recipient span covers 7 to 9.
            String comment_content_str = comment.getCreated_by_user().getNickname() + " \n回复" + comment.getTo_user().getNickname() + ": " + comment.getContent();
            SpannableString sp = MoonUtil.makeSpannableStringTags(context, comment_content_str, 0.4f, 0, true);
            sp.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff333333);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff333333);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, (comment.getCreated_by_user().getNickname() + " \n回复").length(), (comment.getCreated_by_user().getNickname() + " \n回复" + comment.getTo_user().getNickname()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            comment_content.setText(sp);
        } else {
            // A plain comment has no recipient, so only the author span from 0 to the nickname
            // length is added.
            String comment_content_str = comment.getCreated_by_user().getNickname() + "\n" + comment.getContent();
            SpannableString sp = MoonUtil.makeSpannableStringTags(context, comment_content_str, 0.4f, 0, true);
            sp.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff333333);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            comment_content.setText(sp);
        }
        // Tapping a comment the current user wrote offers delete. Tapping anyone else's comment
        // opens a reply dialog with that author's nickname in the hint and their uid as the reply
        // target.
        comment_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                    BSheetDialog.Builder(context)
                            .addItem(1, "删除")
                            .setOnItemClickListener(item -> {
                                if (item == 1) {
                                    // When deleteComment runs the callback, the comment is removed
                                    // from the post's list and the count goes down by one. Every
                                    // row is then rebound so the six slots and the see-all link
                                    // reflow.
                                    DeleteDynamicCommentUtil.deleteComment(context, dyanmic_id, comment.getId(), () -> {
                                        dynamic.getComment_list().remove(comment);
                                        dynamic.setComment_count(dynamic.getComment_count() - 1);
                                        notifyDataSetChanged();
                                    });
                                }
                            })
                            .build()
                            .show();
                } else {
                    showInputDialog(position, dyanmic_id, "回复" + comment.getCreated_by_user().getNickname() + "：", String.valueOf(comment.getCreated_by_user().getUid()));
                }
            }
        });
        // Long-pressing lets the post's author delete any comment on it, using the same delete
        // path. For anyone else it shows nothing but still returns true, so the press is consumed.
        comment_content.setOnLongClickListener(v -> {
            if (dynamic.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(context)
                        .addItem(1, "删除")
                        .setOnItemClickListener(item -> {
                            if (item == 1) {
                                DeleteDynamicCommentUtil.deleteComment(context, dyanmic_id, comment.getId(), () -> {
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
     * dynamic_reply_id is the uid being replied to, or null for a comment on the post itself.
     * Empty text is dropped without sending a request.
     */
    private void showInputDialog(final int position, final String dyanmic_id, String hint, final String dynamic_reply_id) {
        CustomInputTextDialog dialog = new CustomInputTextDialog(context);
        dialog.setHint(hint);
        dialog.setOnSendListener(new CustomInputTextDialog.OnSendListener() {
            @Override
            public void onSend(CustomInputTextDialog dialog, CharSequence text) {
                String content = text.toString();
                if (!content.isEmpty()) {
                    sendComment(position, dyanmic_id, content, dynamic_reply_id);
                }
            }
        });
        dialog.show();
    }

    private void sendComment(final int position, String dyanmic_id, String comment_content, String dynamic_reply_id) {
        // Uri.encode percent-encodes the content, so spaces, ampersands and non-ASCII text do not
        // break the query string. to_uid is added only when a non-empty reply uid is given.
        String parmes = "&created_in=dynamic&created_in_id=" + dyanmic_id + "&content=" + Uri.encode(comment_content);
        if (dynamic_reply_id != null && !dynamic_reply_id.isEmpty()) {
            parmes += "&to_uid=" + dynamic_reply_id;
        }
        String apiUrl = ApiUtils.getApiCommentCreate(parmes);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On success the returned comment is put at index 0 of comment_list, so it
                    // fills slot 1 when the row is rebound, and the count goes up by one.
                    if (!MySingleton.showErrorCode(context, response)) {
                        ToastUtils.getInstance().showToast(context, "发送成功");
                        Comment comment = JSON.parseObject(response.toString(), Comment.class);
                        getItem(position).setComment_count(getItem(position).getComment_count() + 1);
                        getItem(position).getComment_list().add(0, comment);
                        notifyItemChanged(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a retry toast and leaves the post's comment list
                // unchanged.
                ToastUtils.getInstance().showToast(context, "发送失败，请重试");
            }
        });
        // With no retries the request is sent only once, with a 5000 ms timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

}
