package com.sytator.cemanager.adapter.data;

/**
 * One picker row with title and content. When content is not given, it is the choose prompt plus
 * the title.
 */
public class DataText {

    public String title;
    public String content;

    public DataText(String title) {
        this.title = title;
        this.content = "请选择" + title;
    }

    public DataText(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        // Used wherever the row is shown as text.
        return title;
    }
}
