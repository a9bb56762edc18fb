/*
 * Holds values fixed in the base build: a test message and the tinker id copied from BuildConfig.
 */
package com.briretix.student.lib.tinker;

/**
 * 基础包的构建信息，不随tinker补丁改变
 */

public class BaseBuildInfo {
    public static String  TEST_MESSAGE  = "I won't change with tinker patch!";

    //这里定义tinkerId，编译时使用对应的tinkerId
    public static String BASE_TINKER_ID = BuildConfig.TINKER_ID;
}
