/*
 * One row of apprentice data, tagged with an int type that is fixed at construction. All other
 * fields start out null and are filled afterwards through setters: the invite code, the inviter
 * user, two counts, the invite log, InviterData, a list of rate text lines and a User. No field is
 * checked for consistency with the type.
 */
package com.pelvonor.chat.modules.apprentice.model;

import com.pelvonor.chat.model.InviterData;
import com.pelvonor.chat.model.InviterLog;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.model.User;

import java.util.List;

public class ApprenticeEntity {

    /**
     * Public and read directly by callers. Only the constructor assigns it in this class.
     */
    public int type;

    private String inviter_code;

    private InviterUser inviter_user;

    /**
     * The counts here and in inviter_son_num are kept as strings, so nothing converts or validates
     * them.
     */
    private String inviter_number;

    private String inviter_son_num;

    private InviterLog inviter_log;

    private InviterData inviterData;

    /**
     * Stays null until setRateInfo is called, because there is no default list.
     */
    private List<String> rateInfo;

    private User user;

    /**
     * There is no no-argument constructor, so every instance must be created with its type.
     */
    public ApprenticeEntity(int type) {
        this.type = type;
    }

    public String getInviter_code() {
        return inviter_code;
    }

    public void setInviter_code(String inviter_code) {
        this.inviter_code = inviter_code;
    }

    public InviterUser getInviter_user() {
        return inviter_user;
    }

    public void setInviter_user(InviterUser inviter_user) {
        this.inviter_user = inviter_user;
    }

    public String getInviter_number() {
        return inviter_number;
    }

    public void setInviter_number(String inviter_number) {
        this.inviter_number = inviter_number;
    }

    public String getInviter_son_num() {
        return inviter_son_num;
    }

    public void setInviter_son_num(String inviter_son_num) {
        this.inviter_son_num = inviter_son_num;
    }

    public InviterLog getInviter_log() {
        return inviter_log;
    }

    public void setInviter_log(InviterLog inviter_log) {
        this.inviter_log = inviter_log;
    }

    public InviterData getInviterData() {
        return inviterData;
    }

    public void setInviterData(InviterData inviterData) {
        this.inviterData = inviterData;
    }

    public List<String> getRateInfo() {
        return rateInfo;
    }

    public void setRateInfo(List<String> rateInfo) {
        this.rateInfo = rateInfo;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
