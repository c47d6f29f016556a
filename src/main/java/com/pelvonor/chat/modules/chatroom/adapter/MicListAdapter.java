/*
 * Lists users waiting to speak, each with a button that approves their turn. setData keeps the
 * caller's list without copying it and without notify. Binding stores each row's position in its
 * holder, and the button uses that position to find the user whose request it approves.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class MicListAdapter extends RecyclerView.Adapter {

    /**
     * Null until setData runs. getItemCount then gives 0.
     */
    private List<TalkUserList.TalkUser> want_talk_list;

    private LiveRoomPresenter liveRoomPresenter;

    private Context context;

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    public MicListAdapter(Context context) {
        this.context = context;
    }


    public void setData(List<TalkUserList.TalkUser> want_talk_list) {
        this.want_talk_list = want_talk_list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_mic_order_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;

        TalkUserList.TalkUser user = want_talk_list.get(position);
        h.textView_name.setText(user.getNickname());

        h.SimpleDraweeView_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));

        // The stored position is updated only when the row is bound again. If the list changes
        // without a notify, a tap may read a different user, or an index past the end.
        h.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return want_talk_list == null ? 0 : want_talk_list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView SimpleDraweeView_avatar;
        public TextView textView_name;
        public TextView textView_opera;

        public int position =-1;
        public void setPosition(int position) {
            this.position = position;
        }

        public ViewHolder(View view) {
            super(view);

            SimpleDraweeView_avatar = (SimpleDraweeView) view.findViewById(R.id.SimpleDraweeView_avatar);
            textView_name = (TextView) view.findViewById(R.id.textView_name);
            textView_opera = (TextView) view.findViewById(R.id.textView_opera);

            // Tapping a bound row first calls switchMicMod, then sends agreeUserMic with that
            // user's id. Before any bind the position is -1 and nothing happens.
            textView_opera.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    if (v.getId() == R.id.textView_opera) {
                        if(position!=-1){
                            //同意上麦
                            TalkUserList.TalkUser talkUser = want_talk_list.get(position);

                            RoomController.getInstance().getRoomManager().switchMicMod();

                            RoomController.getInstance().getBaseRoomHelper().agreeUserMic(talkUser.getId());
                        }

                    }
                }
            });

        }

    }
}
