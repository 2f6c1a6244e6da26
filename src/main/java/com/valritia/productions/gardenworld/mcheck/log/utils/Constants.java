/*
 * Holds a global debug switch for test-time logging, off by default.
 */
package com.valritia.productions.gardenworld.mcheck.log.utils;

public class Constants {
    /**
     * 测试时，输出日志
     */
    public static boolean DEBUG = false ;
}
