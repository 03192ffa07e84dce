/*
 * Static helpers that decode an image with downsampling for large sources, write a JPEG snapshot
 * to external storage, extract a ZIP archive into a directory and mask a bitmap to rounded
 * corners. unzip checks each entry through resolveEntry before writing anything, and copies entry
 * bytes through the single shared static buffer.
 */
package com.qualcomm.QCARSamples.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import com.qualcomm.QCARSamples.util2.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BitmapUtils {
	private static byte [] buffer = new byte[32768];
	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes pixels
	 * with a sample size taken from the larger side. A side of 1024 or more gives inSampleSize =
	 * max/1024 by integer division, so 3000x2000 gives 2 and about half of each side is decoded,
	 * while 2047 still gives 1. Smaller images keep full size.
	 */
	public static Bitmap loadScaledBitmap(String name) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(name, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if(Math.max(width, height) >= 1024){
			options.inSampleSize = Math.max(width, height)/1024;
		}
		// Must be reset, or the second decode would again return only the bounds and no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(name, options);
	}
	/**
	 * Writes a quality-100 JPEG to snapshot.jpg in the external storage root, replacing any
	 * earlier one. Failures while writing are logged and thrown as IOException.
	 */
	public static void saveSnapshot(Bitmap bitmap) throws IOException{
		FileOutputStream fout = null;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			fout = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/" + "snapshot.jpg");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			fout.write(stream.toByteArray());
			fout.close();
			// Cleared after a successful close so that finally does not close the stream a second
			// time.
			fout = null;
		} catch (Exception e) {
			Logger.logErrorWithTag("BitmapUniting", e.toString());
			throw new IOException(e);
		}finally {
			if(fout != null)
				fout.close();
		}
	}
	/**
	 * Extracts every entry under dirPath, replacing existing files. An IOException, including an
	 * entry rejected by resolveEntry, is printed, ends extraction and reaches the caller; files
	 * already written stay.
	 */
	public static void unzip(String zipPath, String dirPath) throws IOException {
		ZipInputStream inZip = null;
		FileOutputStream out = null;
		try {
			inZip = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry zipEntry = null;
			String szName = "";
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					// Directory entries only create folders, after passing the same bounds check
					// as files.
					resolveEntry(dirPath, szName).mkdirs();
				} else {
					// this is file
					File file = resolveEntry(dirPath, szName);
					File parent = new File(file.getParent());
					if (!parent.exists()) {
						parent.mkdirs();
					}
					if (file.exists()) {
						file.delete();
					}
					out = new FileOutputStream(file);
					int len = -1;
					while ((len = inZip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (inZip != null) {
				inZip.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
	/**
	 * Returns dirPath/name only when its canonical path equals the canonical dirPath or lies below
	 * it, and throws otherwise. The separator is appended to the prefix so that a sibling is not
	 * mistaken for a child: with base /data/app, the entry ../appx resolves to /data/appx, which
	 * starts with /data/app but not with /data/app/, so it is rejected.
	 */
	private static File resolveEntry(String dirPath, String name) throws IOException {
		File entry = new File(dirPath, name);
		String base = new File(dirPath, "").getCanonicalPath();
		String target = entry.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + name);
		}
		return entry;
	}
	/**
	 * Returns a new bitmap masked to rounded corners. A square input keeps its size, with a corner
	 * radius of side/10 by integer division, so 250 gives 25. Any other input is stretched from
	 * its full bounds into a fixed 100x100 result with radius 8. The mask is drawn first and the
	 * image is drawn over it with SRC_IN, so only pixels under the mask's opaque area remain.
	 */
	public static Bitmap roundCorners(Bitmap bitmap){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap roundCornerImage = null;
		Canvas canvas = null;
		Bitmap convexImage = null;
		int radio = 0;
		if(width == height){
			int diameter = Math.min(width, height);
			roundCornerImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(roundCornerImage);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			canvas.drawRoundRect(new RectF(0, 0, diameter,diameter),diameter/10,diameter/10,paint);
			convexImage = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
			radio = diameter;
		}else{
			int diameter = 100;
			roundCornerImage = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(roundCornerImage);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			canvas.drawRoundRect(new RectF(0, 0, diameter,diameter),8,8,paint);
			radio = 0;
			convexImage = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		}
		canvas = new Canvas(convexImage);
		Paint paint = new Paint();
		canvas.drawBitmap(roundCornerImage, 0, 0, paint);
		if(width == height){
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, new Rect(0,0,radio,radio), new Rect(0,0,radio,radio), paint);
		}else{
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, new Rect(0,0,width,height), new Rect(0,0,100,100), paint);
		}
		return convexImage;
	}
}
