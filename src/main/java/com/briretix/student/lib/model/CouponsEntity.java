/*
 * A Serializable data holder for one coupon record: ids, price amounts, several int type codes and
 * four long timestamps. Each field has a plain getter and setter, with no checks and no derived
 * values.
 */
package com.briretix.student.lib.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing
 * fields changes it, and copies serialized under the old shape can then no longer be read back.
 */
public class CouponsEntity implements Serializable {
    /**
     * id and couponId are separate values, and neither setter checks or updates the other.
     */
    int id;
    int couponId;
    int userId;
    int userType;
    /**
     * price and limitPrice are plain ints with no unit or range enforced here; a value never set
     * stays 0.
     */
    int price;
    /**
     * The type fields are raw int codes; this class holds no mapping from code to meaning, and
     * each defaults to 0.
     */
    int useConditionType;
    int limitPrice;
    int applyProductType;
    /**
     * The four long time fields are stored exactly as given and are 0 when not set; nothing here
     * checks that the end comes after the begin.
     */
    long activeBegin;// 活动开始时间
    long activeEnd;//活动结束时间
    int receiveType;
    int applyType;
    long useTime;//使用日期
    long dateAdd;//领取日期
    int applyUserType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getUseConditionType() {
        return useConditionType;
    }

    public void setUseConditionType(int useConditionType) {
        this.useConditionType = useConditionType;
    }

    public int getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(int limitPrice) {
        this.limitPrice = limitPrice;
    }

    public int getApplyProductType() {
        return applyProductType;
    }

    public void setApplyProductType(int applyProductType) {
        this.applyProductType = applyProductType;
    }

    public long getActiveBegin() {
        return activeBegin;
    }

    public void setActiveBegin(long activeBegin) {
        this.activeBegin = activeBegin;
    }

    public long getActiveEnd() {
        return activeEnd;
    }

    public void setActiveEnd(long activeEnd) {
        this.activeEnd = activeEnd;
    }

    public int getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(int receiveType) {
        this.receiveType = receiveType;
    }

    public int getApplyType() {
        return applyType;
    }

    public void setApplyType(int applyType) {
        this.applyType = applyType;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public long getDateAdd() {
        return dateAdd;
    }

    public void setDateAdd(long dateAdd) {
        this.dateAdd = dateAdd;
    }

    public int getApplyUserType() {
        return applyUserType;
    }

    public void setApplyUserType(int applyUserType) {
        this.applyUserType = applyUserType;
    }
}
