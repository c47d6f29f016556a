package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The withdraw_info object of the user info response (User.withdraw_info).
 * The app reads none of its fields.
 */
public class WithdrawInfo implements Serializable {
}
