package com.dorravio.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap loading, saving, scaling, drawing and freeing helpers.
 */
public final class BitmapUtils
{
	public static Bitmap loadBitmap(Context context, int resId)
	{
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * The stream is closed even when decoding throws; undecodable data gives null.
	 */
	public static Bitmap loadAsset(Context context, String name) throws IOException
	{
		InputStream in = context.getAssets().open(name);
		try
		{
			return BitmapFactory.decodeStream(in);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Saves the bitmap into the app's files and returns the saved file's path.
	 */
	public static String saveBitmap(Context context, Bitmap bitmap, String name, Bitmap.CompressFormat format) throws IOException
	{
		FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		try
		{
			bitmap.compress(format, 100, out);
		}
		finally
		{
			out.close();
		}
		// The path is read only after the stream is closed, so the file is complete.
		return context.getFileStreamPath(name).getAbsolutePath();
	}

	/**
	 * Always returns a new bitmap, so the caller may recycle the source.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float sx, float sy)
	{
		// Rounding can reach zero, and createBitmap throws on a zero size, so each side is at
		// least 1 pixel: a 3-pixel side at 0.1 rounds to 0 and becomes 1.
		int width = Math.max(1, Math.round(bitmap.getWidth() * sx));
		int height = Math.max(1, Math.round(bitmap.getHeight() * sy));
		Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		// The matrix uses the rounded size rather than sx and sy, so the source fills the new
		// bitmap exactly: 101 wide at 0.5 gives 51, and a factor of 51/101.
		matrix.setScale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		// Filtering smooths the resampled pixels instead of picking the nearest one.
		new Canvas(scaled).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}

	public static void drawOverlay(Bitmap main, Bitmap overlay, int x, int y)
	{
		// Draws into main itself, so main has to be a mutable bitmap.
		new Canvas(main).drawBitmap(overlay, x, y, null);
	}

	public static void recycleBitmap(Bitmap bitmap)
	{
		// Does nothing for null or an already recycled bitmap, so it may be called twice.
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
	}

	/**
	 * Frees the view's bitmap but leaves the view as it is.
	 */
	public static void recycleImageView(ImageView view)
	{
		if (view != null)
		{
			// Only a BitmapDrawable's bitmap is freed; any other drawable is left alone.
			recycleBitmap(bitmapOf(view.getDrawable()));
		}
	}

	/**
	 * Takes the bitmap off the view, then frees it.
	 */
	public static void clearImageView(ImageView view)
	{
		if (view != null)
		{
			Bitmap bitmap = bitmapOf(view.getDrawable());
			// The drawable comes off before recycling, so the view never draws a recycled bitmap.
			view.setImageDrawable(null);
			recycleBitmap(bitmap);
		}
	}

	private static Bitmap bitmapOf(Drawable drawable)
	{
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}
}
