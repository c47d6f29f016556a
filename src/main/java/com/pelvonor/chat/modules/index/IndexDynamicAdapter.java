/*
 * Feeds a RecyclerView with feed posts (Dynamic items). Each row shows the author's avatar, badge,
 * name, gender and age, and level, then the post text, then either one video cover or a grid of
 * photos, then like and comment counts. onBindViewHolder wires every tap: the avatar leads to the
 * author's live room, a running video date or their homepage; the text, comment icon and row open
 * the detail screen with request code 1000; the right button starts a chat or a video call. Like,
 * delete and comment sending go out as Volley requests with no body through the shared MySingleton
 * queue. Their success callbacks change the Dynamic objects held in mDatas in place and then
 * notify the adapter.
 */
package com.pelvonor.chat.modules.index;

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
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.EmptyClickRecyclerView;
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
import com.pelvonor.chat.model.event.UpdateDynamicDataEvent;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.dynamic.DynamicCommentItemView;
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListPhotoAdapter;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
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

public class IndexDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list in display order, so row positions are indexes into it; addAll and refresh keep
     * duplicates out using Dynamic.equals.
     */
    private List<Dynamic> mDatas = new ArrayList<>();
    private Fragment fragment;
    private int photoListWidth = -1;
    /**
     * Screen width minus 16 dp, computed once when the adapter is built; it is the base for the
     * single-photo height and for the video-cover size cap.
     */
    private int photoListHeight = OtherUtils.getScreenWidth(MyApplication.applicationContext) - OtherUtils.dpToPx(16);
    private int singlePhotoListHeight;
    /**
     * Largest side a video cover may take when its size comes from the loaded image: the division
     * runs first, so 1064 px gives 1064/3 = 354, times 2 = 708.
     */
    private int mSingleImageMaxWidth = photoListHeight / 3 * 2;

    private RequestManager mGlide;
    /**
     * Layout inflated for every row; setItemLayout must be called before rows are created, and a
     * replacement layout needs the same view ids that ViewHolder looks up.
     */
    private int mLayoutId = R.layout.item_index_dynamic;

    private boolean mIsHomepage = false;//是否是个人主页来的
    private static final long DASHAN_TIME = 1 * 1000;

    public IndexDynamicAdapter(Fragment fragment) {
        this(fragment, false);
    }

    public IndexDynamicAdapter(Fragment fragment, boolean isHomepage) {
        this.fragment = fragment;
        // Two thirds of the content width, truncated: 1064 / 1.5 = 709.33 becomes 709.
        singlePhotoListHeight = (int) (photoListHeight / 1.5f);
        // Glide requests made through this manager follow the fragment's lifecycle.
        mGlide = GlideApp.with(fragment);
        mIsHomepage = isHomepage;
    }

    public void setItemLayout(int layoutId) {
        mLayoutId = layoutId;
    }

    /**
     * Appends only posts not already held. position records the old size, so one range insert
     * covers exactly the new items: with 10 held and 5 given, 2 of them already present, this
     * calls notifyItemRangeInserted(10, 3). When nothing new arrives, no notification is sent.
     */
    public void addAll(List<Dynamic> data) {
        int position = mDatas.size();
        for (Dynamic dynamic : data) {
            if (!mDatas.contains(dynamic)) {
                mDatas.add(dynamic);
            }
        }
        if (position != mDatas.size()) {
            notifyItemRangeInserted(position, Math.abs(mDatas.size() - position));
        }
    }

    /**
     * Replaces the whole list while still dropping duplicates inside the incoming page, then
     * redraws every row; an empty list leaves the adapter empty.
     */
    public void refresh(List<Dynamic> data) {
        mDatas.clear();
        for (Dynamic dynamic : data) {
            if (!mDatas.contains(dynamic)) {
                mDatas.add(dynamic);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the fragment's context and does not attach to the parent, because RecyclerView
        // attaches rows itself; viewType is ignored, so every row uses mLayoutId.
        View view = LayoutInflater.from(fragment.getContext()).inflate(mLayoutId, parent, false);

        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // The holder keeps the bound position because its more-menu listener is set once in the
        // constructor and must act on the item currently shown.
        holder.setPos(position);
        final Dynamic item = getItem(position);
        // Every branch below reads this author object, so each Dynamic must carry one.
        final User created_by_user = item.getCreated_by_user();

        holder.civ_head.setImageURI(OtherUtils.getFileUrl(created_by_user.getAvatar()));
        // Badge priority: a video-verified post shows the verification icon. Otherwise a VIP level
        // other than "0" maps to its level image, and a missing VIP object, a missing level or
        // level "0" hides the badge. Every branch sets visibility because holders are recycled.
        if (item.getIs_video_auth() == 1) {
            holder.iv_vip_level.setVisibility(View.VISIBLE);
            holder.iv_vip_level.setImageResource(R.drawable.ic_auth_video);
        } else {
            if (created_by_user.getVip_data() != null) {
                if (created_by_user.getVip_data().getLevel() != null) {
                    if (!"0".equalsIgnoreCase(created_by_user.getVip_data().getLevel())) {
                        holder.iv_vip_level.setImageResource(ImageRes.getVipLevel(created_by_user.getVip_data().getLevel()));
                        holder.iv_vip_level.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_vip_level.setVisibility(View.GONE);
                    }
                } else {
                    holder.iv_vip_level.setVisibility(View.GONE);
                }
            } else {
                holder.iv_vip_level.setVisibility(View.GONE);
            }
        }

        // Only verified posts react to a badge tap, playing the author's verification video; a VIP
        // badge ignores the tap.
        holder.iv_vip_level.setOnClickListener(view -> {
            if (item.getIs_video_auth() == 1) {
                AuthVideoPlayActivity.play(view.getContext(), String.valueOf(item.getUid()), item.getAuth_video_filename());
            }
        });

        holder.tv_name.setText(created_by_user.getNickname());
        // The avatar tap picks its destination in order. If is_in_live is "1" it joins the
        // author's room; otherwise, if is_in_dating is "1", it places a video call; otherwise it
        // opens the author's homepage with the uid.
        holder.civ_head.setOnClickListener(v -> {
            if (TextUtils.equals("1", created_by_user.getIs_in_live())) {
                toRoom(fragment.getContext(), created_by_user.getRoom_cover(), created_by_user.getRoom_enter_cover(), String.valueOf(created_by_user.getUid()));
            } else if (TextUtils.equals("1", created_by_user.getIs_in_dating())) {
                videoChatCall(fragment.getContext(), String.valueOf(created_by_user.getUid()));
            } else {
                Intent intent = new Intent(fragment.getContext(), HomepageActivity.class);
                intent.putExtra("uid", created_by_user.getUid());
                fragment.startActivity(intent);
            }
        });
        holder.tv_name.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getContext(), HomepageActivity.class);
            intent.putExtra("uid", created_by_user.getUid());
            fragment.startActivity(intent);
        });
        holder.gender_age_view.setData(String.valueOf(created_by_user.getGender()), String.valueOf(created_by_user.getAge()));

        // Gender 2 shows the live level; any other gender shows the wealth level.
        if (created_by_user.getGender() == 2) {
            holder.level_view.setLiveLevel(created_by_user.getLive_level());
        } else {
            holder.level_view.setWealthLevel(created_by_user.getWealth_level());
        }

        holder.tv_content.setText(item.getContent());
        // The text and the comment icon open the detail screen in "comment" mode, passing the
        // bound position as "pos" and using request code 1000.
        holder.tv_content.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", position);
            fragment.startActivityForResult(intent, 1000);
        });
        holder.iv_msg.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", position);
            fragment.startActivityForResult(intent, 1000);
        });
        // Long-press shows a copy/cancel pop menu; returning true consumes the event, so the click
        // listener on the same text does not also fire.
        holder.tv_content.setOnLongClickListener(view -> {
            PopMenuView popMenuView = PopMenuView.getInstance().setBgColor(R.color.main_bg_color).setLineColor(R.color.windowBackgroundDark).setTextColor(R.color.white);
            popMenuView.addMenu(view.getContext().getString(R.string.chat_copy), v -> {
                ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(((TextView) view).getText());
                ToastUtils.getInstance().showToast(v.getContext(), v.getContext().getString(R.string.copy_success));
            }).addMenu(view.getContext().getString(R.string.cancel), v -> {
            });
            popMenuView.show(view.getContext());
            return true;
        });

        // The text block collapses when the post has no content.
        holder.align_text_view_layout.setVisibility(StringUtil.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);

        // The location part prefers the distance text and falls back to the city when the distance
        // text is empty.
        String distanceAndTime = fragment.getContext().getString(R.string.distance_and_time, TextUtils.isEmpty(created_by_user.getDistance_text()) ? created_by_user.getCity() : created_by_user.getDistance_text(), item.getCreated_at_text());
        // Photos show only when there is no video; for a post with both, only the video shows, and
        // the video branch below hides the grid again.
        holder.photo_list.setVisibility(item.getVideo_list().size() == 0 && item.getPhoto_list().size() > 0 ? View.VISIBLE : View.GONE);

        holder.rl_video.setVisibility(item.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);
        if (item.getVideo_list().size() > 0) {
            Dynamic.Video video = item.getVideo_list().get(0);
            final String filename = video.getUrl();
            final String cover_filename = video.getCover();
            // The length arrives as text, and Integer.valueOf throws on non-numeric input. It is
            // divided by 1000 before formatting, so 65000 becomes 65; zero or a negative value
            // shows 00:00.
            final int len = Integer.valueOf(video.getLength());
            holder.tv_video_length.setText(len > 0 ? OtherUtils.getTimeStr2(len / 1000) : "00:00");
            // With a stored width the cover uses the stored ratio, e.g. 720x1280 gives 0.5625;
            // otherwise updateVideoPicLayoutParams takes the ratio from the loaded image.
            if (video.getWidth() > 0) {
                holder.iv_video_cover.setImageURI(OtherUtils.getFileUrl(cover_filename));
                holder.iv_video_cover.setAspectRatio((float) video.getWidth() / video.getHeight());
            } else {
                updateVideoPicLayoutParams(holder, OtherUtils.getFileUrl(cover_filename), video);
            }
            // Plays only the first video, passing its file and cover names to the player with from
            // = 2 and the like layout hidden.
            holder.rl_video.setOnClickListener(v -> {
                Activity activity = fragment.getActivity();
                com.pelvonor.chat.model.Video video1 = new com.pelvonor.chat.model.Video();
                video1.setCover_filename(cover_filename);
                video1.setFilename(filename);
                Intent intent = new Intent(activity, VideoPlayerActivity.class).putExtra("video", video1)
                        .putExtra("from", 2).putExtra("showLikeLayout", false);
                activity.startActivity(intent);
            });
            holder.photo_list.setVisibility(View.GONE);
        }

        // The greeting button is hidden on the current user's own posts.
        final boolean selfDynamic = PreferenceManager.getInstance().getUserId() == created_by_user.getUid();

        holder.iv_right_button.setVisibility(selfDynamic ? View.GONE : View.VISIBLE);



        //打招呼
        holder.iv_right_button.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // The current user's gender, not the author's, picks the action: 2 opens a text
                // chat, and any other value starts a video call through videoChat's checks.
                // NoDoubleClickListener(1000) drops repeat taps within that window.
                if (PreferenceManager.getInstance().getUserGender() == 2) {
                    ChatActivity.navToChat(v.getContext(), String.valueOf(created_by_user.getUid()));
                } else {

                    videoChat(v.getContext(), String.valueOf(created_by_user.getUid()));
                }
            }


        });

        // A single photo gets a one-column grid that wraps its content; several photos get a
        // full-width three-column grid. A new GridLayoutManager is set on every bind.
        if (item.getPhoto_list().size() == 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.photo_list.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.photo_list.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.photo_list.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.photo_list.setLayoutParams(layoutParams);
        }
        if (item.getPhoto_list().size() == 1) {
            holder.photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 1));
        } else {
            holder.photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 3));
        }
        // A new photo adapter is built on each bind; posts without photos keep the previous
        // adapter, but the grid is hidden above.
        if (item.getPhoto_list().size() > 0) {
            DynamicListPhotoAdapter photoAdapter = new DynamicListPhotoAdapter(fragment.getContext(), holder.photo_list);
            holder.photo_list.setAdapter(photoAdapter);
            photoAdapter.setData(item.getPhoto_list());
        }

        holder.tv_like_count.setText(String.valueOf(item.getLike_count()));
        holder.tv_msg_count.setText(String.valueOf(item.getComment_count()));

        // A non-zero like_at marks the post as liked by the current user.
        holder.iv_fav.setImageResource(item.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal);
        // The like tap sends the post id. The reply is parsed as a Dynamic, and only its like_at
        // and like_count are copied onto the item, which is then posted on the EventBus and
        // redrawn. Server errors are shown by showErrorCode; network failures do nothing.
        holder.iv_fav.setOnClickListener(v -> {
            String params = "&id=" + item.getId();
            String url = ApiUtils.getApiDynamicLike(params);
            JsonObjectRequest request =
                    new JsonObjectRequest(url, null,
                            response -> {
                                try {
                                    if (!MySingleton.showErrorCode(fragment.getContext(), response)) {
                                        Dynamic d = JSON.parseObject(response.toString(), Dynamic.class);
                                        item.setLike_at(d.getLike_at());
                                        item.setLike_count(d.getLike_count());
                                        EventBus.getDefault().post(new UpdateDynamicDataEvent(item));
                                        notifyItemChanged(position);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            },
                            error -> {

                            });
            // First timeout is 5 s with up to 3 retries; with multiplier 1.0, Volley doubles the
            // timeout on each retry: 5, 10, 20, 40 s.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(request);
        });

        // The row tap reads the position from the tag set on this bind, then opens the detail
        // screen with an empty type.
        holder.item_layout.setTag(position);
        holder.item_layout.setOnClickListener(v -> {
            int position1 = (int) v.getTag();
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("type", "");
            intent.putExtra("pos", position1);
            fragment.startActivityForResult(intent, 1000);
        });

        // Taps on empty space in the photo grid open the detail screen just as a row tap does.
        holder.photo_list.setOnRvEmptyPlaceClickListener(() -> {
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("type", "");
            intent.putExtra("pos", position);
            fragment.startActivityForResult(intent, 1000);
        });
    }

    /**
     * Refuses with a toast while a video chat is not idle, or while a room is floating or still
     * exists. Otherwise it calls at once if speed dating is idle, or ends the speed date first and
     * calls from its callback.
     */
    private void videoChat(Context context, String uid) {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(
                    context,
                    context.getString(R.string.you_are_dating_now),
                    1
            ).show();
            return;
        }

        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.out_room_ann));
            return;
        }
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
            startAVCall(context, uid);
        } else {
            SpeedDatingConstants.endDating(context, () -> startAVCall(context, uid));
        }
    }

    private void startAVCall(Context context, String uid) {
        // Every call from this adapter is tagged with the HOME_PAGE source value.
        AVChatController.getInstance().startVideoChat(context, uid, CreateInType.HOME_PAGE.getValue(), null);
    }

    /**
     * Makes the view visible and plays the heart animation from resources; nothing hides the view
     * again afterwards.
     */
    private void showDaShanAnimation(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.dashan_heart_animate);
        view.startAnimation(animation);
    }

    /**
     * Binds one comment row to its post. Tapping a comment the current user wrote offers delete;
     * tapping anyone else's opens a reply box with their nickname in the hint, addressed to their
     * uid. Long-press offers delete only when the current user wrote the post. A successful delete
     * removes the comment from the post's list, lowers the count by one and redraws all rows.
     */
    private void setupComment(final int groupPosition, DynamicCommentItemView view, final Dynamic dynamic, final Comment comment) {
        // The post id as text, used as a request parameter.
        final String dynamic_id = "" + dynamic.getId();
        view.bindData(comment);
        view.setContentClickListener(v -> {
            if (comment.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                //自己的评论，可以删除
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
                        .build().show();
            } else {
                // groupPosition is the post's row, which sendComment uses to update that row after
                // sending.
                showInputDialog(groupPosition, dynamic_id, "回复" + comment.getCreated_by_user().getNickname() + "：", String.valueOf(comment.getCreated_by_user().getUid()));
            }
        });
        view.setOnLongClickListener(v -> {
            if (dynamic.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                //自己的动态，可以删除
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
                        .build().show();
            }
            // Long-press is consumed in both cases, so no tap follows it.
            return true;
        });
    }


    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public Dynamic getItem(final int position) {
        // Throws for an index outside the list, as List.get does.
        return mDatas == null ? null : mDatas.get(position);
    }

    /**
     * Caches a row's views once per inflated row. Its more-menu listener is set here rather than
     * in binding, so it reads the current item through pos, which onBindViewHolder keeps up to
     * date.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private GenderAndAgeView gender_age_view;
        private LevelView level_view;
        private SimpleDraweeView civ_head;
        private ImageView statusView;

        private ImageView iv_vip_level;
        private TextView tv_name;
        private TextView tv_content;
        private LinearLayout align_text_view_layout;
        private ImageView iv_fav;
        private View iv_msg;
        private RelativeLayout item_layout;

        private TextView tv_like_count;

        private TextView tv_msg_count;

        private ImageView iv_right_button;

        private RelativeLayout rl_video;
        private SimpleDraweeView iv_video_cover;
        private TextView tv_video_length;

        private EmptyClickRecyclerView photo_list;

        /**
         * Position of the last bind, read by the more-menu listener.
         */
        private int pos;

        public void setPos(int pos) {
            this.pos = pos;
        }

        ViewHolder(View itemView) {
            super(itemView);

            gender_age_view = itemView.findViewById(R.id.gender_layout);
            level_view = itemView.findViewById(R.id.levelview);
            civ_head = itemView.findViewById(R.id.civ_head);

            statusView = itemView.findViewById(R.id.status);

            iv_vip_level = itemView.findViewById(R.id.iv_vip_level);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
            align_text_view_layout = itemView.findViewById(R.id.align_text_view_layout);
            iv_fav = itemView.findViewById(R.id.iv_fav);
            iv_msg = itemView.findViewById(R.id.iv_msg);
            item_layout = itemView.findViewById(R.id.item_layout);

            tv_like_count = itemView.findViewById(R.id.tv_like_count);
            tv_msg_count = itemView.findViewById(R.id.tv_msg_count);

            iv_right_button = itemView.findViewById(R.id.iv_right_button);

            // The icon follows the current user's gender and matches the greeting action: the hi
            // icon for 2, the phone icon otherwise. It is read when the holder is created, so a
            // gender change shows only on newly created rows.
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                iv_right_button.setImageResource(R.drawable.icon_hi);
            } else {
                iv_right_button.setImageResource(R.drawable.icon_telephone);
            }

            ImageView iv_more = itemView.findViewById(R.id.iv_more);

            rl_video = itemView.findViewById(R.id.rl_video);
            iv_video_cover = itemView.findViewById(R.id.iv_video_cover);
            tv_video_length = itemView.findViewById(R.id.tv_video_length);

            photo_list = itemView.findViewById(R.id.photo_list);
            // Own posts get a delete item with id 1; other posts get a report item with id 2.
            iv_more.setOnClickListener(v -> {
                final boolean selfDynamic = PreferenceManager.getInstance().getUserId() == getItem(pos).getCreated_by_user().getUid();
                BSheetDialog.Builder builder = BSheetDialog.Builder(fragment.getContext());
                if (selfDynamic) {
                    builder.addItem(1, MyApplication.getInstance().getTopAct().getString(R.string.delete));
                } else {
                    builder.addItem(2, MyApplication.getInstance().getTopAct().getString(R.string.report));
                }
                builder.setOnItemClickListener(i -> {
                    if (i == 2) {
                        // Reports the author of the post as a user, passing their uid.
                        Intent intent = new Intent(fragment.getContext(), ReportActivity.class);
                        intent.putExtra("type", "user");
                        intent.putExtra("to_uid", getItem(pos).getCreated_by_user().getUid());
                        fragment.getContext().startActivity(intent);
                    } else if (i == 1) {
                        // A loading popup shows during delete and is hidden in both callbacks.
                        // target is captured now, so the removal drops that post even if pos
                        // changes before the reply. Success needs status "ok"; otherwise err_msg
                        // is shown in a toast when present.
                        PopLoading.getInstance().show(fragment.getContext());
                        final Dynamic target = getItem(pos);
                        String params = "&id=" + target.getId();
                        String url = ApiUtils.getApiDynamicDelete(params);
                        JsonObjectRequest request =
                                new JsonObjectRequest(url, null,
                                        response -> {
                                            try {
                                                PopLoading.getInstance().hide(fragment.getContext());
                                                if (response.has("status") && (response.getString("status").equals("ok"))) {
                                                    mDatas.remove(target);
                                                    // Full redraw after removal, because every later row
                                                    // shifts up by one position.
                                                    IndexDynamicAdapter.this.notifyDataSetChanged();
                                                    ToastUtils.getInstance().showToast(fragment.getContext(), fragment.getResources().getString(R.string.succeed));
                                                } else {
                                                    if (response.has("err_msg") && (response.getString("err_msg") != null)) {
                                                        ToastUtils.getInstance().showToast(fragment.getContext(), response.getString("err_msg"));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        },
                                        error -> {
                                            PopLoading.getInstance().hide(fragment.getContext());
                                        });
                        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                        MySingleton.getInstance().getRequestQueue().add(request);
                    }
                });
                builder.build().show();
            });
        }
    }

    /**
     * Opens a comment box with the given hint. Empty input is ignored; anything else goes to
     * sendComment along with the reply target uid.
     */
    private void showInputDialog(final int groupPosition, final String dynamic_id, String hint, final String dynamic_reply_id) {
        // 创建Dialog评论框
        final CustomInputTextDialog dialog = new CustomInputTextDialog(fragment.getContext());
        dialog.setHint(hint);
        dialog.setOnSendListener((dialog1, inputText) -> {
            final String comment_content = inputText.toString();
            if (!comment_content.isEmpty()) {
                sendComment(groupPosition, dynamic_id, comment_content, dynamic_reply_id);
            }
        });
        dialog.show();

    }

    /**
     * Builds the create-comment query from the post id as created_in_id and the encoded content,
     * adding to_uid only for replies. On success the parsed Comment goes to the front of the
     * post's comment list, the count rises by one and that row redraws.
     */
    private void sendComment(final int groupPosition, String dynamic_id, String comment_content, String dynamic_reply_id) {
        String params = "&created_in=dynamic" +
                "&created_in_id=" + dynamic_id +
                "&content=" + Uri.encode(comment_content);
        if (dynamic_reply_id != null && !dynamic_reply_id.isEmpty()) {
            params += "&to_uid=" + dynamic_reply_id;
        }

        String url = ApiUtils.getApiCommentCreate(params);

        JsonObjectRequest request =
                new JsonObjectRequest(url, null,
                        response -> {
                            try {
                                if (!MySingleton.showErrorCode(fragment.getContext(), response)) {
                                    ToastUtils.getInstance().showToast(fragment.getContext(), "发送成功");
                                    Comment comment = JSON.parseObject(response.toString(), Comment.class);
                                    getItem(groupPosition).setComment_count(getItem(groupPosition).getComment_count() + 1);
                                    getItem(groupPosition).getComment_list().add(0, comment);
                                    IndexDynamicAdapter.this.notifyItemChanged(groupPosition);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        },
                        error -> {
                            ToastUtils.getInstance().showToast(fragment.getContext(), "发送失败，请重试");
                        });
        // No retries: a timed-out request is reported as failed after 5 s and is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Joins the target's voice room unless a video chat is active or the user is already living;
     * each of those cases is refused with a toast. Non-empty cover images are stored on
     * RoomController before startVoiceRoom is called, and empty ones leave the earlier values in
     * place.
     */
    public static void toRoom(Context context, String room_cover, String room_enter_cover, String to_uid) {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(
                    context,
                    "您当前已经在一个视频速配中, 请结束了再操作吧！",
                    1
            ).show();
            return;
        }
        if (RoomController.getInstance().isLiving()) {
            ToastUtils.getInstance().showToast(
                    context,
                    "您当前在直播/语聊中, 结束了再去跑骚吧！",
                    1).show();
            return;
        }

        if (!TextUtils.isEmpty(room_cover)) {
            RoomController.getInstance().setRoom_cover(room_cover);
        }

        if (!TextUtils.isEmpty(room_enter_cover)) {
            RoomController.getInstance().setRoom_enter_cover(room_enter_cover);
        }
        RoomController.getInstance().startVoiceRoom(context, to_uid);
    }

    /**
     * 发起视频通话
     */
    private void videoChatCall(Context context, String to_uid) {
        // Unlike videoChat, this skips the busy and room checks: it only ends a running speed date
        // first, then starts the call from that callback.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
            AVChatController.getInstance().startVideoChat(context, to_uid, CreateInType.HOME_PAGE.getValue(), null);
        } else {
            SpeedDatingConstants.endDating(context, () -> AVChatController.getInstance().startVideoChat(context, to_uid, CreateInType.HOME_PAGE.getValue(), null));
        }
    }

    /**
     * Runs when the video has no stored width. It loads the cover through a Fresco controller
     * whose listener sizes the view from the decoded image, for both intermediate and final
     * images. Passing the old controller lets Fresco reuse it in recycled holders.
     */
    private void updateVideoPicLayoutParams(final IndexDynamicAdapter.ViewHolder holder, String filename, final Dynamic.Video video) {
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                updateViewSize(holder, imageInfo, video);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                updateViewSize(holder, imageInfo, video);
            }

        };

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(filename)
                .setAutoPlayAnimations(true)
                .setOldController(holder.iv_video_cover.getController())
                .setControllerListener(controllerListener)
                .build();
        holder.iv_video_cover.setController(controller);
    }

    /**
     * Fits the cover inside a square of mSingleImageMaxWidth. The width is the max times the
     * aspect ratio; if that exceeds the max, the width is capped and the height becomes the max
     * divided by the ratio, otherwise the height is the max. With a max of 708, a 1280x720 image
     * gives 708 by 398, and a 720x1280 image gives 398 by 708. A null imageInfo changes nothing.
     */
    private void updateViewSize(IndexDynamicAdapter.ViewHolder holder, @Nullable ImageInfo imageInfo, Dynamic.Video video) {
        if (imageInfo != null) {
            int realWidth = imageInfo.getWidth();
            int realHeight = imageInfo.getHeight();
            int showWidth = mSingleImageMaxWidth;
            int showHeight = showWidth;
            double rate = (double) realWidth / (double) realHeight;
            showWidth = (int) ((double) showWidth * rate);
            if (showWidth > mSingleImageMaxWidth) {
                showWidth = mSingleImageMaxWidth;
                showHeight = (int) ((double) showHeight / rate);
            } else {
                showHeight = mSingleImageMaxWidth;
            }
            holder.rl_video.getLayoutParams().width = showWidth;
            holder.rl_video.getLayoutParams().height = showHeight;
            // Writing the size back gives the video a positive width, so later binds of the same
            // item take the stored-ratio path.
            video.setWidth(showWidth);
            video.setHeight(showHeight);
            // The ratio comes from the raw image size, which matches the fitted box up to
            // rounding.
            holder.iv_video_cover.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }
}
