/*
 * Describes one menu entry as an icon resource id, a label and an int type tag, set through the
 * constructor or the setters.
 */
package com.pelvonor.chat.modules.me.model;

public class MeMenuItem {

    private int iconRes;
    private String menu;
    /** 自定义-功能区分的标识 */
    private int menuType;

    /**
     * The argument order is type, then icon, then label, which differs from the field order above.
     */
    public MeMenuItem(int menuType, int iconRes, String menu) {
        this.menuType = menuType;
        this.iconRes = iconRes;
        this.menu = menu;
    }

    public MeMenuItem() {
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }
}
