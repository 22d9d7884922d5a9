/*
 * Declares a class whose body is empty.
 */
package com.belrerel.android.util;

public class SpannableStringUtil {

}
