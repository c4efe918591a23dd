/*
 * Static, process-wide module settings. modulesMap looks up a ModuleBean by key. moduleBean starts
 * as an empty instance rather than null, and its tabs can hold further ModuleBeans.
 */
package com.android.jsbcmasterapp.utils;

import com.android.jsbcmasterapp.model.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用的模块配置：可选模块和首页底部导航
 */
public class ModuleConfig {

    public static Map<String, ModuleBean> modulesMap = new HashMap<>();
    public static ModuleBean moduleBean = new ModuleBean();

    public static class ModuleBean extends BaseBean {
        /**
         * 模块的类名
         */
        public String modelName;
        public ArrayList<ModuleBean> tabs;
    }
}
