/*
 * Wraps a prize list; getPrize returns the held list itself, which is null until setPrize runs.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class TeacherWinSuccessBean implements Serializable {
    private List<PrizeBean> prize;

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }
}
