/*
 * Holds one ArrayList of User records, last_days_money. The setter takes only an ArrayList or a
 * subclass, and the getter returns the list held.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

public class User_make_money_list implements Serializable {
    private ArrayList<User> last_days_money;

    public ArrayList<User> getLast_days_money() {
        return last_days_money;
    }

    public void setLast_days_money(ArrayList<User> last_days_money) {
        this.last_days_money = last_days_money;
    }
}
