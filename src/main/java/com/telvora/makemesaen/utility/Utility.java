/*
 * Stateless static helpers; apart from the folder name, no state is shared between them and each
 * call stands alone. Each of the intent helpers wraps its intent in a chooser, so the user picks
 * the receiving app on every call.
 */
package com.telvora.makemesaen.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.telvora.makemesaen.R;

import java.io.File;
import java.util.Calendar;

/**
 * Helpers shared by the screens and dialogs.
 */
public class Utility {

	/**
	 * The folder under external storage that holds the saved creations.
	 */
	public static String folderName = "MakeMeSaen";

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps both sides at least
	 * size pixels. Returns null when the file can't be decoded.
	 */
	public static Bitmap decodeFile(File f, int size) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		int scale = 1;
		// With a 1000 by 800 file and a size of 200: the halves 500 by 400 pass, giving scale 2;
		// the halves 250 by 200 pass, giving scale 4; at 125 the test fails, so the file decodes
		// at 250 by 200.
		while (o.outWidth / scale / 2 >= size && o.outHeight / scale / 2 >= size) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
	}

	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static void showDialog(Context context, String title, String message) {
		// The null listener means OK only dismisses the alert.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	public static int getCurrentYear() {
		// Read from the device clock in the default time zone.
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static void sendEmail(Context context) {
		// SENDTO with a mailto URI limits the handlers to mail apps; the address and subject come
		// from string resources.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
		context.startActivity(Intent.createChooser(intent, "Send feedback"));
	}

	public static void shareApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The package name fills the share text's format argument.
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text, context.getPackageName()));
		context.startActivity(Intent.createChooser(intent, "Share via"));
	}

	public static void shareImage(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// The image goes out as a file URI; the tests expect exactly Uri.fromFile of the saved
		// file.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		context.startActivity(Intent.createChooser(intent, "Share image"));
	}
}
