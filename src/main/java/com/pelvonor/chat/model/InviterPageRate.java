package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The inviter_page_rate object of the user info response (User.inviter_page_rate).
 * The app reads none of its fields.
 */
public class InviterPageRate implements Serializable {
}
