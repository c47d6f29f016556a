package com.pelvonor.chat.modules.index.model;

import com.pelvonor.chat.model.LiveList2Model;

/**
 * One row of the party list: either a section header with a title or one live room. The type is
 * the ordinal of the matching {@link IndexPartyViewType}.
 */
public class IndexPartyEntity {

    private int type;
    private String title;
    private LiveList2Model.LiveList2Bean liveBean;

    public IndexPartyEntity(String title) {
        this.type = IndexPartyViewType.HEADER.ordinal();
        this.title = title;
    }

    public IndexPartyEntity(LiveList2Model.LiveList2Bean liveBean) {
        this.type = IndexPartyViewType.LIVE.ordinal();
        this.liveBean = liveBean;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public LiveList2Model.LiveList2Bean getLiveBean() {
        return liveBean;
    }
}
