package com.rallarex.passportreader.bean;

/**
 * One row of the upload settings list. A top-level row is its own node; a field row has level 1,
 * its parent's typeId as parentId and its parent as node.
 */
public class DocItem {
    private String typeId;
    private int level;
    private String parentId;
    private String title;
    private String hint;
    private String value;
    private boolean checked;
    private DocItem node;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public DocItem getNode() {
        return node;
    }

    public void setNode(DocItem node) {
        this.node = node;
    }
}
