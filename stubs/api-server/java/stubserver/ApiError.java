package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer). A refused call, answered as the
 * app's MySingleton.showErrorCode reads it: status "err" with err_code and err_msg (and, for some
 * codes, err_msg_detail).
 */
final class ApiError extends Exception {

    final String code;
    final JSONObject extra = new JSONObject();

    ApiError(String code, String msg) {
        super(msg);
        this.code = code;
    }

    ApiError with(String key, Object value) {
        extra.put(key, value);
        return this;
    }

    JSONObject toJson() {
        JSONObject o = new JSONObject(true);
        o.put("status", "err");
        o.put("err_code", code);
        o.put("err_msg", getMessage());
        o.putAll(extra);
        return o;
    }
}
