/*
 * Inserts a separator after every perLength characters of a string, never after the last piece.
 */
package com.sybetro;

import android.text.TextUtils;

public class StringFormatter {

    /**
     *
     * @param content 要格式化的字符串
     * @param perLength 每一段的长度
     * @param separator 分割符
     */
    public static String splitFormat(String content,int perLength,String separator){

        if(TextUtils.isEmpty(content)){
            return  content;
        }

        if(perLength <1 ||  perLength >= content.length()){
            return content;
        }

        StringBuilder build = new StringBuilder();

        for(int i = 0; i< content.length();i++){

            // Only indices that start a piece do work. Example: "abcdefghij" with 4 and " " gives
            // "abcd efgh ij"; a null or empty separator joins the pieces with nothing between
            // them.
            if( i % perLength == 0 ){
                int temp = (i + perLength) >content.length() ? content.length() : i + perLength;
                String temp1 = content.substring(i,temp);
                if(temp != content.length() && !TextUtils.isEmpty(separator)){
                    temp1 += separator;
                }
                build.append(temp1);

            }

        }

        return build.toString();
    }


}
