/*
 * Mirrors a server reply carrying a page of private chat entries. LKServerMessage wraps one
 * MsgListBean, which holds the is_bout and over values plus a list of PrivateChatBean entries,
 * each with a nested DataBean payload. Every class is a plain holder with getters and setters and
 * no logic, so values stay exactly as set, including nulls and zeros. Sender and receiver ids are
 * strings here, unlike LKMessage's long ids, so moving an entry into LKMessage needs a parse. The
 * nested classes are static, so each can be created without an outer instance.
 */
package com.pelvonor.chat.common.im.model;

import java.util.List;

public class LKServerMessage {
    /**
     * Null until setMsg_list runs, so callers must check it before reaching the list.
     */
    private MsgListBean msg_list;
    public MsgListBean getMsg_list() {
        return msg_list;
    }
    public void setMsg_list(MsgListBean msg_list) {
        this.msg_list = msg_list;
    }

    public static class MsgListBean {

        /**
         * Kept as a raw int with no range check; it is 0 when never set.
         */
        private int is_bout;
        /**
         * Kept as a raw string, null when never set, and never interpreted in this class.
         */
        private String over;
        /**
         * getList hands back this same list object rather than a copy, so changes made through it
         * show up in the bean; it is null when never set.
         */
        private List<PrivateChatBean> list;
        public int getIs_bout() {
            return is_bout;
        }

        public void setIs_bout(int is_bout) {
            this.is_bout = is_bout;
        }

        public String getOver() {
            return over;
        }

        public void setOver(String over) {
            this.over = over;
        }

        public List<PrivateChatBean> getList() {
            return list;
        }

        /**
         * Stores the given reference as is, so passing null makes getList return null.
         */
        public void setList(List<PrivateChatBean> list) {
            this.list = list;
        }
        /**
         * One chat entry: ids, avatar and nickname for uid, separate to_ fields beside them,
         * timestamps, and a DataBean payload.
         */
        public static class PrivateChatBean {

            /**
             * uid and to_uid are strings, so turning them into LKMessage's long ids needs
             * Long.parseLong or similar, which throws on non-numeric or null text.
             */
            private String uid;
            private String avatar;
            private String nickname;
            private String to_uid;
            private String chat_text_id;
            /**
             * Already a long here, whereas the JSON constructor in LKCustomVideoChatTipsMessage
             * reads the same key as a string and parses it.
             */
            private long created_at_ms;
            /**
             * Both long timestamps default to 0 when unset, so 0 cannot be told apart from a
             * missing value.
             */
            private long recieve_at;
            /**
             * A separate string value, independent of created_at_ms; nothing here keeps the two
             * consistent. Its accessors are get_created_at and set_created_at.
             */
            private String _created_at;
            /**
             * Null until setData runs, so reading any payload field needs a null check first.
             */
            private DataBean data;
            private String to_avatar;
            private String to_nickname;

            /**
             * A string, the same type LKMessage uses for its own chat_text_id, so it can be copied
             * across without conversion.
             */
            public String getChat_text_id() {
                return chat_text_id;
            }

            public void setChat_text_id(String chat_text_id) {
                this.chat_text_id = chat_text_id;
            }

            public DataBean getData() {
                return data;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public long getRecieve_at() {
                return recieve_at;
            }

            public void setRecieve_at(long recieve_at) {
                this.recieve_at = recieve_at;
            }

            public long getCreated_at_ms() {
                return created_at_ms;
            }

            public void setCreated_at_ms(long created_at_ms) {
                this.created_at_ms = created_at_ms;
            }

            public String get_created_at() {
                return _created_at;
            }

            public void set_created_at(String _created_at) {
                this._created_at = _created_at;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getTo_uid() {
                return to_uid;
            }

            public void setTo_uid(String to_uid) {
                this.to_uid = to_uid;
            }

            public String getTo_avatar() {
                return to_avatar;
            }

            public void setTo_avatar(String to_avatar) {
                this.to_avatar = to_avatar;
            }

            public String getTo_nickname() {
                return to_nickname;
            }

            public void setTo_nickname(String to_nickname) {
                this.to_nickname = to_nickname;
            }

            /**
             * A single payload class with fields for many kinds of content. Any field not set
             * stays null, 0 or false, and nothing here checks that the filled fields fit
             * data_type.
             */
            public static class DataBean {
                private String data_type;
                private String content;
                private String id;
                private String name;
                private String filename;
                private String number;
                /**
                 * price, coins, money, length, number, chat_type and is_seen are strings, so any
                 * arithmetic or comparison on them first needs a parse, and each is null when
                 * unset.
                 */
                private String price;
                /**
                 * gif_id and duration are ints that default to 0, so a 0 cannot be told apart from
                 * a value that was never sent.
                 */
                private int gif_id;
                private String file_name;
                private String cover;
                private String coins;
                private String money;
                private String url;
                private int duration;
                private String cover_filename;
                private String length;
                private String chat_type;
                private String bottom_text_left;
                private String bottom_text_right;
                private String dating_id;
                private String room_cover;
                /**
                 * The boolean field isAnswer is exposed through isAnswer() and setAnswer(), the
                 * JavaBeans form for a property named answer; it defaults to false.
                 */
                private boolean isAnswer;
                private String is_seen;
                /**
                 * A long that defaults to 0, the same type as LKMessage's end_time, so it copies
                 * across without conversion.
                 */
                private long end_time;

                /**
                 * The three egg fields share names and String types with LKMessage's egg fields,
                 * so they map across one to one.
                 */
                private String egg_name;
                private String egg_filename;
                private String egg_number;

                public String getData_type() {
                    return data_type;
                }

                public void setData_type(String data_type) {
                    this.data_type = data_type;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getFilename() {
                    return filename;
                }

                public void setFilename(String filename) {
                    this.filename = filename;
                }

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public String getPrice() {
                    return price;
                }

                public void setPrice(String price) {
                    this.price = price;
                }

                public int getGif_id() {
                    return gif_id;
                }

                public void setGif_id(int gif_id) {
                    this.gif_id = gif_id;
                }

                public String getFile_name() {
                    return file_name;
                }

                public void setFile_name(String file_name) {
                    this.file_name = file_name;
                }

                public String getCover() {
                    return cover;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }

                public String getCoins() {
                    return coins;
                }

                public void setCoins(String coins) {
                    this.coins = coins;
                }

                public String getMoney() {
                    return money;
                }

                public void setMoney(String money) {
                    this.money = money;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public int getDuration() {
                    return duration;
                }

                public void setDuration(int duration) {
                    this.duration = duration;
                }

                public String getCover_filename() {
                    return cover_filename;
                }

                public void setCover_filename(String cover_filename) {
                    this.cover_filename = cover_filename;
                }

                public String getLength() {
                    return length;
                }

                public void setLength(String length) {
                    this.length = length;
                }

                public String getChat_type() {
                    return chat_type;
                }

                public void setChat_type(String chat_type) {
                    this.chat_type = chat_type;
                }

                public boolean isAnswer() {
                    return isAnswer;
                }

                public void setAnswer(boolean answer) {
                    isAnswer = answer;
                }

                public String getRoom_cover() {
                    return room_cover;
                }

                public void setRoom_cover(String room_cover) {
                    this.room_cover = room_cover;
                }

                public String getDating_id() {
                    return dating_id;
                }

                public void setDating_id(String dating_id) {
                    this.dating_id = dating_id;
                }

                public String getBottom_text_left() {
                    return bottom_text_left;
                }

                public void setBottom_text_left(String bottom_text_left) {
                    this.bottom_text_left = bottom_text_left;
                }

                public String getBottom_text_right() {
                    return bottom_text_right;
                }

                public void setBottom_text_right(String bottom_text_right) {
                    this.bottom_text_right = bottom_text_right;
                }

                public String getIs_seen() {
                    return is_seen;
                }

                public void setIs_seen(String is_seen) {
                    this.is_seen = is_seen;
                }

                public long getEnd_time() {
                    return end_time;
                }

                public void setEnd_time(long end_time) {
                    this.end_time = end_time;
                }

                public String getEgg_name() {
                    return egg_name;
                }

                public void setEgg_name(String egg_name) {
                    this.egg_name = egg_name;
                }

                public String getEgg_filename() {
                    return egg_filename;
                }

                public void setEgg_filename(String egg_filename) {
                    this.egg_filename = egg_filename;
                }

                public String getEgg_number() {
                    return egg_number;
                }

                /**
                 * Like every setter in DataBean, it stores the value unchecked, so null or empty
                 * text replaces any earlier value.
                 */
                public void setEgg_number(String egg_number) {
                    this.egg_number = egg_number;
                }
            }
        }
    }
}
