/*
 * Serializable holder pairing a status string with a list of PrizeBean entries. Serializing it
 * also requires the list and each PrizeBean to be serializable.
 */
package com.pelvonor.chat.modules.me.fragment;

import com.pelvonor.chat.model.PrizeBean;

import java.io.Serializable;
import java.util.List;

public class User_Vip_Gift implements Serializable {
    private String status;
    private List<PrizeBean> prize;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }
}
