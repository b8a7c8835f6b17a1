/*
 * Robolectric tests of preview and export on a 10 000-byte clip in a temporary folder. Each test
 * builds an engine, runs init and getVideoFunctions, then applies effects. The engine's settings
 * are read from the last line logged under its settings tag. Preview events reach the events list
 * through the shared play listener, and ShadowLooper advances main-looper time to reach
 * completion. The export tests collect progress and the outcome in Export and block on Wait.until.
 */
package com.yixia.weibo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PreviewExportTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File clip;

	/**
	 * JUnit creates a new test instance for each test, so the list starts empty every time.
	 */
	private final List<String> events = new ArrayList<String>();

	private final VideoProcessEngine.OnVideoPlayListener play = new VideoProcessEngine.OnVideoPlayListener() {
		public void onBufferStart() {
		}

		public void onBufferEnd() {
			events.add("bufferEnd");
		}

		public void onError(int errorCode) {
			events.add("error");
		}

		public void onCompletion() {
			events.add("completion");
		}
	};

	@Before
	public void writeClip() throws Exception {
		clip = folder.newFile("clip.mp4");
		byte[] bytes = new byte[10000];
		// The byte values count up and wrap around, so the exported copy can be compared byte for
		// byte.
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		Files.write(clip.toPath(), bytes);
	}

	private VideoProcessEngine engine(File input) {
		SurfaceHolder holder = new SurfaceView(app).getHolder();
		VideoProcessEngine engine = VideoProcessEngine.createVideoProcessEngine(input.getPath(), holder);
		engine.init("common", 1500, 3000);
		engine.getVideoFunctions(app);
		return engine;
	}

	private String settings() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("miaopai");
		// Returns an empty string when nothing has been logged yet, so callers can use contains
		// without a null check.
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void previewStartsOnTheSurfaceWithTheThemeAndItsMusic() {
		VideoProcessEngine engine = engine(clip);
		engine.applyEffect(5, "Sunny".hashCode(), play);
		// Nothing is logged before the surface exists.
		assertEquals("", settings());
		// Creating the surface starts the preview: the settings name the theme folder, its music
		// and the clip, and bufferEnd fires at once.
		engine.surfaceCreated(null);
		String settings = settings();
		assertTrue(settings.contains("filterpath=" + engine.getThemeCacheDir() + "/MusicVideoAssets/Sunny; "));
		assertTrue(settings.contains("Sunny/sunny.mp3|"));
		assertTrue(settings.contains("inputva=" + clip.getPath() + "; "));
		assertEquals(List.of("bufferEnd"), events);
		// Completion needs a full 3000 ms of main-looper time: after 2999 ms it has not come, and
		// one more millisecond brings it.
		ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
		assertEquals(List.of("bufferEnd"), events);
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(List.of("bufferEnd", "completion"), events);

		// Applying a filter restarts the preview with the filter folder, and each restart adds a
		// bufferEnd.
		engine.applyEffect(11, "Mono".hashCode(), play);
		assertTrue(settings().contains("/FilterAssets/Mono; "));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		engine.applyEffect(11, "Warm".hashCode(), play);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Each filter ran for 2 s, less than the 3 s needed to complete. After release, 5 s more
		// of looper time brings no completion, so the list ends with the two filter restarts.
		engine.release();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(List.of("bufferEnd", "completion", "bufferEnd", "bufferEnd"), events);
		// pause and resume still switch isPlaying after release.
		engine.pause();
		assertFalse(engine.isPlaying());
		engine.resume();
		assertTrue(engine.isPlaying());
	}

	@Test
	public void muteDecidesTheMuteValueAndTheMusic() {
		VideoProcessEngine engine = engine(clip);
		engine.surfaceCreated(null);
		engine.applyEffect(5, "Sunny".hashCode(), play);
		// The mute flags map to settings: (true, false) gives mute=2 without source music, and
		// (false, true) gives mute=1 with it. (true, true) gives mute=3, and (false, false)
		// removes the mute entry.
		engine.applyMute(true, false);
		assertTrue(settings().contains("mute=2; "));
		assertFalse(settings().contains("sourcemusic"));
		engine.applyMute(false, true);
		assertTrue(settings().contains("mute=1; "));
		assertTrue(settings().contains("sourcemusic"));
		engine.applyMute(true, true);
		assertTrue(settings().contains("mute=3; "));
		engine.applyMute(false, false);
		assertFalse(settings().contains("mute="));
	}

	@Test
	public void previewOfAMissingClipReportsAnError() {
		VideoProcessEngine engine = engine(new File(folder.getRoot(), "missing.mp4"));
		// With a missing clip, the preview reports a single error and neither bufferEnd nor
		// completion.
		engine.surfaceCreated(null);
		engine.applyEffect(5, "Sunny".hashCode(), play);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(List.of("error"), events);
	}

	/**
	 * Records every progress value, the success flag and the error code, which stays null until
	 * onFailed runs.
	 */
	static class Export implements VideoProcessEngine.OnVideoEncodingListener {
		final List<Integer> progress = new ArrayList<Integer>();
		boolean success;
		Integer failed;

		public void onProgressChanged(int p) {
			progress.add(p);
		}

		public void onSuccess() {
			success = true;
		}

		public void onFailed(int errorCode) {
			failed = errorCode;
		}
	}

	@Test
	public void exportWritesTheClipWithRisingProgress() throws Exception {
		VideoProcessEngine engine = engine(clip);
		engine.surfaceCreated(null);
		engine.applyEffect(5, "Sunny".hashCode(), play);
		File out = new File(folder.getRoot(), "out.mp4");
		Export export = new Export();
		engine.saveVideoToPath(out.getPath(), export);
		Wait.until(() -> export.success);
		// Progress must take more than two steps, rise strictly and end at 100.
		assertTrue(export.progress.size() > 2);
		for (int i = 1; i < export.progress.size(); i++) {
			assertTrue(export.progress.get(i) > export.progress.get(i - 1));
		}
		assertEquals(100, (int) export.progress.get(export.progress.size() - 1));
		// The export is a byte-for-byte copy of the input clip.
		assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void exportOfAMissingClipFails() {
		VideoProcessEngine engine = engine(new File(folder.getRoot(), "missing.mp4"));
		Export export = new Export();
		// Export is started without a surface or an effect; with the input missing, it fails with
		// code -1.
		engine.saveVideoToPath(new File(folder.getRoot(), "out.mp4").getPath(), export);
		Wait.until(() -> export.failed != null);
		assertEquals(Integer.valueOf(-1), export.failed);
	}
}
