package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The money_stat object of the user info response (User.money_stat).
 * The app reads none of its fields.
 */
public class MoneyStat implements Serializable {
}
