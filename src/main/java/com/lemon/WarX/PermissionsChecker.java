/*
 * Keeps only the application context of the context it is given.
 */
package com.lemon.WarX;

import android.content.Context;

public class PermissionsChecker {
	private final Context mContext;

	public PermissionsChecker(Context context) {
		mContext = context.getApplicationContext();
	}
}
