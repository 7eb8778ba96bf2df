/*
 * Saves, finds and deletes image files in the folder at Settings.ImageFolderPath, turns emoji
 * codes in text into image spans through CustomEmojis, decodes bitmaps at reduced size, and builds
 * or checks digit strings. The file-name cache FileNames is filled by loadFolder, and saveImage
 * and deleteImageFiles update it only once it exists. checkFilexist and deleteImageFiles take the
 * fourth underscore-separated part of their argument as the file name, while saveImage uses its
 * name as given. All state is static and unsynchronized.
 */
package com.qualavia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipChatManage {

	private static HashMap<String, Integer> mSmileyToRes = null;
	static int index;
	static Context mcontext;
	private static List<String> FileNames = null;
	
	/**
	 * Returns true for an empty string since the loop never runs; Character.isDigit also accepts
	 * non-ASCII Unicode digits, and a null argument throws.
	 */
	public static boolean isNumeric(String str) {
		for (char c : str.toCharArray()) {
			if (!Character.isDigit(c))
				return false;
		}
		return true;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator so
	 * a sibling folder whose name merely starts with the folder's name does not count as inside.
	 */
	private static boolean isInFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * The first digit is drawn from 1 to 9 and the rest from 0 to 9, so generateRandom(4) yields
	 * 1000 to 9999 and never a leading zero; an argument below 1 throws.
	 */
	public static String generateRandom(int numberOfCyphers) {

		Random ran = new Random();
		char[] s = new char[numberOfCyphers];

		s[0] = (char) (ran.nextInt(9) + '1');
		for (int i = 1; i < s.length; i++) {
			s[i] = (char) (ran.nextInt(10) + '0');
		}
		return new String(s);
	}

	
	/*
	 * 
	 * *********************************Function to save image in
	 * Folder************************************
	 */
	public static String saveImage(Bitmap bmp, String theFileName) {
		
		Log.e("","save image method is called="+bmp);
		Log.e("","file name after download "+theFileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		
		// The whole PNG is encoded in memory before any file is touched; PNG is lossless, so the
		// quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		
		Log.e("","bitmap is created");
		FileOutputStream fo = null;
		
		try {
			File f = new File(Settings.ImageFolderPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			
					
			File file = new File(f, theFileName);
			// A name that resolves outside the folder, such as one containing "..", is refused;
			// this and every other failure returns the text "null", not a null reference.
			if (!isInFolder(f, file)) {
				return "null";
			}
			file.createNewFile();
			fo = new FileOutputStream(file);
			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
			if (FileNames != null && !FileNames.contains(file.getName()))
				FileNames.add(file.getName());
			if (file.exists())
				return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fo != null)
					fo.close();
			} catch (IOException e) {
			}
		}
		return "null";
	}

	/*
	 * 
	 * *********************************Getting EmojisSmiley from
	 * text************************************
	 */
	static CustomEmojis emojis;

	public static Spannable getChatSimpletext(Context mcontext,
			CharSequence input) {
		
		Log.e("", " content---   " + input);
		
		SpannableStringBuilder sb = new SpannableStringBuilder(input);
		Pattern mPattern = CustomEmojis.buildPattern();

		// The code-to-resource map is built once and kept in a static field for all later calls,
		// while the pattern is rebuilt on every call; the text itself stays unchanged under the
		// spans.
		if (mSmileyToRes == null) {
			mSmileyToRes = CustomEmojis.buildSmileyToRes();
		}

		Matcher matcher = mPattern.matcher(input);
		while (matcher.find()) {
			int resId = mSmileyToRes.get(matcher.group());
			sb.setSpan(new ImageSpan(mcontext, resId), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sb;
	}

	/*
	 * 
	 * *********************************Getting EmojisSmiley Set In
	 * Painter************************************
	 */
	public static Spannable SetSmiletext(Context context, int pos, int index,
			String text) {
		SpannableStringBuilder sb = null;
		// The context and index go into static fields because the ImageGetter below reads them, so
		// it sees whatever the most recent call stored.
		mcontext = context;
		SipChatManage.index = index;
		emojis = new CustomEmojis(mcontext);

		Html.ImageGetter im = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				@SuppressWarnings("deprecation")
				Drawable d = mcontext.getResources().getDrawable(
						CustomEmojis.sIconIds[SipChatManage.index]);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};

		Html.fromHtml("<img src ='"
				+ mcontext.getResources().getDrawable(
						CustomEmojis.sIconIds[index]) + "'/>", im, null);

		sb = new SpannableStringBuilder(CustomEmojis.emojisMap[index]);

		try {
			Log.e("", " pos > " + pos + "\n index  > " + index);
			StyleSpan bss = new StyleSpan(android.graphics.Typeface.NORMAL);

			// Covers the single character at pos; if pos is outside the text, setSpan throws, the
			// catch swallows it, and the text is returned without the span.
			sb.setSpan(bss, pos, pos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		} catch (Exception e) {
		}

		return sb;
	}

	/*
	 * 
	 * *********************************Getting Image Rescale from
	 * Folder************************************
	 */

	public static Bitmap ImageRescale(String path) {
		Bitmap bm = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes every fourth pixel in each direction, so a 2000x1600 image
		// loads as 500x400; the result is null if the file cannot be decoded.
		options.inSampleSize = 4;

		bm = BitmapFactory.decodeFile(path, options);

		return bm;
	}

	/*
	 * 
	 * *********************************Function to Check Image file
	 * Exist************************************
	 */
	public static boolean checkFilexist(String url) {

		boolean b = false;

		try {

			String[] parts = url.split("_");
			// For an argument like "a_b_c_photo.png" the name is photo.png; fewer than four parts
			// throws, which the catch turns into false.
			String fileName = parts[3].trim();

			Log.e("", "check file exit" + url + "\n" + parts[3]);

			// The listing is cached; saveImage and deleteImageFiles keep it up to date.
			if (FileNames == null || FileNames.isEmpty()) {
				// With an empty folder the cache stays empty, so the folder is listed again on
				// each call.
				loadFolder();
			}
			
			if (FileNames != null && FileNames.contains(fileName)) {
				b = true;
			}

		} catch (Exception e) {

		}

		return b;

	}
	
	/*
	 * 
	 * *********************************LOAD IMAGE FOLDER ************************************
	 */
	
	public static void loadFolder(){

	
		try {

			File file = new File(Settings.ImageFolderPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			if (file.exists()) {
				Settings.Folder_Files = file.listFiles();
			}

			if (Settings.Folder_Files != null) {
				// The cache is rebuilt from scratch, so names removed from disk by other means
				// drop out; if listing fails, the previous cache stays.
				FileNames = new ArrayList<String>();
				for (int i = 0; i < Settings.Folder_Files.length; i++) {
					if (!FileNames.contains(Settings.Folder_Files[i].getName())) {
						FileNames.add(Settings.Folder_Files[i].getName());
					}

				}
			}

		} catch (Exception e) {
		}
		
	}

	/*
	 * 
	 * *********************************Function to Delete image from
	 * gallery************************************
	 */
	public static boolean deleteImageFiles(String name) {
		boolean b = false;
		// The split runs before the try, so a name with fewer than four underscore-separated parts
		// throws to the caller instead of returning false.
		String[] parts = name.split("_");
		String fileName = parts[3].trim();

		try {
			File file = new File(Settings.ImageFolderPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			File folder = file;
			file = new File(folder, fileName);
			if (!isInFolder(folder, file)) {
				return b;
			}
			Log.e("", "file name  " + parts[3] + "\n file exist "
					+ file.exists());
			if (file.exists()) {

				b = file.delete();
			}
			// True only when the file existed and was deleted. The name leaves the cached list.
			if (FileNames != null)
				FileNames.remove(fileName);

		} catch (Exception e) {
		}
		return b;
	}

	/*
	 * 
	 * *********************************Getting Bitmap image and
	 * resize************************************
	 */
	public static Bitmap resize(String path) {
		Bitmap bp = null;

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int maxWidth = 300;
		int maxHeight = 300;
		int orignalHeight = options.outHeight;
		int orignalWidth = options.outWidth;

		int resizeScale = 1;

		if (orignalWidth > maxWidth || orignalHeight > maxHeight) {
			// For 1200x900 the height ratio is 3 and the width ratio 4; the smaller, 3, is chosen,
			// so neither side shrinks below about 300.
			int heightRatio = Math.round((float) orignalHeight
					/ (float) maxHeight);
			int widthRatio = Math.round((float) orignalWidth
					/ (float) maxWidth);

			if (heightRatio < widthRatio) {
				resizeScale = heightRatio;
			} else {
				resizeScale = widthRatio;
			}
			// A very thin image can round one ratio down to zero
			if (resizeScale < 1) {
				resizeScale = 1;
			}
		}
		options.inSampleSize = resizeScale;
		options.inJustDecodeBounds = false;
		// Example: 1200/3 * (900/3) * 4 = 480000 bytes, at four bytes per pixel. Decoding is
		// skipped and null returned unless the heap still available, free or not yet grown,
		// exceeds this.
		int bm_byte = orignalWidth / resizeScale * (orignalHeight / resizeScale)
				* 4;
		Runtime runtime = Runtime.getRuntime();
		if (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory() > bm_byte) {
			bp = BitmapFactory.decodeFile(path, options);
		}
		return bp;
	}

	public static void SipCall(Activity _activity, String number) {
		String formatted_number = Utils.getNormalizedNumber(number);

		Utils.isSipNumber(formatted_number);
	}
}
