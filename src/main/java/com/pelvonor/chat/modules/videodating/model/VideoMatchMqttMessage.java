/*
 * Carries the streaming details of a video match: a room server name, a stream id, a ready
 * playback URL, and prefix and suffix pairs for pulling and pushing a live stream, plus a suffix
 * for audio-only pulling. The constructor gives each of these a default and each setter replaces
 * one, so callers override only what differs. Nothing here joins the parts into a full address;
 * any caller that builds a pull or push URL does that itself.
 */
package com.pelvonor.chat.modules.videodating.model;

public class VideoMatchMqttMessage {
    private String type;
    private String msg_id;
    private String room_server;

    private String live_play_prefix;//拉流地址-前缀
    private String live_play_suffix;//拉流地址-后缀
    private String dating_stream_id;//流唯一标识
    private String live_flv_url;//播放地址
    private String live_push_prefix;//推流地址-前缀
    private String live_push_suffix;//推流地址-后缀

    private String live_audio_suffix;//语音版拉流地址-后缀

    /**
     * Every stream and room field is filled in before any setter can run, so a caller that changes
     * only some of them still has values for the rest; type and msg_id are left null because
     * nothing in this class assigns them.
     */
    public VideoMatchMqttMessage() {
        dating_stream_id = "2euqw2";
        live_audio_suffix = "only-audio=1";
        live_flv_url = "http://play.streamhost.example/live/8ecvzxtk3q.flv";
        live_play_prefix = "rtmp://play.streamhost.example/live/";
        live_play_suffix = "?test";
        live_push_prefix = "rtmp://push.center.streamhost.example/live/";
        live_push_suffix = "?test";
        room_server = "qq";
    }

    public String getDating_stream_id() {
        return dating_stream_id;
    }

    public void setDating_stream_id(String dating_stream_id) {
        this.dating_stream_id = dating_stream_id;
    }

    public String getLive_audio_suffix() {
        return live_audio_suffix;
    }

    public void setLive_audio_suffix(String live_audio_suffix) {
        this.live_audio_suffix = live_audio_suffix;
    }

    public String getLive_flv_url() {
        return live_flv_url;
    }

    public void setLive_flv_url(String live_flv_url) {
        this.live_flv_url = live_flv_url;
    }

    public String getLive_play_prefix() {
        return live_play_prefix;
    }

    public void setLive_play_prefix(String live_play_prefix) {
        this.live_play_prefix = live_play_prefix;
    }

    public String getLive_play_suffix() {
        return live_play_suffix;
    }

    public void setLive_play_suffix(String live_play_suffix) {
        this.live_play_suffix = live_play_suffix;
    }

    public String getLive_push_prefix() {
        return live_push_prefix;
    }

    public void setLive_push_prefix(String live_push_prefix) {
        this.live_push_prefix = live_push_prefix;
    }

    public String getLive_push_suffix() {
        return live_push_suffix;
    }

    public void setLive_push_suffix(String live_push_suffix) {
        this.live_push_suffix = live_push_suffix;
    }

    public String getRoom_server() {
        return room_server;
    }

    public void setRoom_server(String room_server) {
        this.room_server = room_server;
    }
}
