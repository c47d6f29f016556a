/*
 * Holds a voice room's skill gift list as a list of SkillListBean entries, each a set of string
 * fields for one gift choice. The entries implement Parcelable so they can be passed in Intents or
 * Bundles. writeToParcel writes the nine fields, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package com.pelvonor.chat.modules.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * @Description 语音房技能礼物列表
 */
public class SkillList {


    /**
     * Null until setSkill_list is called; the getter returns the same list object, not a copy.
     */
    private List<SkillListBean> skill_list;

    public List<SkillListBean> getSkill_list() {
        return skill_list;
    }

    public void setSkill_list(List<SkillListBean> skill_list) {
        this.skill_list = skill_list;
    }

    public static class SkillListBean implements Parcelable {
        /**
         * No-argument constructor for code that builds a bean and fills it through the setters.
         */
        public SkillListBean(){

        }

        private String content;
        private String gift_id;
        private String gift_num;
        private String checked_at;
        private String skill_id;
        private String gift_filename;
        private String gift_price;
        private String gift_name;
        private String count;

        /**
         * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
         * reordering a field on one side only would shift every later value into the wrong field.
         */
        protected SkillListBean(Parcel in) {
            content = in.readString();
            gift_id = in.readString();
            gift_num = in.readString();
            checked_at = in.readString();
            skill_id = in.readString();
            gift_filename = in.readString();
            gift_price = in.readString();
            gift_name = in.readString();
            count = in.readString();
        }

        /**
         * Parcelable factory the Android runtime uses to rebuild beans; newArray only allocates an
         * array of nulls of the requested size.
         */
        public static final Creator<SkillListBean> CREATOR = new Creator<SkillListBean>() {
            @Override
            public SkillListBean createFromParcel(Parcel in) {
                return new SkillListBean(in);
            }

            @Override
            public SkillListBean[] newArray(int size) {
                return new SkillListBean[size];
            }
        };

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getGift_id() {
            return gift_id;
        }

        public void setGift_id(String gift_id) {
            this.gift_id = gift_id;
        }

        public String getGift_num() {
            return gift_num;
        }

        public void setGift_num(String gift_num) {
            this.gift_num = gift_num;
        }

        public String getChecked_at() {
            return checked_at;
        }

        public void setChecked_at(String checked_at) {
            this.checked_at = checked_at;
        }

        public String getSkill_id() {
            return skill_id;
        }

        public void setSkill_id(String skill_id) {
            this.skill_id = skill_id;
        }

        public String getGift_filename() {
            return gift_filename;
        }

        public void setGift_filename(String gift_filename) {
            this.gift_filename = gift_filename;
        }

        public String getGift_price() {
            return gift_price;
        }

        public void setGift_price(String gift_price) {
            this.gift_price = gift_price;
        }

        public String getGift_name() {
            return gift_name;
        }

        public void setGift_name(String gift_name) {
            this.gift_name = gift_name;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        @Override
        public int describeContents() {
            // Zero means the bean holds no file descriptors, only strings.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields may be null here; Parcel.writeString records null and readString returns it
            // as null, so unset fields survive a round trip.
            dest.writeString(content);
            dest.writeString(gift_id);
            dest.writeString(gift_num);
            dest.writeString(checked_at);
            dest.writeString(skill_id);
            dest.writeString(gift_filename);
            dest.writeString(gift_price);
            dest.writeString(gift_name);
            dest.writeString(count);
        }
    }
}
