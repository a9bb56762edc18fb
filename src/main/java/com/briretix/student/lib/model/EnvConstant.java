/*
 * Holds fixed strings for choosing a server environment. It gives base addresses for development,
 * test, release and a USA deployment across several services, plus tag strings that name the login
 * environment. Nothing in this class chooses among them; the calling code picks the matching set.
 */
package com.briretix.student.lib.model;

public class EnvConstant {

    //    用户登录
    public final static String THRIFT_SERVER_DEBUG = "https://dev.edu-platform.example/";//开发服
    public final static String THRIFT_SERVER_TEST = "https://test.edu-platform.example/";//测试服
    public final static String THRIFT_SERVER_RELEASE = "https://www.edu-platform.example/";//线上服
    public final static String THRIFT_SERVER_USA = "https://usa.edu-platform.example/";//美国线上服
    /**
     * This key differs in kind from the four tag values below it; each of those tags pairs with
     * one environment, as their trailing comments mark.
     */
    public final static String LOGIN_ENV = "login_switch_env";
    public final static String LOGIN_TEST = "briretix_test_env";//测试服
    public final static String LOGIN_RELEASE = "briretix_prod_env";//线上服
    public final static String LOGIN_USA = "briretix_usa_env";//美国线上服
    public final static String LOGIN_DEV = "briretix_dev_env";//开发服

    //小工具-速算
    public final static String SS_PATH_TEST = "https://test.edu-platform.example/smalltool/susuan/index.html?token=";//测试服
    /**
     * The quick-calc paths end in "?token=", so the token value is appended directly after the
     * whole string.
     */
    public final static String SS_PATH_RELEASE = "https://www.edu-platform.example/smalltool/susuan/index.html?token=";//线上服
    public final static String SS_PATH_USA = "https://usa.edu-platform.example/smalltool/susuan/index.html?token=";//美国线上服
    /**
     * Unlike the other development addresses, this one includes port 8801.
     */
    public final static String SS_PATH_DEBUG = "https://dev.edu-platform.example:8801/smalltool/susuan/index.html?token=";//开发服

    //    OSS存储地址
    public final static String OSS_PATH = "https://files.edu-platform.example/";
    /**
     * Storage has only a general address and a USA address, with no separate development or test
     * entry.
     */
    public final static String OSS_PATH_USA = "https://usa-files.edu-platform.example/";

    //    游客文件服务器
    public final static String FILE_SERVER_TEST = "https://test.edu-platform.example/nc/";
    /**
     * Each file-server address ends in "/nc/" with a trailing slash, so a relative path can be
     * appended directly.
     */
    public final static String FILE_SERVER_RELEASE = "https://www.edu-platform.example/nc/";
    public final static String FILE_SERVER_USA = "https://usa.edu-platform.example/nc/";
    public final static String FILE_SERVER_DEBUG = "https://dev.edu-platform.example/nc/";

    //    独立域名
    public final static String OEM_SERVER_TEST = "https://test.edu-platform.example/";
    /**
     * The four OEM addresses are string-for-string equal to the matching THRIFT_SERVER addresses.
     */
    public final static String OEM_SERVER_DEBUG = "https://dev.edu-platform.example/";
    public final static String OEM_SERVER_RELEASE = "https://www.edu-platform.example/";
    public final static String OEM_SERVER_USA = "https://usa.edu-platform.example/";
}
