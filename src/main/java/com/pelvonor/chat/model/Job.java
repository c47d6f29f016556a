package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * One entry of the job_list of the user info response (User.job_list).
 * The app reads none of its fields.
 */
public class Job implements Serializable {
}
