/*
 * Static helpers that load app resources: a raw resource read into a String, a drawable identifier
 * looked up by name, and images decoded from the assets folder. Both image loaders follow the same
 * path: pick an optional language subfolder from the default locale, open
 * drawable[-lang]/filename, decode it with BitmapFactory and wrap it in a BitmapDrawable; they
 * differ only in pixel config.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ResourceUtils {
	/**
	 * Reads the raw resource in 4096-byte chunks into memory and converts it with the platform
	 * default charset; any exception yields null rather than a partial string.
	 */
	public static String loadResToString(int resId, Activity ctx) {
		String result = null;
		try {
			InputStream is = ctx.getResources().openRawResource(resId);
			byte buffer[] = new byte[4096];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int count = -1;
			while ((count = is.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}

			baos.close();
			is.close();

			result = baos.toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * getIdentifier returns 0 when no drawable with that name exists in the given package.
	 */
	public static int getResourceIdForDrawable(Context _context,
			String resPackage, String resName) {
		return _context.getResources().getIdentifier(resName, "drawable",
				resPackage);
	}

	/**
	 * Loads an image file from the drawable assets folder, optionally
	 * the language-specific one.
	 * 
	 * @param context
	 * @return Drawable
	 */
	public static Drawable getAssetImage(Context context,
			String filename, boolean checkLanguageVersion) throws IOException {
		AssetManager assets = context.getResources().getAssets();

		String lang = "";
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable=true;
		options.inInputShareable=true;
		// ARGB_4444 uses half the memory per pixel of the ARGB_8888 config used by
		// getAssetImageBestQuality.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		
		// With the flag set, a Polish or Spanish default locale selects drawable-pl or
		// drawable-es, so "x.png" opens "drawable-pl/x.png"; there is no fallback, and a missing
		// localized file makes assets.open throw IOException.
		if(checkLanguageVersion)
		{
			if (Locale.getDefault().getLanguage().equals("pl"))
			{
				lang = "-pl";
			}
			else if (Locale.getDefault().getLanguage().equals("es"))
			{
				lang = "-es";
			} else
				lang = "";
		}
		
		InputStream buffer = new BufferedInputStream(assets.open("drawable"+lang+"/"+filename));
		// decodeStream returns null for undecodable data, in which case the returned
		// BitmapDrawable holds no bitmap.
		Bitmap bitmap = BitmapFactory.decodeStream(buffer, null, options);
		buffer.close();
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Same path as getAssetImage, but it decodes at ARGB_8888 for full colour depth at twice the
	 * memory.
	 */
	public static Drawable getAssetImageBestQuality(Context context,
			String filename, boolean checkLanguageVersion) throws IOException {
		AssetManager assets = context.getResources().getAssets();

		String lang = "";
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable=true;
		options.inInputShareable=true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		if(checkLanguageVersion)
		{
			if (Locale.getDefault().getLanguage().equals("pl"))
			{
				lang = "-pl";
			}
			else if (Locale.getDefault().getLanguage().equals("es"))
			{
				lang = "-es";
			} else
				lang = "";
		}
		
		InputStream buffer = new BufferedInputStream(assets.open("drawable"+lang+"/"+filename));
		Bitmap bitmap = BitmapFactory.decodeStream(buffer, null, options);
		buffer.close();
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
