/*
 * Shared helpers used across the app: URL building, formatting of sizes and times, screen scaling
 * and bitmap decoding. It also holds the single static ImageFetcher that adapters use for network
 * pictures. initCache must run before getmImageFetcher is used, otherwise callers get null. The
 * fetcher and zoomImg both decode through decodeFile, which subsamples pictures so they stay at
 * least the requested size.
 */
package com.ixmevel.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {

	/** Shared picture loader, made by initCache. */
	public static ImageFetcher mImageFetcher;

	public static ImageFetcher getmImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * Makes the shared loader; pictures are cached on the SD card under Ixmevel/ImgData and
	 * decoded no smaller than width x height.
	 */
	public static void initCache(Context context, int width, int height) {
		// Each call replaces the shared fetcher; views already requested keep their pending loads
		// on the old one.
		mImageFetcher = new ImageFetcher(width, height);
	}

	/** Reads the whole body and closes the reader. */
	public static String bufferedReader2String(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[1024];
		int n;
		// Reads in 1024-char chunks until end of stream, so bodies of any length are joined whole.
		while ((n = reader.read(buf)) != -1) {
			sb.append(buf, 0, n);
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * base + command + "?" + key=value pairs joined by "&", values URL-encoded in UTF-8; a null
	 * value is sent empty.
	 */
	public static String getURL(String base, String command, Map<String, String> params) {
		// The command is appended directly, so base must already end with whatever separator the
		// server expects.
		StringBuilder sb = new StringBuilder(base).append(command).append("?");
		try {
			for (Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(value, "UTF-8")).append("&");
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e); // UTF-8 is always supported
		}
		// Drops the trailing "&"; with no params it drops the "?" instead, giving just base +
		// command.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	public static boolean checkConnection(Context context) {
		return NetworkUtil.isNetworkValidate(context);
	}

	/** Today's date, e.g. "2026-12-15". */
	public static String getData() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A byte count as B, K or M, e.g. 1536 gives "1.50 K". */
	public static String getSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// 1048576 gives "1.00 M", 1023 gives "1023 B" without decimals.
		if (size >= 1024 * 1024) {
			return df.format(size / 1024.0 / 1024.0) + " M";
		} else if (size >= 1024) {
			return df.format(size / 1024.0) + " K";
		}
		return size + " B";
	}

	/** Milliseconds as mm:ss, e.g. 83000 gives "01:23". */
	public static String convertTimeStr(int ms) {
		// Minutes are not wrapped into hours: 3600000 ms gives "60:00".
		int seconds = ms / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The picture at path scaled to the screen width; null when it cannot be read. */
	public static Bitmap zoomImg(String path) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		Bitmap bitmap = decodeFile(path, dm.widthPixels, dm.heightPixels);
		// A null or zero-width bitmap is returned as is, to avoid dividing by zero below.
		if (bitmap == null || bitmap.getWidth() == 0) {
			return bitmap;
		}
		// Height keeps the aspect ratio: 1000x750 on a 1080 px wide screen becomes 1080x810.
		return Bitmap.createScaledBitmap(bitmap, dm.widthPixels,
				bitmap.getHeight() * dm.widthPixels / bitmap.getWidth(), true);
	}

	/** True on Meizu phones. */
	public static boolean isMeizu() {
		return Build.BRAND != null && Build.BRAND.toLowerCase().contains("meizu");
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Decodes with the largest power-of-two sample size that keeps at least width x height. */
	static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass fills only outWidth and outHeight; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Example: a 4000x3000 file for 800x600 goes 1 to 2 to 4, as 4000/8 = 500 < 800, so the
		// picture is decoded at 1000x750. An unreadable file has a negative size, so the sample
		// stays 1.
		while (width > 0 && height > 0
				&& options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Loads pictures off the UI thread, one at a time, through a disk cache (FileClass, directory
	 * ImgData, file named by the URL's MD5). Without an SD card the picture is decoded straight
	 * from the network. Only the URL last asked for an ImageView is shown in it.
	 */
	public static class ImageFetcher {
		private static final String CACHE_DIR = "ImgData";
		/**
		 * One worker, so downloads run one after another in the order they were requested.
		 */
		private final ExecutorService executor = Executors.newSingleThreadExecutor();
		private final Handler handler = new Handler(Looper.getMainLooper());
		/**
		 * Weak keys let a discarded ImageView drop out of the map; it is written in loadImage and
		 * read in the posted runnable, both on the main thread when loadImage is called from it.
		 */
		private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();
		private int width;
		private int height;

		ImageFetcher(int width, int height) {
			setImageSize(width, height);
		}

		public void setImageSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public void loadImage(final String url, final ImageView imageView) {
			if (url == null || url.length() == 0) {
				return;
			}
			// Overwrites any earlier URL for this view, which is how a recycled row cancels the
			// display of its old picture.
			requested.put(imageView, url);
			// The size is copied now, so a later setImageSize changes only later requests.
			final int w = width;
			final int h = height;
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = fetch(url, w, h);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A result is shown only if the view still wants this URL; an older
							// download finishing later is dropped.
							if (url.equals(requested.get(imageView))) {
								requested.remove(imageView);
								if (bitmap != null) {
									imageView.setImageBitmap(bitmap);
								}
							}
						}
					});
				}
			});
		}

		private static Bitmap fetch(String url, int w, int h) {
			try {
				String dir = FileClass.getSdCardPath(CACHE_DIR);
				if (dir.equals("")) {
					InputStream in = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
				// The hex of the MD5 digest names the file; BigInteger drops leading zeros, so
				// names can be shorter than 32 characters.
				String name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(
						url.getBytes(StandardCharsets.UTF_8))).toString(16);
				File file = new File(dir + name);
				if (!file.exists()) {
					try {
						FileClass.SaveDownloadImage(CACHE_DIR, name, url);
					} catch (IOException e) {
						// a half-written file must not be taken for a cached picture
						file.delete();
						throw e;
					}
				}
				// A cached file is decoded subsampled to at least w x h, unlike the direct network
				// path, which decodes at full size.
				return decodeFile(file.getPath(), w, h);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
