/*
 * Subclasses MeizuPushReceiver without adding any behavior of its own.
 */
package com.belrinor.remind;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
}
