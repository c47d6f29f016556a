/*
 * Wraps a list of MallDataBean entries, each carrying one action string and nothing else. The list
 * is null until it is set, and the getter returns the stored reference.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class MallData implements Serializable {
    private List<MallDataBean> mall_data;

    public List<MallDataBean> getMall_data() {
        return mall_data;
    }

    public void setMall_data(List<MallDataBean> mall_data) {
        this.mall_data = mall_data;
    }

    public static class MallDataBean implements Serializable {
        private String action;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }
}
