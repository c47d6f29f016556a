/*
 * Holds plain string constants for the room module; each is a public static final literal, so
 * changing a value changes every place that reads it.
 */
package com.pelvonor.chat.modules.room.constants;

public class Constants {

    public final static String FIRST_ANCHOR = "first";
    public final static String Live = "live";
    public final static String Party = "party";
    public final static String Voice = "voice";
    public final static String Audience = "audience";
    public final static String Anchor = "anchor";
    /**
     * Ends with a hyphen, so a string built with it as a prefix already carries the separator.
     */
    public final static String TAG_AUX = "Aux-";


    public final static String KEY_MIX_STREAM_ID = "mixStreamID";
    public final static String KEY_RTMP = "rtmp";
    public final static String KEY_HLS = "Hls";
}
