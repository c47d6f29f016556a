/*
 * Bare public fields with no accessors: path is null and duration and status are 0 until assigned.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class VoiceSign implements Serializable {
    public String path;
    public int duration;
    public int status;
}
