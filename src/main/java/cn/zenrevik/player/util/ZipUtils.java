/*
 * Inflates zlib-compressed byte ranges into new arrays. Both methods feed an Inflater, pull output
 * in 1 KB chunks until the stream reports finished, and end the Inflater in finally to release its
 * native memory. inflate turns every failure into null, while decompress lets DataFormatException
 * propagate.
 */
package cn.zenrevik.player.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZipUtils {
	private static String LOG_TAG = "ZipUtils";

	public static byte[] inflate(byte abyte0[], int start, int length) {
		ByteArrayOutputStream arrayOutputStream;
		try {
			// Sized to the whole input as a first guess; an OutOfMemoryError here returns null
			// instead of propagating.
			arrayOutputStream = new ByteArrayOutputStream(abyte0.length);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		Inflater inflater = new Inflater();
		// Input runs from start to the end of the array, whatever length is passed.
		inflater.setInput(abyte0, start, abyte0.length - start);
		Log.d(LOG_TAG, "length : " + abyte0.length + " start : " + start);
		try {
			byte[] buffer = new byte[1024];

			// 多次循环，如果已经解压完，则跳出循环
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				// Zero output while the inflater wants more input or a preset dictionary means the
				// data stopped short, so null is returned instead of looping forever.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					return null;
				}

				// 把解压过的数组存入Stream里
				arrayOutputStream.write(buffer, 0, count);
			}
		} catch (Throwable e) {
			// Corrupt data and every other error also end in null, so callers cannot tell the
			// failure kinds apart.
			return null;
		}
		finally {
			inflater.end();
		}

		// 把存入的Stream转为byte数组
		byte abyte1[] = null;
		try {
			abyte1 = arrayOutputStream.toByteArray();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		try {
			arrayOutputStream.close();
		} catch (IOException e) {
		}
		return abyte1;
	}

	/**
	 * Inflates length bytes of data starting at start (zlib format). Bad data throws
	 * DataFormatException; data that ends before the stream does gives null.
	 */
	public static byte[] decompress(byte[] data, int start, int length) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data, start, length);
		// Capacity guesses twice the compressed size, with a minimum of 64 bytes; the stream grows
		// if the output is larger.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, length * 2));
		try {
			byte[] buffer = new byte[1024];
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					return null;
				}
				out.write(buffer, 0, count);
			}
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
