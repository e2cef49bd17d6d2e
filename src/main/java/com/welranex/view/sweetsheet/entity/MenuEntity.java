package com.welranex.view.sweetsheet.entity;

/**
 * One row of a SweetSheet menu: the title shown and a code the caller reads back on a click.
 */
public class MenuEntity {

    private String title;
    private String code;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
