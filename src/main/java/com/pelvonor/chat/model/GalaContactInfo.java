/*
 * Holds three contact strings, whatsapp, line and messenger, each stored and returned unchanged;
 * any of them may be null, since no setter is required and none checks its argument.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class GalaContactInfo implements Serializable {
    private String whatsapp;
    private String line;
    private String messenger;

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getMessenger() {
        return messenger;
    }

    public void setMessenger(String messenger) {
        this.messenger = messenger;
    }
}
