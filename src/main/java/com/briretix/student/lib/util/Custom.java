/*
 * Returns a new fragment on every call, chosen by the value from BriretixProp.getOem(). For "g10"
 * the shop and zy calls return their g10 fragments, otherwise the New versions, while
 * getCustomLess always returns LessFragmentNew.
 */
package com.briretix.student.lib.util;

import android.app.Fragment;

import com.briretix.student.lib.fragment.LessFragmentNew;
import com.briretix.student.lib.fragment.ShopFragmentNew;
import com.briretix.student.lib.fragment.ZyFragmentNew;
import com.briretix.student.lib.fragment.shopFragmentg10;
import com.briretix.student.lib.fragment.zyFragmentg10;
import com.briretix.util.BriretixProp;

public class Custom {
    public static Fragment getCustomShop(){
        if (BriretixProp.getOem().equals("g10")){
            return  new shopFragmentg10();
        }else {
            return  new ShopFragmentNew();
        }
    }
    public static Fragment getCustomLess(){
            return  new LessFragmentNew();
    }
    public static Fragment getCustomZy(){
        if (BriretixProp.getOem().equals("g10")){
            return  new zyFragmentg10();
        }else {
            return  new ZyFragmentNew();
        }
    }
}
