/*
 * A plain holder for one document type. DocTypeDao persists name, type, subType and selected,
 * while groupName exists only in memory.
 */
package com.rallarex.passportreader.greendao.entity;

/**
 * A document type: a selectable item (name, type, subType) or a group header (groupName).
 */
public class DocType {
    /**
     * The text that DocTypeAdapter shows for this type, one name per row.
     */
    private String name;
    private int type;
    private int subType;
    private String groupName;
    /**
     * Stored by DocTypeDao as 1 or 0.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
