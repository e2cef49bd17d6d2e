package com.solvefen;

/**
 *      * 应用的自更新
 *      
 */
public class UpdateApp {
}
