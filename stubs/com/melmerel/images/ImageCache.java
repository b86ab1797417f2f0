package com.melmerel.images;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's image library, which can't be had here: a small plain placeholder
 * bitmap for each avatar id, in a colour of its own, made once and cached.
 */
public class ImageCache {
	private static ImageCache instance;
	private Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public synchronized Bitmap getBitmap(int id) {
		Bitmap bitmap = bitmaps.get(id);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.rgb(64 + (id * 53) % 192, 64 + (id * 97) % 192, 64 + (id * 31) % 192));
			bitmaps.put(id, bitmap);
		}
		return bitmap;
	}
}
