/*
 * Holds one form field's title, content and input type. Constructors given no content fill it with
 * "请输入" followed by the title, and constructors given no type use DEFAULT.
 */
package com.sytator.cemanager.adapter.data;

public class DataEdit {

    public String title;
    public String content;
    public EditTextType type;

    public DataEdit(String title) {
        this.title = title;
        this.content = "请输入" + title;
        this.type = EditTextType.DEFAULT;
    }

    public DataEdit(String title, String content) {
        this.title = title;
        this.content = content;
        this.type = EditTextType.DEFAULT;
    }

    public DataEdit(String title, String content, EditTextType type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public DataEdit(String title, EditTextType type) {
        this.title = title;
        this.content = "请输入" + title;
        this.type = type;
    }

    @Override
    public String toString() {
        return title;
    }
}
