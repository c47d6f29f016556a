/*
 * One entry in a gift bag's contents: a name, a count, a picture and an intro, each a String
 * returned exactly as set.
 */
package com.pelvonor.chat.modules.newuser.model;

public class GiftBagItemInfo {

    private String name;
    /**
     * The count is text, so any arithmetic on it needs a parse first.
     */
    private String num;
    private String pic;
    private String intro;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
