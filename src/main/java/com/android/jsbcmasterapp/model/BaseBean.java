/*
 * Empty Serializable base type shared by the app's model beans.
 */
package com.android.jsbcmasterapp.model;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
