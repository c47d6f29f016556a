/*
 * A singleton data-access layer over a per-user Realm database for a chat app. It covers
 * conversation rows (db LKChatMessage), individual messages (Message), one last-time record,
 * upload files and search history. Reads run on the calling thread against the Realm from getRealm
 * and return live RealmResults, sublists of them, or model copies. Every write goes through
 * executeTransactionAsync, so changes are applied later on Realm's background thread; where a
 * listener is given, the outcome comes back through IOnDbSaveListener saveSuccess or savFail.
 * Conversation rows are copied into the im.model LKChatMessage by changeModel, and the write
 * methods map that model back onto the db row field by field.
 */
package com.pelvonor.chat.db;

import android.text.TextUtils;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.presenter.LKChatPresenter;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.chat.db.models.LKChatMessageLastTime;
import com.pelvonor.chat.db.models.Message;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.common.db.RealmManager;
import com.pelvonor.common.log.Log;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据
 */
public class ChatRepository {
    private final static String TAG = "ChatRepository";

    /**
     * Created lazily by getInstance and kept for the life of the process; the private constructor
     * means no other code can make a second one.
     */
    private static ChatRepository instance;
    /**
     * A plain flag kept for callers through isLoadingData and setLoadingData; no other method in
     * this class reads or changes it.
     */
    private boolean isLoadingData = false;

    private ChatRepository() {

    }

    public static ChatRepository getInstance() {
        // The outer null check skips the lock once the instance exists. The inner check, made
        // under the class lock, stops two threads that both saw null from each building their own
        // instance.
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new ChatRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns all conversation rows as live RealmResults, ordered by sort descending and then by
     * updated_at descending. A row with sort 1 comes before any row with sort 0, whatever its
     * time. The result is null only when getRealm returns null.
     */
    public List<LKChatMessage> getChatMesageList() {
        if (getRealm() == null)
            return null;

        return getRealm().where(LKChatMessage.class).findAll().sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
    }

    public List<LKChatMessage> getChatMesageListByUnread() {
        if (getRealm() == null)
            return null;

        // Keeps only conversations whose unreads is not zero. No sort is applied, so the order is
        // whatever Realm returns.
        return getRealm().where(LKChatMessage.class).notEqualTo("unreads", 0).findAll();
    }

    public List<LKChatMessage> getListByUnreadNoSystem() {
        if (getRealm() == null)
            return null;

        // The same filter as getChatMesageListByUnread, but the row with uid 0 is also left out.
        return getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0).notEqualTo("unreads", 0).findAll();
    }

    public LKChatMessage queryChatMessage(long uid) {
        // Queried on the caller's Realm. It returns the managed row, or null when no row has this
        // uid, and unlike the list readers it does not check getRealm for null first.
        LKChatMessage data = getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
        return data;
    }

    public boolean queryChatMessageHasUnread(long uid) {
        LKChatMessage data = getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
        // Gives false both when no row exists and when the row's unreads is zero or less.
        return data != null && data.getUnreads() > 0;
    }

    private List<LKChatMessage> getChatMesageList(int size) {
        if (getRealm() == null)
            return null;
        // 根据最后一终消息的最后时间降序
        RealmResults<LKChatMessage> data;
        // The second sort key depends on whether the stored staff uid equals the current user id
        // as text. For example, staff uid "100" and user id 100 order ties on sort by last_time. A
        // null staff uid never equals String.valueOf of the id, so updated_at is used.
        String staffUid = PreferenceManager.getInstance().getStaffUid();
        if (TextUtils.equals(staffUid, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            data = getRealm().where(LKChatMessage.class).findAll().sort("sort", Sort.DESCENDING, "last_time", Sort.DESCENDING);
        } else {
            data = getRealm().where(LKChatMessage.class).findAll().sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
        }
        // Clamps the page to the result size. With size 20 and 5 rows this is subList(0, 5); with
        // size 3 it is the first 3 rows in sort order.
        return data.subList(0, data.size() < size ? data.size() : size);
    }

    private List<LKChatMessage> getChatMesageListBytime(long updated_at, int size) {
        if (getRealm() == null)
            return null;
        // Reads the next page after a cursor. lessThan is strict, so the row whose updated_at
        // equals the cursor is not returned again, and neither is any other row sharing that same
        // time.
        RealmResults<LKChatMessage> data = getRealm().where(LKChatMessage.class).lessThan("updated_at", updated_at)
                .findAll().sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
        // Takes the same clamp as above: size 10 with 4 older rows returns those 4.
        return data.size() >= size ? data.subList(0, size) : data.subList(0, data.size());
    }


    private List<LKChatMessage> getChatMesageList(int uid, int size) {
        if (getRealm() == null)
            return null;
        // 根据最后一终消息的最后时间降序
        RealmResults<LKChatMessage> data = getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0).notEqualTo("uid", uid).findAll().sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
        return data.subList(0, data.size() < size ? data.size() : size);
    }

    private List<LKChatMessage> getChatMesageListByUid(int uid, int size) {
        if (getRealm() == null)
            return null;
        // 根据最后一终消息的最后时间降序
        RealmResults<LKChatMessage> data = getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0).equalTo("uid", uid).findAll().sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
        return data.subList(0, data.size() < size ? data.size() : size);
    }

    private List<LKChatMessage> getChatMesageList(long updated_at, int uid, int size) {
        if (getRealm() == null)
            return null;
        // 根据最后一终消息的最后时间降序
        RealmResults<LKChatMessage> data = getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0).notEqualTo("uid", uid).lessThan("updated_at", updated_at).findAll().sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
        return data.size() >= size ? data.subList(0, size) : data.subList(0, data.size());
    }

    public void updateChatMessageChatUpStausByUid(int mUid) {

    }

    /**
     * 对聊天列表新增或修改
     *
     * @param chatMessage
     */

    public void insertOrUpdateChatMessage(final com.pelvonor.chat.common.im.model.LKChatMessage chatMessage, final IOnDbSaveListener listener) {
        // A null model returns at once, and the listener is not called.
        if (chatMessage == null)
            return;
        // The row is built unmanaged and then handed to copyToRealmOrUpdate, which inserts it or
        // overwrites the stored row with the same primary key. Every field set here replaces the
        // stored value, draft and conversation_type included.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Any exception in this block, such as a null last_msg, is logged here and thrown
                // again, so the transaction is cancelled and OnError calls savFail.
                try {
                    LKChatMessage data = new LKChatMessage();
                    data.setUid(chatMessage.getUid());
                    data.setConversation_type(chatMessage.getConversation_type());
                    data.setNickname(chatMessage.getNickname());
                    data.setAvatar(chatMessage.getAvatar());
                    data.setLast_msg(chatMessage.getLast_msg().getContent());
                    data.setDraft(chatMessage.getLast_msg().getDraft());
                    data.setLast_time(chatMessage.getLast_time());
                    data.setUpdated_at(chatMessage.getUpdated_at());
                    data.setUnreads(chatMessage.getUnreads());
                    data.setSort(chatMessage.getSort());
                    data.setCan_sort(chatMessage.isCan_sort());
                    data.setChat_type(chatMessage.getChat_type());
                    data.setData_type(chatMessage.getLast_msg().getData_type());
                    data.setFrom_uid(chatMessage.getLast_msg().getFrom_uid());
                    data.setEnd_time(chatMessage.getLast_msg().getEnd_time());
                    realm.copyToRealmOrUpdate(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "insertOrUpdateChatMessage Exception");
                    throw new RuntimeException(e);
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "insertOrUpdateChatMessage success");
                if (listener != null) {
                    // Runs only after the transaction has committed. The listener therefore sees
                    // the new row when it queries again on a Realm that has refreshed.
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "insertOrUpdateChatMessage failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }

        });
    }

    /**
     * 对聊天列表新增或修改
     *
     * @param chatMessage
     */

    public void insertOrUpdateChatMessageList(final List<com.pelvonor.chat.common.im.model.LKChatMessage> chatMessage, final IOnDbSaveListener listener) {
        // A null list returns without calling the listener. An empty list commits nothing and
        // still reaches saveSuccess.
        if (chatMessage == null)
            return;

        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    // All rows are collected and written in a single copyToRealmOrUpdate call, so
                    // the whole list lands in one commit.
                    List<LKChatMessage> list = new ArrayList<>();
                    for (com.pelvonor.chat.common.im.model.LKChatMessage message : chatMessage) {
                        LKChatMessage data = new LKChatMessage();
                        data.setUid(message.getUid());
                        data.setNickname(message.getNickname());
                        data.setAvatar(message.getAvatar());
                        data.setLast_msg(message.getLast_msg().getContent());
                        data.setLast_time(message.getLast_time());
                        data.setUpdated_at(message.getUpdated_at());
                        data.setUnreads(message.getUnreads());
                        data.setSort(message.getSort());
                        data.setCan_sort(message.isCan_sort());
                        data.setChat_type(message.getChat_type());
                        data.setEnd_time(message.getLast_msg().getEnd_time());
                        data.setData_type(message.getLast_msg().getData_type());
                        data.setFrom_uid(message.getLast_msg().getFrom_uid());
                        // The stored row is looked up inside the same transaction, so the values
                        // carried over are the current ones. With no stored row, draft and
                        // conversation_type keep whatever a new LKChatMessage holds.
                        LKChatMessage stored = realm.where(LKChatMessage.class).equalTo("uid", message.getUid()).findFirst();
                        if (stored != null) {
                            data.setDraft(stored.getDraft());
                            data.setConversation_type(stored.getConversation_type());
                        }
                        list.add(data);
                    }
                    // conversation_type and draft are copied from the stored row, when one exists,
                    // so copyToRealmOrUpdate keeps them.
                    realm.copyToRealmOrUpdate(list);
                } catch (Exception e) {
                    // This catch logs and does not rethrow, so an exception while building or
                    // copying the list does not reach OnError. Instead OnSuccess runs and the
                    // listener gets saveSuccess.
                    e.printStackTrace();
                    Log.e(TAG, "insertOrUpdateChatMessageList Exception");
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "insertOrUpdateChatMessageList success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "insertOrUpdateChatMessageList failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }


    /**
     * Changes only a row that already exists for chatMessage's uid. When none exists, nothing is
     * written and OnSuccess still fires. Nickname, avatar, conversation_type and the other fields
     * are left as stored.
     */
    public void updateChatMessageById(final com.pelvonor.chat.common.im.model.LKChatMessage chatMessage, final int sort, final IOnDbSaveListener listener) {

        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage data = realm.where(LKChatMessage.class).equalTo("uid", chatMessage.getUid()).findFirst();
                if (data != null) {
                    // chatMessage and its last_msg must be non-null. A null here throws inside
                    // execute, which Realm reports through OnError, so the listener gets savFail.
                    data.setLast_msg(chatMessage.getLast_msg().getContent());
                    data.setDraft(chatMessage.getLast_msg().getDraft());
                    data.setUnreads(chatMessage.getUnreads());
                    data.setLast_time(chatMessage.getLast_time());
                    // The sort argument only chooses the source of the value, never the value
                    // itself. With sort 0, chatMessage.getSort() is stored; with sort -1, the
                    // stored sort (say 2) stays 2.
                    data.setSort(sort > -1 ? chatMessage.getSort() : data.getSort());
                    data.setUpdated_at(chatMessage.getUpdated_at());

                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "updateChatMessageById success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "updateChatMessageById error");
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /**
     * Sets the unread count of one conversation to zero. Only a success callback is registered, so
     * if the transaction fails the listener hears nothing.
     */
    public void updateChatMessageUnreadsById(final long uid, final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage data = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (data != null) {
                    data.setUnreads(0);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d("updateChatMessageUnreadsById message", "insert success");

                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        });
    }

    public void updateChatMessageAvatorById(final int uid, final String avator) {
        // This write has no callbacks at all. When no row has this uid, the transaction does
        // nothing and commits.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage data = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (data != null) {
                    data.setAvatar(avator);
                }
            }
        });
    }

    public void updateChatMessageNickNameById(final int uid, final String nickname) {
        // Works like updateChatMessageAvatorById: there is no callback, and a missing row is
        // ignored.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage data = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (data != null) {
                    data.setNickname(nickname);
                }
            }
        });
    }

    public void updateChatMessageLastMessageById(final long uid) {
        // Clears the conversation preview but keeps the row. When getChatMesageList(int) sorts by
        // last_time, a row with last_time 0 falls behind rows of equal sort that have a positive
        // time.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage data = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (data != null) {
                    data.setLast_time(0);
                    data.setLast_msg("");
                    data.setUnreads(0);
                }
            }
        });
    }

    /**
     * Deletes the row outright. saveSuccess is called even when no row had this uid, and no error
     * callback is registered.
     */
    public void delChatMessageById(final long uid, final IOnDbSaveListener listener) {

        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage data = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (data != null) {
                    data.deleteFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        });
    }

    public String getChatMessageLastMessage(final long uid) {
        LKChatMessage data = getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
        // Gives an empty string, never null, when no row exists. A stored null last_msg is
        // returned unchanged.
        return data == null ? "" : data.getLast_msg();
    }

    public void updateChatMessageDraft(final long uid, final String draft) {
        // This write is fire-and-forget, and a missing row is ignored.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage data = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (data != null) {
                    // An empty draft is stored as null, and getChatMessageDraft turns null back
                    // into "", so callers see no difference between the two. draft must not be
                    // null: isEmpty would throw inside execute, and this transaction has no error
                    // callback.
                    data.setDraft(draft.isEmpty() ? null : draft);
                }
            }
        });
    }

    public String getChatMessageDraft(final long uid) {
        LKChatMessage data = getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
        // Returns "" both when no row exists and when the row has no draft.
        return data != null && data.getDraft() != null ? data.getDraft() : "";
    }

    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatMesageListByOrder(int size) {
        // Each public list reader pairs a private query with changeModel, so callers get model
        // objects in the order the query sorted them.
        List<LKChatMessage> list = getChatMesageList(size);
        return changeModel(list);
    }

    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatListByTimeOrder(long updated_at, int size) {
        // Pages by updated_at cursor: pass the updated_at of the last item already shown to get
        // the next size rows.
        List<LKChatMessage> list = getChatMesageListBytime(updated_at, size);
        return changeModel(list);
    }

    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatListByUid(int uid, int size) {
        // Passes through to getChatMesageListByUid, so uid 0 gives an empty list here too.
        List<LKChatMessage> list = getChatMesageListByUid(uid, size);
        return changeModel(list);
    }

    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatMesageListByOrderFromUid(int uid, int size) {
        // Returns the first page of conversations other than uid 0 and the given uid.
        List<LKChatMessage> list = getChatMesageList(uid, size);
        return changeModel(list);
    }

    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatMesageListByTimeFromUid(long updated_at, int uid, int size) {
        // Returns the next page of that same exclusion, after the updated_at cursor.
        List<LKChatMessage> list = getChatMesageList(updated_at, uid, size);
        return changeModel(list);
    }

    /**
     * Copies each db row into a new model object, building a fresh LastMsgBean for content, draft,
     * end_time, data_type and from_uid. This reverses the mapping in insertOrUpdateChatMessage.
     * The output keeps the input order and expects a non-null list.
     */
    private List<com.pelvonor.chat.common.im.model.LKChatMessage> changeModel(List<LKChatMessage> list) {
        List<com.pelvonor.chat.common.im.model.LKChatMessage> chatMessageList = new ArrayList<>();

        for (LKChatMessage chatMessage : list) {
            com.pelvonor.chat.common.im.model.LKChatMessage data = new com.pelvonor.chat.common.im.model.LKChatMessage();
            data.setUid(chatMessage.getUid());
            data.setNickname(chatMessage.getNickname());
            data.setConversation_type(chatMessage.getConversation_type());
            data.setAvatar(chatMessage.getAvatar());
            // A new LastMsgBean is set before its fields are filled, because the setters below
            // reach it through getLast_msg.
            data.setLast_msg(new com.pelvonor.chat.common.im.model.LKChatMessage.LastMsgBean());
            data.getLast_msg().setContent(chatMessage.getLast_msg());
            data.getLast_msg().setDraft(chatMessage.getDraft());
            data.getLast_msg().setEnd_time(chatMessage.getEnd_time());
            data.getLast_msg().setData_type(chatMessage.getData_type());
            data.getLast_msg().setFrom_uid(chatMessage.getFrom_uid());
            data.setUpdated_at(chatMessage.getUpdated_at());
            data.setLast_time(chatMessage.getLast_time());
            data.setUnreads(chatMessage.getUnreads());
            data.setSort(chatMessage.getSort());
            data.setCan_sort(chatMessage.isCan_sort());
            data.setChat_type(chatMessage.getChat_type());
            chatMessageList.add(data);
        }

        return chatMessageList;
    }

    /**
     * Removes every conversation row in one transaction. Message, upload and search rows are not
     * touched.
     */
    public void delAllChatMessage(final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<LKChatMessage> result = realm.where(LKChatMessage.class).findAll();
                result.deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatRepository.TAG, "delAllChatMessage success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatRepository.TAG, "delAllChatMessage failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /*
        Message表对应dao
     */
    public List<Message> getMesageList(long uid, long timestamp, int size) {
        // Reads an older page of one chat. It keeps rows whose msg_uid equals uid, whose is_delete
        // is not true, and whose timestamp is strictly below the cursor, newest first. For
        // example, cursor 5000 with size 20 returns up to 20 rows with timestamps under 5000.
        if (getRealm() == null) {
            return null;
        }

        RealmResults<Message> data = getRealm().where(Message.class).equalTo("msg_uid", uid).notEqualTo("is_delete", true)
                .lessThan("timestamp", timestamp).sort("timestamp", Sort.DESCENDING).findAll();
        // The clamp mirrors the conversation readers: fewer matches than size returns all of them.
        return data.size() >= size ? data.subList(0, size) : data.subList(0, data.size());
    }


    public List<Message> getMesageList(long uid, int size) {
        if (getRealm() == null)
            return null;
        // The first page of a chat: the same filter and order as the cursor version, but with no
        // timestamp bound.
        RealmResults<Message> data = getRealm().where(Message.class).equalTo("msg_uid", uid).notEqualTo("is_delete", true).sort("timestamp", Sort.DESCENDING).findAll();
        return data.size() >= size ? data.subList(0, size) : data.subList(0, data.size());
    }

    public Message getLastMesage(long uid) {
        if (getRealm() == null)
            return null;
        // Returns the newest row of the chat whose state equals 1 and that is not soft-deleted, or
        // null when there is none.
        RealmResults<Message> data = getRealm().where(Message.class).equalTo("msg_uid", uid).equalTo("state", 1).notEqualTo("is_delete", true).sort("timestamp", Sort.DESCENDING).findAll();
        return data != null && data.size() > 0 ? data.get(0) : null;
    }

    /**
     * 新增
     *
     * @param messages
     */
    public void insertMessages(final LKMessage messages) {
        // A null message returns silently, and nothing is logged.
        if (messages == null)
            return;
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    // createObject makes a managed row keyed by server_msg_id. If a row with that
                    // key already exists, Realm throws; the catch below logs it, and the stored
                    // row is left as it was.
                    Message message = realm.createObject(Message.class, messages.getServer_msg_id());
                    message.setMsg_uid(messages.getMsg_uid());
                    message.setChat_text_id(messages.getChat_text_id());
                    message.setAvatar(messages.getAvatar());
                    message.setNickname(messages.getNickname());

                    message.setAge(messages.getAge());
                    message.setSign(messages.getSign());
                    message.setCity(messages.getCity());
                    message.setDistance_text(messages.getDistance_text());

                    message.setFrom_uid(messages.getFrom_uid());
                    message.setTo_uid(messages.getTo_uid());
                    message.setTimestamp(messages.getTimestamp());
                    // The state saved is the value LKChatPresenter.getMessageState returns for the
                    // incoming state, not the raw incoming value.
                    message.setState(LKChatPresenter.getMessageState(messages.getState()));
                    message.setMsg_type(messages.getMsg_type());
                    // The translation fields are copied only together with a non-null msg_content.
                    // A message without content leaves them at the new row's initial values.
                    if (messages.getMsg_content() != null) {
                        message.setMsg_content(messages.getMsg_content());
                        message.setMsg_translate(messages.getMsg_translate());
                        message.setMsg_language(messages.getMsg_language());
                        message.setMsg_translate_status(messages.getMsg_translate_status());
                        message.setMsg_target_language(messages.getMsg_target_language());
                    }
                    if (messages.getCustom_content() != null) {
                        message.setCustom_content(messages.getCustom_content());
                    }
                    // Type 2 has its own if. Because 2 matches none of the branches in the else-if
                    // chain that follows, only these three gift fields are written for it.
                    // gift_log must be non-null.
                    if (messages.getMsg_type() == 2) {
                        message.setGift_file_name(messages.getGift_log().getFilename());
                        message.setGift_name(messages.getGift_log().getName());
                        message.setGift_number(messages.getGift_log().getNumber());
                    }
                    // This test reads the type back from the managed row, which was set from
                    // messages just above. Type 25 copies the same gift fields plus the egg
                    // fields, all from gift_log.
                    if (message.getMsg_type() == 25) {
                        message.setGift_file_name(messages.getGift_log().getFilename());
                        message.setGift_name(messages.getGift_log().getName());
                        message.setGift_number(messages.getGift_log().getNumber());

                        message.setEgg_filename(messages.getGift_log().getEgg_filename());
                        message.setEgg_name(messages.getGift_log().getEgg_name());
                        message.setEgg_number(messages.getGift_log().getEgg_number());
                    } else if (messages.getMsg_type() == 4 || messages.getMsg_type() == 18 || messages.getMsg_type() == 22) {
                        message.setPhoto_file_name(messages.getPhoto().getFilename());
                        if (messages.getPhoto().getCover() != null)
                            message.setPhoto_cover(messages.getPhoto().getCover());
                        if (messages.getPhoto().getId() != 0)
                            message.setPhoto_id(messages.getPhoto().getId());
                        if (messages.getPhoto().getUid() != 0)
                            message.setPhoto_uid(messages.getPhoto().getUid());
                        message.setIs_seen(messages.getPhoto().getIs_seen());
                    } else if (messages.getMsg_type() == 5 || messages.getMsg_type() == 19) {
                        message.setVideo_id(messages.getVideo().getId());
                        message.setVideo_uid(messages.getVideo().getUid());
                        message.setVideo_length(messages.getVideo().getLength());
                        message.setVideo_cover_filename(messages.getVideo().getCover_filename());
                        message.setVideo_cover(messages.getVideo().getCover());
                        message.setVideo_filename(messages.getVideo().getFilename());
                        message.setIs_seen(messages.getVideo().getIs_seen());
                    } else if (messages.getMsg_type() == 15) {
                        message.setVoice_path(messages.getVoice_path());
                        message.setVoice_Duration(messages.getVoice_duration());
                    } else if (messages.getMsg_type() == 3) {
                        message.setAv_chat_type(messages.getAv_chat_type());
                    } else if (messages.getMsg_type() == 16) {
                        message.setGif_file_name(messages.getGif_file_name());
                    } else if (message.getMsg_type() == 21) {
                        message.setShare_dating_room_cover(messages.getShareDatingMsg().getRoom_cover());
                        message.setShare_dating_dating_id(messages.getShareDatingMsg().getDating_id());
                        message.setShare_dating_bottom_text_left(messages.getShareDatingMsg().getBottom_text_left());
                        message.setShare_dating_bottom_text_right(messages.getShareDatingMsg().getBottom_text_right());
                    }

                    // Without a coin_log, coin, money and beans are each stored as 0.
                    message.setCoin(messages.getCoin_log() != null ? messages.getCoin_log().getCoins() : 0);
                    message.setMoney(messages.getCoin_log() != null ? messages.getCoin_log().getMoney() : 0);
                    message.setBeans(messages.getCoin_log() != null ? messages.getCoin_log().getBeans() : 0);
                    // Here end_time is written for every type, whereas insertMessageList writes it
                    // only for type 23.
                    message.setEnd_time(messages.getEnd_time());
                } catch (Exception e) {
                    // The catch logs and does not rethrow, so the transaction still commits and
                    // the success log runs.
                    e.printStackTrace();
                    Log.e(ChatRepository.TAG, "insertMessages Exception");
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatRepository.TAG, "insertMessages success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatRepository.TAG, "insertMessages failed: " + error);
            }
        });
    }

    /**
     * 新增或修改
     *
     * @param messages
     */
    public void insertMessageList(final List<LKMessage> messages, final IOnDbSaveListener listener) {
        // A null list returns without calling the listener.
        if (messages == null)
            return;
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    List<Message> list = new ArrayList<>();
                    for (LKMessage msg : messages) {
                        // Each message is built unmanaged and then written by one
                        // copyToRealmOrUpdate call. An existing row with the same server_msg_id is
                        // replaced in full, including fields this loop leaves unset. Age, sign,
                        // city and distance_text are not copied in this path.
                        Message message = new Message();
                        message.setServer_msg_id(msg.getServer_msg_id());
                        message.setMsg_uid(msg.getMsg_uid());
                        message.setChat_text_id(msg.getChat_text_id());
                        message.setAvatar(msg.getAvatar());
                        message.setNickname(msg.getNickname());

                        message.setFrom_uid(msg.getFrom_uid());
                        message.setTo_uid(msg.getTo_uid());
                        message.setTimestamp(msg.getTimestamp());
                        message.setState(LKChatPresenter.getMessageState(msg.getState()));
                        message.setMsg_type(msg.getMsg_type());
                        if (msg.getMsg_content() != null) {
                            message.setMsg_content(msg.getMsg_content());

                            message.setMsg_translate(msg.getMsg_translate());
                            message.setMsg_language(msg.getMsg_language());
                            message.setMsg_translate_status(msg.getMsg_translate_status());
                            message.setMsg_target_language(msg.getMsg_target_language());
                        }
                        if (msg.getCustom_content() != null) {
                            message.setCustom_content(msg.getCustom_content());
                        }
                        // Unlike insertMessages, types 2 and 25 sit in one chain here, and type 22
                        // has no photo branch.
                        if (msg.getMsg_type() == 2) {
                            message.setGift_file_name(msg.getGift_log().getFilename());
                            message.setGift_name(msg.getGift_log().getName());
                            message.setGift_number(msg.getGift_log().getNumber());
                        } else if (message.getMsg_type() == 25) {
                            message.setGift_file_name(msg.getGift_log().getFilename());
                            message.setGift_name(msg.getGift_log().getName());
                            message.setGift_number(msg.getGift_log().getNumber());

                            message.setEgg_filename(msg.getGift_log().getEgg_filename());
                            message.setEgg_name(msg.getGift_log().getEgg_name());
                            message.setEgg_number(msg.getGift_log().getEgg_number());
                        } else if (msg.getMsg_type() == 4 || msg.getMsg_type() == 18) {
                            message.setPhoto_file_name(msg.getPhoto().getFilename());
                            if (msg.getPhoto().getCover() != null)
                                message.setPhoto_cover(msg.getPhoto().getCover());
                            if (msg.getPhoto().getId() != 0)
                                message.setPhoto_id(msg.getPhoto().getId());
                            if (msg.getPhoto().getUid() != 0)
                                message.setPhoto_uid(msg.getPhoto().getUid());
                            message.setIs_seen(msg.getPhoto().getIs_seen());
                        } else if (msg.getMsg_type() == 5 || msg.getMsg_type() == 19) {
                            message.setVideo_id(msg.getVideo().getId());
                            message.setVideo_uid(msg.getVideo().getUid());
                            message.setVideo_length(msg.getVideo().getLength());
                            message.setVideo_cover_filename(msg.getVideo().getCover_filename());
                            message.setVideo_cover(msg.getVideo().getCover());
                            message.setVideo_filename(msg.getVideo().getFilename());
                            message.setIs_seen(msg.getVideo().getIs_seen());
                        } else if (msg.getMsg_type() == 15) {
                            message.setVoice_path(msg.getVoice_path());
                            message.setVoice_Duration(msg.getVoice_duration());
                        } else if (msg.getMsg_type() == 3) {
                            message.setAv_chat_type(msg.getAv_chat_type());
                        } else if (msg.getMsg_type() == 16) {
                            message.setGif_file_name(msg.getGif_file_name());
                        } else if (message.getMsg_type() == 21) {
                            message.setShare_dating_room_cover(msg.getShareDatingMsg().getRoom_cover());
                            message.setShare_dating_dating_id(msg.getShareDatingMsg().getDating_id());
                            message.setShare_dating_bottom_text_left(msg.getShareDatingMsg().getBottom_text_left());
                            message.setShare_dating_bottom_text_right(msg.getShareDatingMsg().getBottom_text_right());
                        } else if (message.getMsg_type() == 23) {
                            message.setEnd_time(msg.getEnd_time());
                        }
                        Coin_log coin_log = msg.getCoin_log();
                        // A null coin_log stores 0 for coin, money and beans.
                        message.setCoin(coin_log != null ? msg.getCoin_log().getCoins() : 0);
                        message.setMoney(msg.getCoin_log() != null ? msg.getCoin_log().getMoney() : 0);
                        message.setBeans(msg.getCoin_log() != null ? msg.getCoin_log().getBeans() : 0);
                        // Messages of type 0 are built but never saved. From an input of types 0,
                        // 1 and 4, only the last two are written.
                        if (msg.getMsg_type() != 0) {
                            list.add(message);
                        }
                    }
                    // An empty input, or one holding only type-0 messages, commits no rows and
                    // still calls saveSuccess.
                    realm.copyToRealmOrUpdate(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(ChatRepository.TAG, "insertMessageList Exception");
                    // Rethrowing cancels the transaction, so none of the batch is written, and
                    // OnError reports savFail.
                    throw new RuntimeException(e);
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatRepository.TAG, "insertMessageList success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            // On error the listener is told through savFail.
            @Override
            public void onError(Throwable error) {
                Log.e(ChatRepository.TAG, "insertMessageList failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /**
     * 删除Message表指定条数数据
     *
     * @param msg_uid
     **/
    public void delMessageByTime(final long msg_uid, final String server_msg_id) {
        // This is a soft delete: the row stays but gets is_delete true, so getMesageList and
        // getLastMesage skip it, while delMessage and delAllMessage still remove it. Both msg_uid
        // and server_msg_id must match.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Message data = realm.where(Message.class).equalTo("msg_uid", msg_uid).equalTo("server_msg_id", server_msg_id).findFirst();
                if (data != null) {
                    data.setIs_delete(true);
                }
            }
        });
    }

    /**
     * 更新Message表指定数据
     *
     * @param chat_text_id
     * @param money
     * @param coin
     * @param beans
     */
    public void updateMessageById(final String chat_text_id, final long money, final long coin, final long beans) {
        // Overwrites the three amounts on the first row whose chat_text_id matches. With no match
        // nothing changes, and there is no callback.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Message data = realm.where(Message.class).equalTo("chat_text_id", chat_text_id).findFirst();
                if (data != null) {
                    data.setMoney(money);
                    data.setCoin(coin);
                    data.setBeans(beans);
                }
            }
        });
    }

    public void updateMessageByIdWithTranslate(final LKMessage msg) {
        // A null msg returns at once. Otherwise only the translation status, text and target
        // language are replaced, found by chat_text_id.
        if (msg == null)
            return;
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Message data = realm.where(Message.class).equalTo("chat_text_id", msg.getChat_text_id()).findFirst();
                if (data != null) {
                    data.setMsg_translate_status(msg.getMsg_translate_status());
                    data.setMsg_translate(msg.getMsg_translate());
                    data.setMsg_target_language(msg.getMsg_target_language());
                }
            }
        });
    }

    public void updateIsSeenOfMessageById(String chat_text_id, final String is_seen) {
        // Updates is_seen on the first row matching chat_text_id. A missing row is ignored.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Message data = realm.where(Message.class).equalTo("chat_text_id", chat_text_id).findFirst();
                if (data != null) {
                    data.setIs_seen(is_seen);
                }
            }
        });
    }

    /**
     * Removes every message of every chat, soft-deleted rows included. Conversation rows are
     * untouched.
     */
    public void delAllMessage(final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Message> result = realm.where(Message.class).findAll();
                result.deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatRepository.TAG, "delAllMessage success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatRepository.TAG, "delAllMessage failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /**
     * Hard-deletes every message of one chat, soft-deleted ones included. saveSuccess is called
     * even when no row matched.
     */
    public void delMessage(final Long msg_uid, final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Message> result = realm.where(Message.class).equalTo("msg_uid", msg_uid).findAll();
                result.deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatRepository.TAG, "delMessage success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatRepository.TAG, "delMessage failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /*
        LKChatMessageLastTime表对应dao
     */
    public void updateChatMessageLastTime(final String last_time) {
        // Keeps a single LKChatMessageLastTime row through this method. The first call creates it
        // with primary key 1, and later calls overwrite its time.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessageLastTime data = realm.where(LKChatMessageLastTime.class).findFirst();
                if (data != null) {
                    data.setTime(last_time);
                } else {
                    realm.createObject(LKChatMessageLastTime.class, 1).setTime(last_time);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatRepository.TAG, "updateChatMessageLastTime success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatRepository.TAG, "updateChatMessageLastTime failed: " + error);
            }
        });
    }

    public String getChatMessageLastTime() {
        LKChatMessageLastTime data = getRealm().where(LKChatMessageLastTime.class).findFirst();
        // Returns "0" when no row exists or its time is null, so callers always get a non-null
        // string.
        return data != null && data.getTime() != null ? data.getTime() : "0";
    }

    /*
        UploadFile表对应Dao
     */
    public RealmResults<UploadFile> getUploadFiles() {
        // Returns live results of every upload file, in Realm's own order. The result is null only
        // when getRealm returns null.
        if (getRealm() == null) {
            return null;
        }
        return getRealm().where(UploadFile.class).findAll();
    }

    public void addUploadFiles(final ArrayList<UploadFile> files) {
        // A null or empty list returns before any transaction starts.
        if (files == null || files.size() == 0) {
            return;
        }
        // The next id is read inside the transaction, so it sees rows committed before it. With a
        // stored max id of 7 and three files, the new rows get ids 8, 9 and 10. An empty table
        // makes max return null, so numbering starts at 1.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Number currentIdNum = realm.where(UploadFile.class).max("id");
                long nextId = 1;
                if (currentIdNum != null) {
                    nextId = currentIdNum.longValue() + 1;
                }
                final long finalNextId = nextId;
                // files is read on Realm's background thread inside execute, so the caller should
                // leave the list unchanged until the transaction ends.
                for (int i = 0; i < files.size(); i++) {
                    UploadFile uploadFile = files.get(i);
                    // Ids are finalNextId plus the loop index, so the rows from one call are
                    // consecutive and follow the input order.
                    UploadFile data = realm.createObject(UploadFile.class, finalNextId + i);
                    data.setFile_name(uploadFile.getFile_name());
                    data.setFile_path(uploadFile.getFile_path());

                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatRepository.TAG, "addUploadFiles success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatRepository.TAG, "addUploadFiles failed: " + error);
            }
        });
    }

    /**
     * Deletes every row whose file_name matches, so duplicate names all go at once. No match is a
     * no-op with no callback.
     */
    public void delUplaodFile(final String file_name) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<UploadFile> result = realm.where(UploadFile.class).equalTo("file_name", file_name).findAll();
                for (UploadFile data : result) {
                    data.deleteFromRealm();
                }
            }
        });
    }

    /*
        SearchHistory表对应Dao
     */
    public RealmResults<SearchHistory> getSearchHistory() {
        // Ordered oldest first by time. It reads on the caller's Realm without checking getRealm
        // for null.
        return getRealm().where(SearchHistory.class).sort("time", Sort.ASCENDING).findAll();
    }

    public void addSearchHistory(final String name) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    // name is passed as the primary key. Adding a name that already exists makes
                    // createObject throw; the catch logs it, and the existing entry keeps its old
                    // time.
                    realm.createObject(SearchHistory.class, name).setTime(System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(ChatRepository.TAG, "addSearchHistory Exception");
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatRepository.TAG, "addSearchHistory success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatRepository.TAG, "addSearchHistory failed: " + error);
            }
        });
    }

    public void delSearchHistory(final String name) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Removes the single row with this name, if any. No callback is registered.
                SearchHistory data = realm.where(SearchHistory.class).equalTo("name", name).findFirst();
                if (data != null) {
                    data.deleteFromRealm();
                }
            }
        });
    }

    public void delAllSearchHistory() {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Deletes each search history row one by one inside one transaction.
                RealmResults<SearchHistory> result = realm.where(SearchHistory.class).findAll();
                for (SearchHistory data : result) {
                    data.deleteFromRealm();
                }
            }
        });
    }

    public RealmResults<SearchHistory> getSearchItem(final String id) {
        // Filters on the userID field, not on name, and returns live results.
        return getRealm().where(SearchHistory.class).equalTo("userID", id).findAll();
    }

    //取实例失败时按当前用户的数据库文件初始化后再取
    public Realm getRealm() {
        // With no usable instance, RealmManager is set up with a file named from the current user
        // id (user id 42 gives chat_42.realm) in the cache directory, using Migration. It then
        // tries again. An exception from the second attempt is not caught and goes to the caller.
        Realm realm = null;
        try {
            realm = RealmManager.getRealmInstance();
        } catch (Exception e) {
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            realm = RealmManager.getRealmInstance();
        }
        return realm;
    }

    public void close() {
        // Closes whatever instance RealmManager.getRealmInstance returns, without going through
        // the initializing fallback in getRealm.
        RealmManager.close(RealmManager.getRealmInstance());
    }

    /**
     * Reports the flag set through setLoadingData. It starts false for a new instance.
     */
    public boolean isLoadingData() {
        return isLoadingData;
    }

    public void setLoadingData(boolean loadingData) {
        isLoadingData = loadingData;
    }
}
