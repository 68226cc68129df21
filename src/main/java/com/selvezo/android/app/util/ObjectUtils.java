/*
 * Equality that treats null as equal only to null.
 */
package com.selvezo.android.app.util;

public class ObjectUtils {
	public static boolean equalsNullSafe(Object o1, Object o2){
		return o1 != null ? o1.equals(o2) : o2 == null;
	}
}
