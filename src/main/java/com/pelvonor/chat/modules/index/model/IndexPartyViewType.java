/*
 * Lists two view kinds, a header and a live entry.
 */
package com.pelvonor.chat.modules.index.model;

public enum IndexPartyViewType {
    HEADER, LIVE
}
