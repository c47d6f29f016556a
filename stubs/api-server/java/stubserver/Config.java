package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the server's own settings, as
 * user/info's sys_config hands them to the app (SysConfig). Switches for features this machine
 * has no service behind (withdrawal, exchange, invitations) are off.
 */
final class Config {

    final Map<String, Object> sys = new LinkedHashMap<>();

    Config() {
        sys.put("certificate", "");
        sys.put("show_dating", "1");
        sys.put("grade_chat_video", "0");
        sys.put("end_talk_cdn", "0");
        sys.put("need_locate_permit", 0);
        sys.put("show_girl_income", "1");
        sys.put("show_dating_price", "1");
        sys.put("show_exchange", "0");
        sys.put("show_withdraw", "0");
        sys.put("show_invite", "0");
    }

    JSONObject sysConfig() {
        return new JSONObject(new LinkedHashMap<>(sys));
    }
}
