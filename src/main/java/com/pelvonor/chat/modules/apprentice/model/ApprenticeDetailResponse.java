/*
 * Holds the apprentice detail data: a VIP gain object, the current VIP status and welfare rule as
 * text, a welfare link object and a list of Apprentice entries. Each field is read and written
 * only through its getter and setter, and the field names keep their snake_case spelling in the
 * accessor names.
 */
package com.pelvonor.chat.modules.apprentice.model;

import com.pelvonor.chat.model.Apprentice;

import java.util.List;

public class ApprenticeDetailResponse {

    private VipGain vip_gain_list;
    /**
     * The status is kept as raw text and is not parsed or checked here.
     */
    private String vip_current_status;
    private String vip_welfare_rule;
    private VipWelfareLink vip_welfare_link;
    /**
     * Stays null until the setter runs, so callers must handle a missing list as well as an empty
     * one.
     */
    private List<Apprentice> inviter_user;

    public VipGain getVip_gain_list() {
        return vip_gain_list;
    }

    public void setVip_gain_list(VipGain vip_gain_list) {
        this.vip_gain_list = vip_gain_list;
    }

    public String getVip_current_status() {
        return vip_current_status;
    }

    public void setVip_current_status(String vip_current_status) {
        this.vip_current_status = vip_current_status;
    }

    public String getVip_welfare_rule() {
        return vip_welfare_rule;
    }

    public void setVip_welfare_rule(String vip_welfare_rule) {
        this.vip_welfare_rule = vip_welfare_rule;
    }

    public VipWelfareLink getVip_welfare_link() {
        return vip_welfare_link;
    }

    public void setVip_welfare_link(VipWelfareLink vip_welfare_link) {
        this.vip_welfare_link = vip_welfare_link;
    }

    public List<Apprentice> getInviter_user() {
        return inviter_user;
    }

    public void setInviter_user(List<Apprentice> inviter_user) {
        this.inviter_user = inviter_user;
    }
}
