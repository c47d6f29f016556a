/*
 * A data holder in two parts: pop_param carries three int settings, and user_data carries one
 * user's profile, room, stream and price values, with nested VIP data and a tag list. Each member
 * is a private field with a public getter and setter and no other logic. No value is checked,
 * derived or given a default beyond Java's own: null for objects and lists, 0 for ints. Field
 * names keep their underscores and the accessor names follow them, so a rename must change both
 * together. The nested classes are static and can be created without an outer instance.
 */
package com.pelvonor.chat.modules.avchat.model;

import java.util.List;

/**
 * Either part may be null until its setter runs, because nothing here creates them.
 */
public class RoomPopVideoChat {

    /**
     * Read by getPop_param as the same object that was set. Its three int values read 0 when never
     * assigned.
     */
    private PopParamBean pop_param;
    private UserDataBean user_data;

    public PopParamBean getPop_param() {
        return pop_param;
    }

    /**
     * Stores the passed reference rather than a copy, so later changes to that object show through
     * getPop_param.
     */
    public void setPop_param(PopParamBean pop_param) {
        this.pop_param = pop_param;
    }

    public UserDataBean getUser_data() {
        return user_data;
    }

    /**
     * Also keeps the reference as given, so one UserDataBean can be shared by several holders.
     */
    public void setUser_data(UserDataBean user_data) {
        this.user_data = user_data;
    }

    /**
     * Three int values with no range checks: zero, negative or very large values are stored
     * exactly as given.
     */
    public static class PopParamBean {

        private int state;
        private int interval;
        private int display_time;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * interval and display_time have no unit in this code, so callers decide how to read them.
         */
        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public int getDisplay_time() {
            return display_time;
        }

        public void setDisplay_time(int display_time) {
            this.display_time = display_time;
        }
    }

    /**
     * A flat record in which most values are Strings. age, the four chat price and money values,
     * home_id and live_level are ints, so they read 0 instead of null when absent.
     */
    public static class UserDataBean {

        private String id;
        private String nickname;
        private String avatar;
        private String sign;
        private String city;
        private String job;
        private int age;
        /**
         * Held as a String, as are detail_height, wealth_level and is_fav, even though sibling
         * values such as age are ints; no conversion happens here.
         */
        private String chat_grade_score;
        private String room_background;
        private String room_enter_cover;
        private String room_server;
        private String room_chat_server;
        private String room_chat_type;
        private int video_chat_price;
        private int video_chat_money;
        private int voice_chat_price;
        private int voice_chat_money;
        /**
         * The URL and the prefix and suffix pieces are stored separately. Nothing here joins them,
         * so any combined address has to be built by the caller.
         */
        private String home_play_url;
        private String live_play_prefix;
        private String live_push_prefix;
        private String live_play_suffix;
        private String live_push_suffix;
        private String dating_play_url;
        private int home_id;
        private int live_level;
        private String detail_height;
        private String wealth_level;
        private String distance_text;
        private String video_chat_price_text;
        private String is_fav;
        private String live_audio_suffix;
        private String video_bottom_text;
        private String gender;
        private String video_gif_filename;
        /**
         * Declared with the other fields, but its accessors sit near the end of the class. The
         * list may be null.
         */
        private List<TagListBean> tag_list;


        /**
         * Accessors are not in field order, and some fields are declared further down next to
         * their own accessors.
         */
        public String getVideo_gif_filename() {
            return video_gif_filename;
        }

        public void setVideo_gif_filename(String video_gif_filename) {
            this.video_gif_filename = video_gif_filename;
        }

        public String getVideo_chat_price_text() {
            return video_chat_price_text;
        }

        public void setVideo_chat_price_text(String video_chat_price_text) {
            this.video_chat_price_text = video_chat_price_text;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getVideo_bottom_text() {
            return video_bottom_text;
        }

        public void setVideo_bottom_text(String video_bottom_text) {
            this.video_bottom_text = video_bottom_text;
        }

        /**
         * id is a String here, while home_id is an int; the two are separate fields.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }

        /**
         * Because age is a primitive int, a missing value cannot be told apart from a real 0.
         */
        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getChat_grade_score() {
            return chat_grade_score;
        }

        public void setChat_grade_score(String chat_grade_score) {
            this.chat_grade_score = chat_grade_score;
        }

        public String getDating_play_url() {
            return dating_play_url;
        }

        public void setDating_play_url(String dating_play_url) {
            this.dating_play_url = dating_play_url;
        }

        public String getDetail_height() {
            return detail_height;
        }

        public void setDetail_height(String detail_height) {
            this.detail_height = detail_height;
        }

        public String getDistance_text() {
            return distance_text;
        }

        public void setDistance_text(String distance_text) {
            this.distance_text = distance_text;
        }

        public int getHome_id() {
            return home_id;
        }

        public void setHome_id(int home_id) {
            this.home_id = home_id;
        }

        public String getHome_play_url() {
            return home_play_url;
        }

        public void setHome_play_url(String home_play_url) {
            this.home_play_url = home_play_url;
        }

        /**
         * is_fav is a String, not a boolean, and its text is returned just as it was stored.
         */
        public String getIs_fav() {
            return is_fav;
        }

        public void setIs_fav(String is_fav) {
            this.is_fav = is_fav;
        }

        public String getLive_audio_suffix() {
            return live_audio_suffix;
        }

        public void setLive_audio_suffix(String live_audio_suffix) {
            this.live_audio_suffix = live_audio_suffix;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public String getLive_play_prefix() {
            return live_play_prefix;
        }

        public void setLive_play_prefix(String live_play_prefix) {
            this.live_play_prefix = live_play_prefix;
        }

        public String getLive_play_suffix() {
            return live_play_suffix;
        }

        public void setLive_play_suffix(String live_play_suffix) {
            this.live_play_suffix = live_play_suffix;
        }

        public String getLive_push_prefix() {
            return live_push_prefix;
        }

        public void setLive_push_prefix(String live_push_prefix) {
            this.live_push_prefix = live_push_prefix;
        }

        public String getLive_push_suffix() {
            return live_push_suffix;
        }

        public void setLive_push_suffix(String live_push_suffix) {
            this.live_push_suffix = live_push_suffix;
        }

        public String getRoom_background() {
            return room_background;
        }

        public void setRoom_background(String room_background) {
            this.room_background = room_background;
        }

        public String getRoom_chat_server() {
            return room_chat_server;
        }

        public void setRoom_chat_server(String room_chat_server) {
            this.room_chat_server = room_chat_server;
        }

        public String getRoom_chat_type() {
            return room_chat_type;
        }

        public void setRoom_chat_type(String room_chat_type) {
            this.room_chat_type = room_chat_type;
        }

        public String getRoom_enter_cover() {
            return room_enter_cover;
        }

        public void setRoom_enter_cover(String room_enter_cover) {
            this.room_enter_cover = room_enter_cover;
        }

        public String getRoom_server() {
            return room_server;
        }

        public void setRoom_server(String room_server) {
            this.room_server = room_server;
        }

        public int getVideo_chat_money() {
            return video_chat_money;
        }

        public void setVideo_chat_money(int video_chat_money) {
            this.video_chat_money = video_chat_money;
        }

        public int getVideo_chat_price() {
            return video_chat_price;
        }

        public void setVideo_chat_price(int video_chat_price) {
            this.video_chat_price = video_chat_price;
        }

        /**
         * Declared between accessors; Java allows fields anywhere in a class body, so it works
         * like the fields above.
         */
        private VipDataBean vip_data;

        public VipDataBean getVip_data() {
            return vip_data;
        }

        public void setVip_data(VipDataBean vip_data) {
            this.vip_data = vip_data;
        }

        /**
         * VIP details whose name, level and end_at are all Strings; end_at is not read as a time
         * here, so comparing it means parsing it first.
         */
        public static class VipDataBean {

            private String name;
            private String level;
            private String end_at;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public String getEnd_at() {
                return end_at;
            }

            public void setEnd_at(String end_at) {
                this.end_at = end_at;
            }
        }

        /**
         * The voice values mirror the video price and money pair as separate ints; neither pair is
         * computed from the other.
         */
        public int getVoice_chat_money() {
            return voice_chat_money;
        }

        public void setVoice_chat_money(int voice_chat_money) {
            this.voice_chat_money = voice_chat_money;
        }

        public int getVoice_chat_price() {
            return voice_chat_price;
        }

        public void setVoice_chat_price(int voice_chat_price) {
            this.voice_chat_price = voice_chat_price;
        }

        public String getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(String wealth_level) {
            this.wealth_level = wealth_level;
        }

        /**
         * stream_id and dating_server_topic are also declared mid-class, next to their accessors.
         */
        private String stream_id;
        private List<String> dating_server_topic;


        public String getStream_id() {
            return stream_id;
        }

        public void setStream_id(String stream_id) {
            this.stream_id = stream_id;
        }

        /**
         * Returns the stored list itself, so a caller that adds or removes entries changes this
         * object's data.
         */
        public List<String> getDating_server_topic() {
            return dating_server_topic;
        }

        /**
         * Keeps the caller's list reference without copying it; a null list is stored as given.
         */
        public void setDating_server_topic(List<String> dating_server_topic) {
            this.dating_server_topic = dating_server_topic;
        }

        /**
         * Like getDating_server_topic, this returns the live list and not a snapshot.
         */
        public List<TagListBean> getTag_list() {
            return tag_list;
        }

        /**
         * Replacing the list drops the old reference completely; entries are not merged.
         */
        public void setTag_list(List<TagListBean> tag_list) {
            this.tag_list = tag_list;
        }

        /**
         * One tag entry whose four values are all Strings, stored exactly as set.
         */
        public static class TagListBean {

            private String id;
            private String name;
            private String color;
            private String category;

            public String getColor() {
                return color;
            }

            /**
             * The color text is stored without any format check.
             */
            public void setColor(String color) {
                this.color = color;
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

            public String getCategory() {
                return category;
            }

            /**
             * category is not checked against any fixed set of values.
             */
            public void setCategory(String category) {
                this.category = category;
            }
        }
    }

}
