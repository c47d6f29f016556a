/*
 * Serializable holder for a list of users, each with an id, an avatar and VIP data, read and
 * written through plain getters and setters. Every field stays null until it is set.
 */
package com.pelvonor.chat.modules.speeddating.model;

import java.io.Serializable;
import java.util.List;

public class HomeUserListBean implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One user entry; vip_data reuses JoinDating.VipDataBean.
     */
    public static class DataBean implements Serializable {

        private String id;
        private String avatar;
        private JoinDating.VipDataBean vip_data;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public JoinDating.VipDataBean getVip_data() {
            return vip_data;
        }

        public void setVip_data(JoinDating.VipDataBean vip_data) {
            this.vip_data = vip_data;
        }
    }
}
