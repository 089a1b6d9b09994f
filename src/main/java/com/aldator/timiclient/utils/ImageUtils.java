/*
 * Static, stateless helpers for pictures: decoding at reduced size from a content URI or a path,
 * reading the EXIF rotation and rotating, compressing to JPEG bytes or saving JPEG or PNG files,
 * and loading into an ImageView with Glide. URI decoding first turns the URI into a file path
 * through getPathFromUri, which tries a media-store lookup and falls back to the URI's own data
 * column or file path. displayImage maps each kind of source to a Glide request, or to a drawable
 * set directly.
 */
package com.aldator.timiclient.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils{
	/**
	 * Returns null when no file path is found for the URI; reqWidth must be non-zero or the
	 * division throws.
	 */
	public static Bitmap decodeBitmapFromUri(Context ctx, Uri uri,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options dumpBmpOpts = new BitmapFactory.Options();
		dumpBmpOpts.inJustDecodeBounds = true;
		String path = getPathFromUri(ctx, uri);
		
		LogUtils.log("path:" + path);
		
		if (path == null) {
			return null;
		}

		// With inJustDecodeBounds set, this pass only fills in the size fields and allocates no
		// pixels.
		BitmapFactory.decodeFile(path, dumpBmpOpts);
		// Example: 4000 px wide and reqWidth 1000 gives 4; any ratio below 2 gives 1.
		// BitmapFactory rounds the sample size down to a power of two.
		int sample = dumpBmpOpts.outWidth / reqWidth;
		sample = (sample > 1) ? sample : 1;

		dumpBmpOpts.inJustDecodeBounds = false;
		dumpBmpOpts.inSampleSize = sample;

		LogUtils.log(ImageUtils.class, "" + sample);
		
		return BitmapFactory.decodeFile(path, dumpBmpOpts);
	}
	
	public static Bitmap decodeBitmapFromPath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options dumpBmpOpts = new BitmapFactory.Options();
		dumpBmpOpts.inJustDecodeBounds = true;
		
		LogUtils.log("path:" + path);
		
		if (path == null) {
			return null;
		}

		BitmapFactory.decodeFile(path, dumpBmpOpts);
		int sample = dumpBmpOpts.outWidth / reqWidth;
		// Only 1 or 2 results here, so a 4000 px image with reqWidth 1000 still decodes at 2000 px
		// wide.
		sample = (sample > 1) ? 2 : 1;

		dumpBmpOpts.inJustDecodeBounds = false;
		dumpBmpOpts.inSampleSize = sample;

		LogUtils.log(ImageUtils.class, "" + sample);
		
		return BitmapFactory.decodeFile(path, dumpBmpOpts);
	}

	public static  String getPathFromUri(Context ctx, Uri uri) {
		String path = null;
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			try {
				String wholeID = uri.getLastPathSegment();
				// Takes the text after the first colon of the last path segment, so a segment with
				// no colon throws and goes to the fallback below.
				String id = wholeID.split(":")[1];
				String[] column = { MediaStore.Images.Media.DATA };
				Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, "", new String[] { id }, null);
				LogUtils.log("selectionArgs:" + MediaStore.Images.Media._ID + "=" + id);
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					path = cursor.getString(columnIndex);
				}
			} catch (Exception e) {
				// Any failure here, such as a missing colon or a null cursor, falls back to the
				// data-column lookup.
				path = getDataColumnPath(ctx, uri);
			}
		} else {
			path = getDataColumnPath(ctx, uri);
		}

		return path;
	}

	private static String getDataColumnPath(Context ctx, Uri uri) {
		String path = null;
		// 这种通过content:// 得到的uri需要另一种方式来得到路径
		String[] column = { MediaStore.Images.Media.DATA };
		Cursor cursor = ctx.getContentResolver().query(uri, column, null, null, null);
		
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst() && columnIndex >= 0) {
				path = cursor.getString(columnIndex);
			}
			cursor.close();
		} else if (uri.getScheme().equals("file")) 
		{
			path = uri.getPath();
		}
		return path;
	}
	
	public static byte[] compressToJpegBytes(Bitmap bm) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
			// After the first try at quality 70, the loop retries at 100, 90 and so on down to 10,
			// then 40 when options reaches 0, and stops at -10, so the result can still be over
			// 300 KB. Any exception returns null.
			int options = 100;
			// 质量降到最低一档后停止，避免死循环
			while (baos.toByteArray().length / 1024 > 300 && options >= 0) {
				baos.reset();
				bm.compress(Bitmap.CompressFormat.JPEG, options > 0 ? options : 40, baos);
				options -= 10;
			}
			bytes = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	public static int getExifRotation(String imgPath){
		int degree  = 0;
		try {
			ExifInterface exif = new ExifInterface(imgPath);
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// An unreadable file also gives 0.
			e.printStackTrace();
		}
		return degree;
	}
	
	public static Bitmap rotateBitmap(Bitmap bitmap,int rotation){
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		Bitmap rotaBitmap = null;
		try {
			rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError error) {
		}  
		// On OutOfMemoryError the original bitmap comes back unchanged.
		rotaBitmap = rotaBitmap == null ? bitmap:rotaBitmap;
		if(bitmap != rotaBitmap){
			// The input is recycled once a new bitmap exists, so callers must use only the
			// returned one.
			bitmap.recycle();
		}
		return rotaBitmap;
	}
	
	public static String saveBitmapAsJpeg(String filePath,String preName, Bitmap bitmap) {
		File fileDir = new File(filePath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// preName is the whole file name, extension included.
		File imageFile = new File(filePath, preName);

		String temp = imageFile.getAbsolutePath();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imageFile);
			// A null bitmap still leaves an empty file and returns its path, as does a compress
			// that returns false.
			if (bitmap != null) {
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
					fos.flush();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			imageFile.delete();
			// On failure the partly written file is deleted and null returned; the finally block
			// still closes the stream.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			imageFile.delete();
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
		
		return temp;

	}
	
	public static String saveBitmapAsPng(String filePath,String preName, Bitmap bitmap,int quality) {
		File fileDir = new File(filePath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File imageFile = new File(filePath, preName);

		String temp = imageFile.getAbsolutePath();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imageFile);
			if (bitmap != null) {
				// PNG is lossless, so Android ignores the quality value.
				if (bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos)) {
					fos.flush();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			imageFile.delete();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			imageFile.delete();
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
		
		return temp;

	}
	
	public static void displayImage(ImageView imageView,Object object) {
		displayImage(imageView,object,0,null);
	}
	
	public static void displayImage(ImageView imageView,Object object,Transformation<Bitmap> bitmapTransformation) {
		displayImage(imageView,object,0,bitmapTransformation);
	}
	
	public static void displayImage(ImageView imageView,Object object,@DrawableRes int errorResId,Transformation<Bitmap> bitmapTransformation) {
		final Context context = imageView.getContext();
		RequestBuilder requestBuilder = null;
		RequestOptions requestOptions = new RequestOptions();
		
		if(object == null) {
			// A null source still gets a request, so an error drawable can be applied to it.
			requestBuilder = Glide.with(context).load("");
		}
		else if(object instanceof String) {			
			String path = (String)object;
			
			if(path.matches("^http(s)?://.+$")) {
				requestBuilder = Glide.with(context).load(path);
			}
			else if(path.matches("")) {
				requestBuilder = Glide.with(context).load("file://"+path);
			}		
			else if(path.matches("^background\\d+.+$")) {		
				// Example: "background12.jpg" loads the asset "background12.png".
				if(path.matches("^background\\d+$")) {
					path += ".png";
				}
				else if(path.matches("^background\\d+\\.jpg$")) {				
					path = path.replace(".jpg", ".png");
				}
				
				requestBuilder = Glide.with(context).load("file:///android_asset/"+path);
			}	
			else if(path.matches("^book_cover_.+$")) {	
				if(path.matches("^book_cover_.*\\.png$")) {		
					int last = path.lastIndexOf('.');		
					path = path.substring(0,last);
				}
				
				if(!TextUtils.isEmpty(path)) {				
					// Cover images are looked up by name without extension and set directly,
					// skipping Glide, the error drawable and the transformation; getIdentifier
					// gives 0 when no such drawable exists.
					int resId = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
					imageView.setImageResource(resId);
					
					return;
				}					
			}
			else if(path.matches("^drawable/.+$")) {	
				// The name already carries its "drawable/" type, so no type is passed.
				int resId = context.getResources().getIdentifier(path, null, context.getPackageName());
				requestBuilder = Glide.with(context).load(resId);
			}
		}
		else if(object instanceof Integer) {
			requestBuilder = Glide.with(context).load(object);
		}
		else if(object instanceof Uri) {
			requestBuilder = Glide.with(context).load(object);
		}
		
		if(errorResId != 0) {
			// Any source that matched no branch still gets a request here so the error drawable
			// can show.
			if(requestBuilder == null) {
				requestBuilder = Glide.with(context).load("");
			}

			requestOptions.error(errorResId);
		}
		
		if(requestBuilder == null) {
			Log.e("ImageUtils", String.format("Can't show image: '%s'",object));
			return;
		}
		
		requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
		
		if(bitmapTransformation != null) {
			requestOptions.transform(bitmapTransformation);
		}
		else {
			// Without a transformation, the image is scaled to fit inside the view.
			requestOptions.fitCenter();
		}
		
		// ALL caches both the fetched original and the transformed result on disk.
		requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
		requestBuilder.apply(requestOptions);
		requestBuilder.into(imageView);
	}

}
