/*
 * Event object carrying one boolean show value in a public field, set by the constructor.
 */
package com.pelvonor.chat.model.event;

public class UpdateRankRuleShowEvent {
    public boolean show;
    public UpdateRankRuleShowEvent(boolean show) {
        this.show = show;
    }
}
