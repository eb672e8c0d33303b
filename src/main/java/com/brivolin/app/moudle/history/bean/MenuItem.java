/*
 * Holds one node of the department menu, either a category that carries child items or a single
 * department entry. The constructor sets the flag, name, id and child list, and afterwards only
 * the icon name can change.
 */
package com.brivolin.app.moudle.history.bean;

import java.util.ArrayList;

/**
 * 科室菜单: a category (parent, with child items) or one department button (child).
 */
public class MenuItem {

    private boolean isParent;
    private String name;
    private String id;
    private ArrayList<MenuItem> childMenuItems;
    private String iconName;// drawable 名

    public MenuItem(boolean isParent, String name, String id, ArrayList<MenuItem> childMenuItems) {
        this.isParent = isParent;
        this.name = name;
        this.id = id;
        this.childMenuItems = childMenuItems;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public ArrayList<MenuItem> getChildMenuItems() {
        return childMenuItems;
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * The icon name is not part of the constructor, so it stays null until this setter is called.
     */
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
