package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm row for one search the user made, keyed by the search text; time is when it was added,
 * used to order the history.
 */
public class SearchHistory extends RealmObject {

    @PrimaryKey
    private String name;
    private long time;

    public SearchHistory() {
    }

    public String getName() {
        return name;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
