/*
 * Shows a post's detail page as a list: row 0 is the post itself and every later row is one
 * comment, both drawn from one shared layout whose post and comment sections are toggled on each
 * bind. The host fragment supplies the context, setDynamicData must be called before row 0 is
 * bound, and refresh loads pages of comments into the shared data list. Actions on the post row
 * (like, delete, report, call, copy) and new comments are sent as Volley requests; on success they
 * update the in-memory Dynamic or comment list and notify the adapter. OnShowHideInputListener
 * lets the host open or close its input area in response to taps on the post row.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.dialog.CustomInputTextDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.model.event.UpdateDynamicDataEvent;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.dynamic.DynamicCommentItemView;
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.IndexDynamicAdapter;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.DeleteDynamicCommentUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class DynamicListCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Result code set on the hosting activity when the post is deleted; the result intent carries
     * "id" and "pos" extras.
     */
    public static final int RESULT_CODE_DEL = 2000;

    /**
     * Comments in display order; data index i is shown at adapter position i + 1 because position
     * 0 is always the post.
     */
    private ArrayList<Comment> data = new ArrayList<>();
    /**
     * The post shown at row 0; like and comment actions change its fields in place and then redraw
     * row 0.
     */
    private Dynamic dynamic;
    private Fragment fragment;
    private Context context;
    private RequestManager mGlide;
    private int photoListHeight;
    private int mSingleImageMaxWidth;//单独一张图时的最大宽度
    /**
     * Host callback; it may be null, and every use checks for that first.
     */
    private OnShowHideInputListener mListener;


    public DynamicListCommentAdapter(Fragment fragment) {
        this.fragment = fragment;
        // The context is the fragment's activity, so the adapter must be built while the fragment
        // is attached; a detached fragment returns null here.
        this.context = fragment.getActivity();

        int screenWidth = OtherUtils.getScreenWidth(context);
        // Example: a 1080 px wide screen at 3x density has 16 dp = 48 px, so viewWidth = 1080 - 96
        // = 984, photoListHeight = 984 / 1.5 = 656, and mSingleImageMaxWidth = 984 / 3 * 2 = 328 *
        // 2 = 656, because the division is done first.
        int viewWidth = screenWidth - OtherUtils.dpToPx(16) * 2;
        photoListHeight = (int) (viewWidth / 1.5f);//高度为宽度的 2/3
        mSingleImageMaxWidth = viewWidth  / 3 *2;

        mGlide = GlideApp.with(fragment);
    }

    public void setDynamicData(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    /**
     * With isRefresh the list is replaced; otherwise the page is appended. start is read before
     * addAll, the data index of the first new entry, so its adapter position is start + 1. list
     * must not be null.
     */
    public void refresh(boolean isRefresh, List<Comment> list) {
        if (isRefresh) {
            data.clear();
        }
        int start = data.size();
        data.addAll(list);
        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            // Example: with 10 comments loaded and 5 appended, start is 10 and adapter rows 11 to
            // 15 are reported as inserted.
            notifyItemRangeInserted(start + 1, list.size());
        }
    }

    public ArrayList<Comment> getData() {
        return data;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a comment gets a different id once a comment is inserted
        // above it.
        return position;
    }

    @Override
    public int getItemCount() {
        // Example: with the post set and 3 comments the count is 4. With no comments it is 1 if
        // the post is set and 0 otherwise.
        if(data != null && data.size() != 0 ) {
            return 1 + data.size();
        }
        return dynamic == null ? 0 : 1;
    }

    /**
     * Takes a data index, not an adapter position; adapter row p maps to getItem(p - 1).
     */
    public Comment getItem(final int pos) {
        return data.get(pos);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so any holder can end up in either kind of row, and
        // each bind must set both sections' visibility.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dynamic_detail_comment_list_item, parent, false));
    }

    //第0项为动态本身，其后为评论
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int pos) {
        if (pos == 0) {
            setDynamicView((ViewHolder) holder, pos);
        } else {
            setCommentView((ViewHolder) holder, pos);
        }
    }


    private void setDynamicView(final ViewHolder holder, final int pos) {
        // Both sections are set explicitly because a holder recycled from a comment row still has
        // its comment section visible.
        holder.dynamic_layout.setVisibility(View.VISIBLE);
        holder.comment_item_layout.setVisibility(View.GONE);
        // The author must be non-null; it drives the avatar, name, level, the right button and the
        // report or delete choice.
        final User created_by_user = dynamic.getCreated_by_user();
        holder.dynamic_avatar.setImageURI(OtherUtils.getFileUrl(created_by_user.getAvatar()));
        holder.dynamic_nickname.setText(created_by_user.getNickname());
        holder.dynamic_avatar.setOnClickListener(v -> {
            // The first matching case wins. If the author is live ("1"), the avatar opens their
            // room. Otherwise, if the author is in dating, it starts a video call. Otherwise it
            // opens their home page using the post's uid.
            if (TextUtils.equals("1", created_by_user.getIs_in_live())) {
                IndexDynamicAdapter.toRoom(fragment.getContext(), created_by_user.getRoom_cover(), created_by_user.getRoom_enter_cover(), String.valueOf(created_by_user.getUid()));
            } else if(TextUtils.equals("1", created_by_user.getIs_in_dating())){
                videoChat(fragment.getContext(), String.valueOf(created_by_user.getUid()));
            }else{
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", dynamic.getUid());
                context.startActivity(intent);
            }
        });
        holder.dynamic_nickname.setOnClickListener(mOnClickListener);
        holder.genderAndAgeView.setData(String.valueOf(created_by_user.getGender()), String.valueOf(created_by_user.getAge()));
        if (created_by_user.getGender() == 2) {//女
            // Gender 2 shows the live level; any other value shows the wealth level.
            holder.level_view.setLiveLevel(created_by_user.getLive_level());
        } else {
            holder.level_view.setWealthLevel(created_by_user.getWealth_level());
        }
        holder.tv_content.setText(dynamic.getContent());
        holder.tv_content.setOnClickListener(mOnClickListener);
        // A long press hides the host input and then shows a copy/cancel menu. Returning true
        // consumes the press, so the click listener on tv_content does not also run.
        holder.tv_content.setOnLongClickListener(v -> {
            if (mListener != null) {
                mListener.onHideFromWindow();
            }

            PopMenuView popMenuView = PopMenuView.getInstance();
            popMenuView.addMenu(v.getContext().getString(R.string.chat_copy), view -> {
                ClipboardManager clipboardManager = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text of the long-pressed view v, not of the menu item that was
                // tapped.
                clipboardManager.setText(((TextView) v).getText());
                ToastUtils.getInstance().showToast(view.getContext(), view.getContext().getString(R.string.copy_success));
                return;
            }).addMenu(v.getContext().getString(R.string.cancel), (view) -> {
                return;
            });
            popMenuView.show(v.getContext());

            return true;
        });
        // Empty post text hides the whole text wrapper, not just the TextView.
        holder.align_text_view_layout.setVisibility(StringUtil.isEmpty(dynamic.getContent()) ? View.GONE : View.VISIBLE);
        holder.tv_like_count.setText(String.valueOf(dynamic.getLike_count()));
        holder.tv_msg_count.setText(String.valueOf(dynamic.getComment_count()));
        holder.tv_msg_count.setOnClickListener(mOnClickListener);
        holder.iv_msg.setOnClickListener(mOnClickListener);
        // A like_at value greater than 0 marks the post as liked by the current user.
        holder.iv_fav.setImageResource(dynamic.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal);

        // Compares the stored user id with the author's uid; the right button is hidden on the
        // user's own posts.
        final boolean isSelf = PreferenceManager.getInstance().getUserId() == created_by_user.getUid();
        holder.iv_right_button.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        holder.iv_right_button.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                // The current user's gender picks the action: 2 opens a text chat, and any other
                // value goes through videoChat. The ViewHolder constructor picks the matching icon
                // the same way.
                if (PreferenceManager.getInstance().getUserGender() == 2) {
                    ChatActivity.navToChat(view.getContext(), String.valueOf(created_by_user.getUid()));
                } else {
                    videoChat(view.getContext(), String.valueOf(created_by_user.getUid()));
                }
            }
        });

        // When there is a video, the photo list is hidden again further down even if there are
        // photos, so the video takes precedence.
        holder.photo_list.setVisibility(dynamic.getPhoto_list().size() > 0 ? View.VISIBLE : View.GONE);
        holder.rl_video.setVisibility(dynamic.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);

        //视频
        if (dynamic.getVideo_list().size() > 0) {//没有做多视频展示，所以限制只有1个，size()==0也应该隐藏
            // Only the first video is shown.
            Dynamic.Video video = dynamic.getVideo_list().get(0);
            final String filename = video.getUrl();
            final String cover_filename = video.getCover();
            // The length is parsed as an integer and divided by 1000 before formatting. For
            // example, "65000" is passed on as 65; a value of 0 or less shows "00:00".
            int length = Integer.valueOf(video.getLength());
            holder.tv_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");
            // A known width sizes the cover from its width/height ratio. Otherwise the size is
            // taken from the cover once it loads, and updateViewSize writes a width back into
            // video, so later binds take this first branch.
            if (video.getWidth() > 0) {
                holder.iv_video_cover.setImageURI(OtherUtils.getFileUrl(cover_filename));
                holder.iv_video_cover.setAspectRatio((float) video.getWidth() / video.getHeight());
            }else{
                updateVideoPicLayoutParams(holder,OtherUtils.getFileUrl(cover_filename),video);
            }
            // The context must be an Activity for this cast.
            holder.rl_video.setOnClickListener(v -> playVideo((Activity) context, holder.iv_video_cover, cover_filename, filename));
            holder.photo_list.setVisibility(View.GONE);
        }

        int photoSize = dynamic.getPhoto_list().size();
        //图片layout动态设置宽高
        if (photoSize == 1) {//单张图片时宽高不确定
            // A single photo keeps its width from the layout and only wraps its height; several
            // photos take the full width.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.photo_list.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.photo_list.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.photo_list.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.photo_list.setLayoutParams(layoutParams);
        }

        // One column for a single photo, three columns for two or more.
        if (photoSize == 1) {
            holder.photo_list.setLayoutManager(new GridLayoutManager(context, 1));
        } else {
            holder.photo_list.setLayoutManager(new GridLayoutManager(context, 3));
        }
        holder.photo_list.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onHideFromWindow();
            }
        });
        // A new photo adapter is created on each bind of the post row.
        if (dynamic.getPhoto_list().size() > 0) {
            holder.photo_list.setAdapter(new DynamicListPhotoAdapter(context, holder.photo_list));
            ((DynamicListPhotoAdapter) holder.photo_list.getAdapter()).setData(dynamic.getPhoto_list());
        }

        //点赞
        holder.iv_fav.setOnClickListener(view -> {
            if(mListener != null){
                mListener.onHideFromWindow();
            }
            // The response is parsed as a Dynamic, and only like_at and like_count are copied into
            // the shown post. The event lets other screens update the same post, and the row is
            // redrawn.
            String url = ApiUtils.getApiDynamicLike("&id=" + this.dynamic.getId());
            JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                try {
                    if (!MySingleton.showErrorCode(context, response)) {
                        Dynamic dynamic = JSON.parseObject(response.toString(), Dynamic.class);

                        this.dynamic.setLike_at(dynamic.getLike_at());
                        this.dynamic.setLike_count(dynamic.getLike_count());

                        EventBus.getDefault().post(new UpdateDynamicDataEvent(this.dynamic));

                        // pos is the bind-time position. setDynamicView only runs for position 0,
                        // so this redraws the post row.
                        notifyItemChanged(pos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, error -> {

            });
            // Volley retry policy: 5 s first timeout, up to 3 retries, and each retry adds the
            // current timeout times 1.0, giving 5 s, 10 s, 20 s and 40 s over four attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(request);
        });

        holder.iv_more.setOnClickListener(view -> {
            if(mListener != null){
                mListener.onHideFromWindow();
            }
            // Other users' posts get item 1 (report), and the user's own posts get item 2
            // (delete). The listener compares the codes given to addItem.
            BSheetDialog.Builder builder = BSheetDialog.Builder(context);
            if (created_by_user.getUid() != PreferenceManager.getInstance().getUserId()) {
                builder.addItem(1, MyApplication.getInstance().getTopAct().getString(R.string.report));
            } else {
                builder.addItem(2, MyApplication.getInstance().getTopAct().getString(R.string.delete));
            }
            builder.setOnItemClickListener(position -> {
                if (position == 1) {
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("type", "user");
                    intent.putExtra("to_uid", created_by_user.getUid());
                    context.startActivity(intent);
                } else if (position == 2) {
                    // The loading popup is shown before the request and hidden on both the success
                    // path and the error path.
                    PopLoading.getInstance().show(context);
                    String url = ApiUtils.getApiDynamicDelete("&id=" + this.dynamic.getId());
                    JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                        try {
                            PopLoading.getInstance().hide(context);
                            // Success requires status "ok". Otherwise err_msg is shown when
                            // present, and the page stays open.
                            if (response.has("status") && response.getString("status").equals("ok")) {
                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.succeed));
                                // The context must be a DynamicDetailActivity here. The result
                                // with the post id and the caller's "pos" is set only when the
                                // opening intent had "pos"; on success the activity finishes
                                // either way.
                                if (((DynamicDetailActivity) context).getIntent().hasExtra("pos")) {
                                    Intent intent1 = new Intent();
                                    intent1.putExtra("id", this.dynamic.getId());
                                    intent1.putExtra("pos", ((DynamicDetailActivity) context).getIntent().getIntExtra("pos", 0));
                                    ((DynamicDetailActivity) context).setResult(RESULT_CODE_DEL, intent1);
                                }
                                ((DynamicDetailActivity) context).finish();
                            } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }, error -> {
                        PopLoading.getInstance().hide(context);
                    });
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                    MySingleton.getInstance().getRequestQueue().add(request);
                }
            });
            builder.build().show();
        });

    }


    public void setOnShowHideInputListener(OnShowHideInputListener listener){
        mListener = listener;
    }

    private void videoChat(Context context, String userId) {
        // The checks run in order. A call is refused while an audio/video chat is not idle. It is
        // also refused, with a toast, while RoomController reports a floating window or an
        // existing room. If speed dating is not idle, it is ended first and the call starts from
        // its callback; otherwise the call starts at once.
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.you_are_dating_now), 1).show();
        } else {
            if ((!RoomController.getInstance().isNeedFloat() && !RoomController.getInstance().isExistZegoRoom())) {
                if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                    startAVCall(context, userId);
                } else {
                    SpeedDatingConstants.endDating(context, () -> startAVCall(context, userId));
                }
            } else {
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.out_room_ann));
            }
        }
    }

    private void startAVCall(Context context, String userId) {
        // Calls started from this page are tagged with the HOME_PAGE source value.
        AVChatController.getInstance().startVideoChat(context, userId, CreateInType.HOME_PAGE.getValue(), null);
    }

    private void setCommentView(final ViewHolder holder, final int pos) {
        holder.dynamic_layout.setVisibility(View.GONE);
        holder.comment_item_layout.setVisibility(View.VISIBLE);
        // pos - 1 maps the adapter row to the data index; onBindViewHolder only sends pos of 1 or
        // more here.
        final Comment comment = data.get(pos - 1);

        holder.dynamic_comment_item_view.bindData(comment);

        // Only comments written by the current user get the delete sheet on tap.
        if (comment.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
            holder.dynamic_comment_item_view.setContentClickListener(v -> BSheetDialog.Builder(fragment.getContext())
                    .addItem(1, MyApplication.getInstance().getTopAct().getString(R.string.delete))
                    .setOnItemClickListener(position -> {
                        if (position == 1) {
                            // 删除评论
                            DeleteDynamicCommentUtil.deleteComment(fragment.getContext(), dynamic.getId(), comment.getId(), () -> {
                                // After the server confirms, this removes the first entry equal to
                                // comment, lowers the post's count, and redraws everything so row
                                // positions and the count on row 0 stay in step.
                                data.remove(comment);
                                dynamic.setComment_count(dynamic.getComment_count() - 1);
                                notifyDataSetChanged();
                            });
                        }
                    }).build().show());
        }

    }


    public void comment() {
        // No reply target is passed, so sendComment adds no to_uid parameter.
        showInputDialog(String.valueOf(dynamic.getId()), "说点什么吧", null);
    }

    private void showInputDialog(final String dynamic_id, String hint, final String dynamic_reply_id) {
        CustomInputTextDialog customInputTextDialog = new CustomInputTextDialog(context);
        customInputTextDialog.setHint(hint);
        customInputTextDialog.setOnSendListener((textDialog, content) -> {
            String text = content.toString();
            // Empty text is dropped without a request.
            if (!text.isEmpty()) {
                sendComment(dynamic_id, text, dynamic_reply_id);
            }
        });
        customInputTextDialog.show();
    }

    /**
     * onShowFromWindow is called when the comment icon or count is tapped; onHideFromWindow is
     * called on other taps and long presses in the post row.
     */
    public interface OnShowHideInputListener{
        void onShowFromWindow();
        void onHideFromWindow();
    }

    /**
     * One listener is shared by several views and switches on the view id; tv_name is the post
     * author's nickname and opens the author's home page.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_msg_count: //评论
                case R.id.iv_msg:
                    if(mListener != null){
                        mListener.onShowFromWindow();
                    }
                    break;
                case R.id.tv_content:
                    if (mListener != null) {
                        mListener.onHideFromWindow();
                    }
                    break;
                case R.id.tv_name:
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", dynamic.getUid());
                    context.startActivity(intent);
                    break;

            }
        }
    };

    private void sendComment(final String dynamic_id, String comment_content, String reply_id) {

        // Only the comment text is URL-encoded; the post id and the reply id are appended as they
        // are.
        String params = "&created_in=dynamic"
                + "&created_in_id=" + dynamic_id
                + "&content=" + Uri.encode(comment_content);
        if (reply_id != null && !reply_id.isEmpty()) {
            params = params + "&to_uid=" + reply_id;
        }

        String url = ApiUtils.getApiCommentCreate(params);

        JsonObjectRequest commentRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(context, response)) {
                    ToastUtils.getInstance().showToast(context, "发送成功");
                    Comment comment = JSON.parseObject(response.toString(), Comment.class);
                    if (data != null) {
                        // The new comment goes to data index 0, which is adapter row 1, directly
                        // under the post, so the newest comment appears first.
                        data.add(0, comment);
                        notifyItemInserted(1);//只更新添加的，
                        Dynamic dynamic = getDynamic();
                        dynamic.setComment_count(dynamic.getComment_count() + 1);//dynamicView会再次使用数据，不可漏了
                        notifyItemChanged(0);//动态也刷新
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            // Any network error only shows a retry toast; nothing is added to the list.
            ToastUtils.getInstance().showToast(context, "发送失败，请重试");
        });

        commentRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

        MySingleton.getInstance().addToRequestQueue(commentRequest);
    }


    //播放视频
    private void playVideo(Activity activity, ImageView iv_video_cover, final String cover_filename, final String filename) {
        // Builds a Video holding only the cover and file names for the player; the player is
        // opened with "from" set to 2 and the like layout turned off.
        Video video = new Video();
        video.setCover_filename(cover_filename);
        video.setFilename(filename);

        activity.startActivity(new Intent(activity, VideoPlayerActivity.class).putExtra("video", video).putExtra("from", 2).putExtra("showLikeLayout", false));

    }

    /**
     * Holds the views of both sections, because every row inflates the same layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private DynamicCommentItemView dynamic_comment_item_view;
        private GenderAndAgeView genderAndAgeView;

        private LinearLayout dynamic_layout;
        private LinearLayout align_text_view_layout;
        private SimpleDraweeView dynamic_avatar;
        private ImageView statusView;
        private TextView dynamic_nickname;
        private LevelView level_view;
        private TextView tvVideoAuth;
        private LinearLayout comment_item_layout;
        private RecyclerView photo_list;

        private RelativeLayout rl_video;
        private SimpleDraweeView iv_video_cover;
        private TextView tv_video_length;

        private TextView tv_content;
        private TextView tv_like_count;
        private TextView tv_msg_count;

        private ImageView iv_more;
        private ImageView iv_fav;
        private ImageView iv_msg;
        private ImageView iv_right_button;

        public ViewHolder(View itemView) {
            super(itemView);
            dynamic_comment_item_view = (DynamicCommentItemView) itemView.findViewById(R.id.dynamic_comment_item_view);
            genderAndAgeView = (GenderAndAgeView) itemView.findViewById(R.id.gender_age_view);

            dynamic_layout = itemView.findViewById(R.id.dynamic_layout);
            comment_item_layout = itemView.findViewById(R.id.comment_item_layout);
            align_text_view_layout = itemView.findViewById(R.id.align_text_view_layout);

            dynamic_avatar = itemView.findViewById(R.id.civ_head);
            statusView = itemView.findViewById(R.id.status);
            dynamic_nickname = itemView.findViewById(R.id.tv_name);
            level_view = itemView.findViewById(R.id.levelview);
            iv_fav = itemView.findViewById(R.id.iv_fav);
            iv_msg = itemView.findViewById(R.id.iv_msg);
            tv_content = itemView.findViewById(R.id.tv_content);
            iv_more = itemView.findViewById(R.id.iv_more);
            photo_list = itemView.findViewById(R.id.photo_list);

            rl_video = itemView.findViewById(R.id.rl_video);
            iv_video_cover = itemView.findViewById(R.id.iv_video_cover);
            tv_video_length = itemView.findViewById(R.id.tv_video_length);

            tv_like_count = itemView.findViewById(R.id.tv_like_count);
            tv_msg_count = itemView.findViewById(R.id.tv_msg_count);

            iv_right_button = itemView.findViewById(R.id.iv_right_button);
            // The icon is chosen once per holder from the current user's gender, matching the
            // action in the right button's click handler.
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                iv_right_button.setImageResource(R.drawable.icon_hi);
            } else {
                iv_right_button.setImageResource(R.drawable.icon_telephone);
            }
        }
    }


    /**
     * 视频宽高未知时，根据封面图的宽高设置视频区域的大小
     */

    private void updateVideoPicLayoutParams(final ViewHolder holder, String picUrl, final Dynamic.Video video) {

        // Both intermediate and final images resize the area, so a preview can size it first and
        // the final image can correct it.
        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                updateViewSize(holder,imageInfo,video);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                updateViewSize(holder,imageInfo,video);
            }
        };

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(picUrl)
                .setAutoPlayAnimations(true)
                .setOldController(holder.iv_video_cover.getController())
                .setControllerListener(controllerListener)
                .build();

        holder.iv_video_cover.setController(controller);


    }

    private void updateViewSize(ViewHolder holder, ImageInfo imageInfo,final Dynamic.Video video) {
        // A null ImageInfo leaves the area and video unchanged.
        if (imageInfo != null) {
            int realWidth = imageInfo.getWidth();
            int realHeight = imageInfo.getHeight();

            //计算图片最终要展示的宽高
            int viewWidth;
            int viewHeight;
            int maxWidth = mSingleImageMaxWidth;
            // Example with maxWidth 656: a 1280x720 cover gives a ratio of 1.778 and scaledWidth
            // 1166, which is more than 656, so the area is 656 x 369. A 720x1280 cover gives a
            // ratio of 0.5625 and scaledWidth 369, so the area is 369 x 656. A square cover takes
            // the else branch at 656 x 656.
            double scaleRatio = realWidth / (double) realHeight;
            int scaledWidth = (int) (maxWidth * scaleRatio);

            //宽度比高度大，以宽度为参考，等比压缩
            if (scaledWidth > maxWidth) {
                viewWidth = maxWidth;
                viewHeight = (int) (maxWidth / scaleRatio);
            } else {
                viewWidth = scaledWidth;
                viewHeight = maxWidth;
            }

            holder.rl_video.getLayoutParams().width = viewWidth;
            holder.rl_video.getLayoutParams().height = viewHeight;

            // The display size is written back into the video, so later binds skip the image
            // listener and use width / height directly.
            video.setWidth(viewWidth);
            video.setHeight(viewHeight);

            // The cover keeps the ratio of the loaded image itself, not of the computed area.
            holder.iv_video_cover.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }

    private void showDaShanAnimation(View view) {
        // The view is made visible before the heart animation from resources starts on it.
        view.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(view.getContext(),R.anim.dashan_heart_animate);
        view.startAnimation(animation);
    }

}
