package com.android.jsbcmasterapp.model;

import java.io.Serializable;

/**
 * 新闻的扩展信息（extraJson）
 */
public class ExtraJsonBean implements Serializable {
}
