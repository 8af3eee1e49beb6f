/*
 * Static holder for the application context, which SampleApplication.onCreate sets and which is
 * null before that.
 */
package com.telvora.makemesaen;

import android.content.Context;

public class SharedObjects {

	/**
	 * the application context
	 */
	public static Context context;
	
}
