/*
 * Describes one sound file by its path and size, both as plain strings with getters and setters
 * and no checks.
 */
package com.welranex.financepay.entity;

/**
 * 声音文件
 */
public class SoundParam {

    private String path;
    private String soundSize;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSoundSize() {
        return soundSize;
    }

    public void setSoundSize(String soundSize) {
        this.soundSize = soundSize;
    }
}
