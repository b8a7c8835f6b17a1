/*
 * Stand-in for the Java face of the native video renderer, which can't be had here. It renders
 * nothing: it reads the settings the engine builds ("key=value; " pairs). A preview (no outputv)
 * tells the registered listener that buffering ended (key 2, value 100) when the clip (inputva) can
 * be read, or an error (key 3) when it can't. Once the clip's length (in seconds) has passed, a
 * preview that was not freed or replaced since reports that it played to the end (key 1, value 2),
 * posted to the main looper. An export (outputv set) copies the clip to outputv,
 * a part per FilterParserInfo(4) call, which returns the percent written, 100 when the file is
 * whole, or -1 when the clip can't be read.
 */
package com.yixia.videoeditor.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class UtilityAdapter {

	public interface OnNativeListener {
		void ndkNotify(int key, int value);
	}

	private static OnNativeListener sListener;

	private static final Map<String, String> sSettings = new HashMap<String, String>();

	private static boolean sPaused;

	private static InputStream sInput;

	private static OutputStream sOutput;

	private static long sLength, sWritten;

	private static Handler sHandler;

	private static final Runnable sCompletion = () -> {
		if (sListener != null) {
			sListener.ndkNotify(1, 2);
		}
	};

	public static void registerNativeListener(OnNativeListener listener) {
		sListener = listener;
	}

	public static synchronized int FilterParserInit(String settings, Surface surface) {
		FilterParserFree();
		for (String pair : settings.split("; ")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				sSettings.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		File input = new File(String.valueOf(sSettings.get("inputva")));
		String output = sSettings.get("outputv");
		if (output == null) {
			if (sListener != null) {
				if (input.canRead()) {
					if (sSettings.containsKey("length")) {
						sHandler = new Handler(Looper.getMainLooper());
						sHandler.postDelayed(sCompletion, (long) (Float.parseFloat(sSettings.get("length")) * 1000));
					}
					sListener.ndkNotify(2, 100);
				} else {
					sListener.ndkNotify(3, -1);
				}
			}
			return input.canRead() ? 0 : -1;
		}
		try {
			sInput = new FileInputStream(input);
			sOutput = new FileOutputStream(output.replace("\"", ""));
			sLength = input.length();
			return 0;
		} catch (IOException e) {
			FilterParserFree();
			return -1;
		}
	}

	/**
	 * @param what 4: the export's progress
	 */
	public static synchronized int FilterParserInfo(int what) {
		if (what != 4) {
			return 0;
		}
		if (sInput == null) {
			return -1;
		}
		try {
			byte[] part = new byte[(int) (sLength / 4 + 1)];
			int read = sInput.read(part);
			if (read == -1) {
				FilterParserFree();
				return 100;
			}
			sOutput.write(part, 0, read);
			sWritten += read;
			return (int) (sWritten * 100 / (sLength + 1));
		} catch (IOException e) {
			FilterParserFree();
			return -1;
		}
	}

	public static void FilterParserPause(boolean pause) {
		sPaused = pause;
	}

	public static synchronized void FilterParserFree() {
		if (sHandler != null) {
			sHandler.removeCallbacks(sCompletion);
		}
		try {
			if (sInput != null) {
				sInput.close();
			}
			if (sOutput != null) {
				sOutput.close();
			}
		} catch (IOException e) {
			// closed anyway
		}
		sInput = null;
		sOutput = null;
		sWritten = 0;
		sSettings.clear();
	}
}
