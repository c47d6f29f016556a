package com.pelvonor.chat.common.im.IInterface;

/**
 * Codes 2 to 6 are values for the code argument of onError. No other codes are declared here.
 */
public interface LKCallBack <T>{
    public int  CallBack_ERROR_STATUS = 2;
    public int  CallBack_ERROR_JSON = 3;
    public int CALLBACK_ERROR_ERRORRESPONSE = 4;
    public int CALLBACK_ERROR_NO_USER = 5;
    public int CallBack_ERROR_STATUS_MSG = 6;


    void onSuccess(T data);

    /**
     * 失败回调
     *
     * @param code      错误码
     * @param errorInfo 错误描述
     */
    void onError(int code, String errorInfo);
}
