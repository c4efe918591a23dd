/*
 * Calls a named static method through reflection. A missing class or method, or an exception
 * thrown inside the method, is logged and swallowed.
 */
package com.android.jsbcmasterapp.utils;

import android.content.Context;

public class AppReportUtils {

    /**
     * 通过反射调用可选模块的静态方法，模块不存在时不做任何事
     */
    public static void modelInit(Context context, String className, String method, Class[] types, Object[] args) {
        try {
            Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
