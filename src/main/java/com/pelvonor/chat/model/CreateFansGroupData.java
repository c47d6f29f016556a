/*
 * Two strings, status and err_msg. Status is text, so success checks must compare strings, and
 * err_msg may be null.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class CreateFansGroupData implements Serializable {
    private String status;
    private String err_msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }
}
