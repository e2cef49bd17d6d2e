/*
 * Checks that a file reference is non-null, exists on disk and has a length above zero.
 */
package com.solvefen;

import java.io.File;

/**
 *      *  文件操作工具类
 *      *
 *      *
 *      
 */

public class FileUtils {

    public static boolean isFileValid(File file) {
        return file != null && file.exists() && file.length() > 0;
    }

}
