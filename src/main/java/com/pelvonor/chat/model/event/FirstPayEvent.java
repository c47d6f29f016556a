/*
 * Event object carrying an id, a price and a category as Strings in public fields, which stay
 * writable after construction.
 */
package com.pelvonor.chat.model.event;

public class FirstPayEvent {

    public String id;
    public String price;
    public String category;

    public FirstPayEvent(String id, String price, String category) {
        this.id = id;
        this.price = price;
        this.category = category;
    }
}
