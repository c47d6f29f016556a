/*
 * Event object carrying a Dynamic instance by reference in a public field, for receivers to read.
 */
package com.pelvonor.chat.model.event;

import com.pelvonor.chat.model.Dynamic;

public class UpdateDynamicDataEvent {

    public Dynamic dynamic;

    public UpdateDynamicDataEvent(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

}
