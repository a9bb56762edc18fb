/*
 * Checks trimmed text by a full regex match: EMAIL for addresses, PHONE for eleven digits that
 * start with 1 and then 3–9. Null text throws.
 */
package com.briretix.util;

import java.util.regex.Pattern;

public class InputCheck {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // 中国大陆手机号: 11 位, 1 开头
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmail(String text) {
        return EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isPhone(String text) {
        return PHONE.matcher(text.trim()).matches();
    }
}
