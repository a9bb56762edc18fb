/*
 * Maps integer result codes to named constants, grouped by numeric range: 0–9 common, 101–113 user
 * and admin, 201–220 mall, 1001–1006 credit and student, 2001 teaching, 2102–2103 group, 2203–2204
 * ZY, and 3000 balance. getValue gives a constant's number, and findByValue goes the other way
 * through an explicit switch. Any code not listed maps to null.
 */
package com.briretix.student.lib.model;

public enum TErrorCode {
    COMMON_SUCCESS(0),

    COMMON_SERVER_INTERNAL_ERROR(1),
    COMMON_ACCESS_TOKEN_ERROR(2),
    COMMON_API_NOT_SUPPORT(3),
    COMMON_INPUT_DATA_ERROR(4),
    COMMON_NO_RECORD_FOUND(5),
    COMMON_RECORD_ALREADY_EXIST(6),
    COMMON_INADEQUATE_PRIVILEGE(7),
    COMMON_NULL_RES(8),
    COMMON_CLIENT_VERSION_OLD(9),

    TUSERSERVICE_NO_SUCH_USER(101),
    TUSERSERVICE_WRONG_USER_OR_PASSWORD(102),
    TUSERSERVICE_USER_ALREADY_EXIST(103),
    TUSERSERVICE_USER_EXPIRED(104),
    TUSERSERVICE_USER_INACTIVE(105),
    TUSERSERVICE_EMAIL_ALREADY_EXIST(106),
    TUSERSERVICE_REGISTER_NOT_ACTIVE(107),
    TUSERSERVICE_ORG_NOT_ACTIVE(108),
    TADMINSERVICE_ORG_ABB_ALREADY_EXIST(109),
    TUSERSERVICE_ORG_CODE_ERROR(110),
    TUSERSERVICE_NO_ADD_QUOTA(111),
    TUSERSERVICE_ORG_MISMATCH(112),
    TADMINSERVICE_ORG_MAX_COUNT(113),

    CREDIT_NOT_ENOUGH_CREDIT(1001),
    CREDIT_NOT_STUDENT_HAVE_ROOM_THIS_MONTH(1002),
    CREDIT_STUDENT_NOT_ENABLED(1003),

    /**
     * Codes 1004–1006 continue the 1001 run of numbers but use a STUDENT_ prefix.
     */
    STUDENT_NOT_IN_CURRENT_CLASS(1004),
    STUDENT_NO_QA_QUOTA_FOR_TODAY(1005),
    STUDENT_NO_QA_QUOTA_FOR_GROUP(1006),


    /**
     * The mall codes are declared after the 1000s, so ordinal() and compareTo follow declaration
     * order, not numeric order.
     */
    MALL_PRODUCT_OFF(201),
    MALL_PRODUCT_SOLD_OUT(202),
    MALL_PRODUCT_OVER_BUY(203),
    MALL_PRODUCT_NOT_EXIST(204),
    MALL_PRODUCT_NOT_FREE(205),
    MALL_ADMIN_CATEGORY_HAVE_CHILD(220),
    TEACHING_NOT_UNPUBLISH(2001),


    ERR_GROUP_CODE(2102),
    ERR_GROUP_DISABLEJOIN(2103),

    ZY_NOT_ACTIVE(2203),
    ZY_TIMEOUT(2204),

    INSUFFICIENT_BALANCE(3000);


    /**
     * Each constant's number is distinct, which the one-to-one switch in findByValue depends on.
     */
    private final int value;

    TErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Every constant is listed by hand here, so a new constant also needs its own case, or its
     * code returns null. For example, findByValue(2204) returns ZY_TIMEOUT, while findByValue(10)
     * falls to the default case. Callers must check for null before switching on the result,
     * because a switch on a null enum throws NullPointerException.
     */
    public static TErrorCode findByValue(int value) {
        switch (value) {
            // Case order has no effect on the result; 3000 is listed first but matches only 3000.
            case 3000:
                return INSUFFICIENT_BALANCE;
            case 0:
                return COMMON_SUCCESS;
            case 1:
                return COMMON_SERVER_INTERNAL_ERROR;
            case 2:
                return COMMON_ACCESS_TOKEN_ERROR;
            case 3:
                return COMMON_API_NOT_SUPPORT;
            case 4:
                return COMMON_INPUT_DATA_ERROR;
            case 5:
                return COMMON_NO_RECORD_FOUND;
            case 6:
                return COMMON_RECORD_ALREADY_EXIST;
            case 7:
                return COMMON_INADEQUATE_PRIVILEGE;
            case 8:
                return COMMON_NULL_RES;
            case 9:
                return COMMON_CLIENT_VERSION_OLD;
            case 101:
                return TUSERSERVICE_NO_SUCH_USER;
            case 102:
                return TUSERSERVICE_WRONG_USER_OR_PASSWORD;
            case 103:
                return TUSERSERVICE_USER_ALREADY_EXIST;
            case 104:
                return TUSERSERVICE_USER_EXPIRED;
            case 105:
                return TUSERSERVICE_USER_INACTIVE;
            case 106:
                return TUSERSERVICE_EMAIL_ALREADY_EXIST;
            case 107:
                return TUSERSERVICE_REGISTER_NOT_ACTIVE;
            case 108:
                return TUSERSERVICE_ORG_NOT_ACTIVE;
            case 109:
                return TADMINSERVICE_ORG_ABB_ALREADY_EXIST;
            case 110:
                return TUSERSERVICE_ORG_CODE_ERROR;
            case 111:
                return TUSERSERVICE_NO_ADD_QUOTA;
            case 112:
                return TUSERSERVICE_ORG_MISMATCH;
            case 113:
                return TADMINSERVICE_ORG_MAX_COUNT;

            case 1001:
                return CREDIT_NOT_ENOUGH_CREDIT;
            case 1002:
                return CREDIT_NOT_STUDENT_HAVE_ROOM_THIS_MONTH;
            case 1003:
                return CREDIT_STUDENT_NOT_ENABLED;
            case 1004:
                return STUDENT_NOT_IN_CURRENT_CLASS;
            case 1005:
                return STUDENT_NO_QA_QUOTA_FOR_TODAY;
            case 1006:
                return STUDENT_NO_QA_QUOTA_FOR_GROUP;
            case 201:
                return MALL_PRODUCT_OFF;
            case 202:
                return MALL_PRODUCT_SOLD_OUT;
            case 203:
                return MALL_PRODUCT_OVER_BUY;
            case 204:
                return MALL_PRODUCT_NOT_EXIST;
            case 205:
                return MALL_PRODUCT_NOT_FREE;
            case 220:
                return MALL_ADMIN_CATEGORY_HAVE_CHILD;
            case 2001:
                return TEACHING_NOT_UNPUBLISH;

            case 2102:
                return ERR_GROUP_CODE;
            case 2103:
                return ERR_GROUP_DISABLEJOIN;
            case 2203:
                return ZY_NOT_ACTIVE;
            case 2204:
                return ZY_TIMEOUT;
            // Reached for any unlisted value, such as a negative number, 114 or 2205.
            default:
                return null;
        }
    }
}
