/*
 * Takes the response of a batch greeting and replays each returned message into local chat state.
 * handleMassResult walks group_list, then each group's list, and passes every message object to
 * saveMsgToLocal, which picks a message class from data.data_type and publishes the built message
 * twice: the chat message from LKMessageSave to LKChatMessageEvent and the raw message to
 * LKMessageEvent. Missing or empty arrays, outer types other than text and unknown data_type
 * values are skipped. An exception during the walk is printed and ends processing of the remaining
 * messages.
 */
package com.pelvonor.chat.modules.new_user.helper;

import android.text.TextUtils;

import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffPhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;

import org.json.JSONArray;
import org.json.JSONObject;

public class MassMessageHelper {

    /**
     * Example: {"group_list":[{"list":[m1,m2]},{"list":[]}]} stores m1 then m2 and skips the
     * second group because its list is empty.
     */
    public static void handleMassResult(JSONObject response) {
        if (response == null) {
            return;
        }
        // The try covers both loops, so an entry that is not a JSON object makes getJSONObject
        // throw and stops the walk; messages already published stay published.
        try {
            JSONArray group_list = response.optJSONArray("group_list");
            if (group_list == null || group_list.length() == 0) {
                return;
            }
            for (int i = 0; i < group_list.length(); i++) {
                JSONObject group_obj = group_list.getJSONObject(i);
                JSONArray list_array = group_obj.optJSONArray("list");
                if (list_array == null || list_array.length() == 0) {
                    continue;
                }
                for (int j = 0; j < list_array.length(); j++) {
                    JSONObject msg_obj = list_array.getJSONObject(j);
                    saveMsgToLocal(msg_obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private static void saveMsgToLocal(JSONObject msg_obj) {
        // optString gives an empty string when "type" is absent, so the isEmpty check drops
        // messages with a missing or empty type.
        String type = msg_obj.optString("type");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Only an outer type of "text", matched case-insensitively, is handled; the actual content
        // kind is read from data.data_type.
        if (type.equalsIgnoreCase("text")) {
            JSONObject data = msg_obj.optJSONObject("data");
            if (data == null) {
                return;
            }
            String data_type = data.optString("data_type");
            // Every branch follows the same steps: wrap msg_obj in its message class, build an
            // LKMessageSave with 0 as the second argument, then notify both event singletons.
            if ("text".equalsIgnoreCase(data_type)) {
                LKCustomTextMessage lkCustomTextMessage = new LKCustomTextMessage(msg_obj);
                LKMessageSave messageSave = new LKMessageSave(lkCustomTextMessage.getMessage(), 0);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                LKMessageEvent.getInstance().onNewMessage(lkCustomTextMessage.getMessage());

            } else if ("gift".equalsIgnoreCase(data_type)) {
                // A gift message is dropped unless the AV chat controller reports eAVChatIdle, so
                // gifts arriving during a call are never stored.
                if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
                    return;
                }
                LKCustomGiftMessage lkCustomGiftMessage = new LKCustomGiftMessage(msg_obj);
                LKMessageSave messageSave = new LKMessageSave(lkCustomGiftMessage.getMessage(), 0);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                LKMessageEvent.getInstance().onNewMessage(lkCustomGiftMessage.getMessage());
            } else if ("picture".equalsIgnoreCase(data_type)) {
                LKCustomStaffPhotoMessage photoMessage = new LKCustomStaffPhotoMessage(msg_obj);
                LKMessageSave messageSave = new LKMessageSave(photoMessage.getMessage(), 0);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                LKMessageEvent.getInstance().onNewMessage(photoMessage.getMessage());

            } else if ("video".equalsIgnoreCase(data_type)) {
                LKCustomStaffVideoMessage staffVideoMessage = new LKCustomStaffVideoMessage(msg_obj);
                LKMessageSave messageSave = new LKMessageSave(staffVideoMessage.getMessage(), 0);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                LKMessageEvent.getInstance().onNewMessage(staffVideoMessage.getMessage());

            } else if ("private_photo".equalsIgnoreCase(data_type)) {
                LKCustomPrivatePhotoMessage privatePhotoMessage = new LKCustomPrivatePhotoMessage(msg_obj);
                LKMessageSave messageSave = new LKMessageSave(privatePhotoMessage.getMessage(), 0);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                LKMessageEvent.getInstance().onNewMessage(privatePhotoMessage.getMessage());

            } else if ("private_video".equalsIgnoreCase(data_type)) {
                LKCustomPrivateVideoMessage privateVideoMessage = new LKCustomPrivateVideoMessage(msg_obj);
                LKMessageSave messageSave = new LKMessageSave(privateVideoMessage.getMessage(), 0);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                LKMessageEvent.getInstance().onNewMessage(privateVideoMessage.getMessage());

            } else if ("audio".equalsIgnoreCase(data_type)) {
                // Audio content is wrapped as LKVoiceMessage; any other data_type falls through
                // and nothing is stored.
                LKVoiceMessage imVoiceMessage = new LKVoiceMessage(msg_obj);
                LKMessageSave messageSave = new LKMessageSave(imVoiceMessage.getMessage(), 0);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                LKMessageEvent.getInstance().onNewMessage(imVoiceMessage.getMessage());
            }
        }
    }

}
