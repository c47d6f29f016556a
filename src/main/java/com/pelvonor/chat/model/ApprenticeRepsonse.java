/*
 * Wraps one list of Apprentice entries in inviter_user. The getter returns the stored list itself,
 * or null if it was never set.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class ApprenticeRepsonse {
    private List<Apprentice> inviter_user;


    public List<Apprentice> getInviter_user() {
        return inviter_user;
    }

    public void setInviter_user(List<Apprentice> inviter_user) {
        this.inviter_user = inviter_user;
    }
}
