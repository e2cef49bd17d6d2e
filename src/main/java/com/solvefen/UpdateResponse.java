/*
 * Holds the update-check answer: a code string and a value that takes the Update entity's fields
 * through the empty ValueBean subclass.
 */
package com.solvefen;

import com.welranex.financepay.entity.Update;

/**
 *      *  检查更新的返回：code（need/noneed）和新版本信息value
 *      
 */
public class UpdateResponse {

    private String code;
    private ValueBean value;

    public String getCode() {
        return code;
    }

    public ValueBean getValue() {
        return value;
    }

    /**
     * 新版本信息，即实体类Update（downLoadUrl、mustUpdate、versionDesc ...）
     */
    public static class ValueBean extends Update {
    }

}
