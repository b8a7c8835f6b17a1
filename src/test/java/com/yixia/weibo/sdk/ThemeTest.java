/*
 * Exercises the theme side of VideoProcessEngine under Robolectric, against the local API server
 * that WithApiServer starts for the class. It covers the bundled theme and filter lists, the theme
 * store with its banner, downloads of store and recommended themes, and how downloads fail. Each
 * test builds an engine through engine() and calls getVideoFunctions before any store load or
 * download. Results come back through listener objects whose fields the test polls with
 * Wait.until, which runs the main looper between checks. Downloaded themes are expected in the MV
 * list of the same engine and of an engine created afterwards.
 */
package com.yixia.weibo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.SurfaceView;

import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoEffectStoreModel;
import com.yixia.weibo.sdk.model.VideoFuncList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest extends WithApiServer {


	/**
	 * Robolectric's application, passed to getVideoFunctions; the copy-failure test uses its cache
	 * dir.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	static List<String> names(List<? extends VideoEffectModel> models) {
		List<String> names = new ArrayList<String>();
		// Iterates over a copy taken up front, since the engine may add to the list while names
		// are read, as it does after a download.
		for (VideoEffectModel m : new ArrayList<VideoEffectModel>(models)) {
			names.add(m.effectName);
		}
		return names;
	}

	static VideoProcessEngine engine() {
		// Every engine here uses the path clip.mp4 and the holder of a fresh SurfaceView; the
		// store serves engines made by this two-argument factory, unlike the three-argument one in
		// the refusal check.
		return VideoProcessEngine.createVideoProcessEngine("clip.mp4", new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
	}

	/** Records what a download reports; its callbacks come from the download thread. */
	static class Download implements OnAssetDownloadListener {
		/**
		 * Callbacks arrive on the download thread while the test thread reads, hence a
		 * copy-on-write list and volatile fields.
		 */
		final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
		volatile VideoEffectModel model;
		volatile Integer failed;

		public void onProgressChanged(int p) {
			progress.add(p);
		}

		public void onFailed(int errorCode) {
			failed = errorCode;
		}

		/**
		 * Only the overload that carries a model is recorded, and the tests wait on that model.
		 */
		public void onSuccess() {
		}

		public void onSuccess(VideoEffectModel m) {
			model = m;
		}
	}

	static class Store<T> implements OnStoreDataLoadListener<T> {
		volatile T result;

		/**
		 * A load reported as unsuccessful fails the assertion and never sets result, so a waiting
		 * caller does not go on with a failed load.
		 */
		public void onCompeltedFromNet(T result, boolean success, int code) {
			assertTrue(success);
			this.result = result;
		}
	}

	private Store<VideoEffectStoreModel> loadStore(VideoProcessEngine engine) {
		Store<VideoEffectStoreModel> store = new Store<VideoEffectStoreModel>();
		engine.loadEffectStore(5, store);
		// Blocks until the store result has been delivered on the main looper, so callers can read
		// store.result straight away.
		Wait.until(() -> store.result != null);
		return store;
	}

	private List<VideoEffectModel> mvList(VideoFuncList funcs) {
		// Entry 0 of effectFuncModels is the MV (theme) list and entry 1 the filter list, as the
		// first test shows.
		return funcs.effectFuncModels.get(0).currentEffectModels;
	}

	@Test
	public void listsBundledThemesAndFiltersWithTheRecommendedTheme() {
		VideoFuncList funcs = engine().getVideoFunctions(app);
		// The list is filled in after getVideoFunctions returns, so the test waits until all four
		// bundled themes are present.
		Wait.until(() -> mvList(funcs).size() == 4);
		assertEquals(List.of("Empty", "Sunny", "Spring", "Retro"), names(mvList(funcs)));
		assertEquals(List.of("Mono", "Warm"), names(funcs.effectFuncModels.get(1).currentEffectModels));
		assertEquals(11, funcs.effectFuncModels.get(1).currentEffectModels.get(0).effectType);
	}

	@Test
	public void noThemeListWhenTheBundledThemesCannotBeCopied() throws Exception {
		// A plain file named Theme blocks the folder the bundled themes would be copied into, so
		// the copy fails and the MV list is expected to be null rather than empty.
		assertTrue(new File(app.getCacheDir(), "Theme").createNewFile());
		VideoFuncList funcs = engine().getVideoFunctions(app, new Store<VideoEffectStoreModel>());
		assertNull(mvList(funcs));
	}

	@Test
	public void storeGivesBannerAndThemesAndRefusesThirdParties() {
		VideoProcessEngine engine = engine();
		engine.getVideoFunctions(app);
		Store<VideoEffectStoreModel> store = loadStore(engine);
		assertEquals(List.of("Forest", "Sunset"), names(store.result.getVideoEffectModels()));
		// The server rewrites each entry's download url to its own zip path for the store folder.
		assertEquals("https://api.vendor.example/zip/store/Sunset.zip", store.result.getVideoEffectModels().get(1).effectDownloadUrl);
		assertEquals("新主题上架", store.result.getVideoEffectStoreBannerModel().getTitle());
		assertTrue(store.result.getVideoEffectStoreBannerModel().getImageUrl().endsWith("/banner.png"));

		Store<VideoEffectStoreModel> refused = new Store<VideoEffectStoreModel>();
		// An engine from the three-argument factory gets no store result at all.
		VideoProcessEngine.createVideoProcessEngine("clip.mp4", new SurfaceView(app).getHolder(), app).loadEffectStore(5, refused);
		Wait.until(() -> true);
		assertNull(refused.result);
	}

	@Test
	public void downloadsStoreThemeAndListsItOnTheNextStart() {
		VideoProcessEngine engine = engine();
		VideoFuncList funcs = engine.getVideoFunctions(app);
		loadStore(engine);

		Download download = new Download();
		// The asset id is given as the name's hash code, and the engine is expected to resolve it
		// to the Sunset entry loaded just before.
		engine.downloadEffectAsset(5, "Sunset".hashCode(), download);
		Wait.until(() -> download.model != null);
		File folder = new File(engine.getThemeCacheDir(), "Downloads/MusicVideoDownloads/Sunset");
		assertEquals(folder.getPath(), download.model.effectPath);
		assertTrue(new File(folder, "sunset.mp3").isFile());
		// Once the download is unpacked into its folder, the zip next to that folder is expected
		// to be gone.
		assertFalse(new File(folder.getPath() + ".zip").exists());
		assertEquals(100, (int) download.progress.get(download.progress.size() - 1));
		assertTrue(names(mvList(funcs)).contains("Sunset"));

		VideoProcessEngine next = engine();
		Store<VideoEffectStoreModel> rest = new Store<VideoEffectStoreModel>();
		// A new engine lists the downloaded theme second to last in its MV list.
		List<String> mv = names(mvList(next.getVideoFunctions(app, rest)));
		assertEquals("Sunset", mv.get(mv.size() - 2));
		Wait.until(() -> rest.result != null);
		// Once Sunset is downloaded, the store on the next start offers only Forest.
		assertEquals(List.of("Forest"), names(rest.result.getVideoEffectModels()));
	}

	@Test
	public void failedDownloadsReachOnFailed() {
		VideoProcessEngine engine = engine();
		engine.getVideoFunctions(app);
		Store<VideoEffectStoreModel> store = loadStore(engine);
		VideoEffectModel forest = store.result.getVideoEffectModels().get(0);

		// A name that climbs out of the download folder is rejected at once with code 2; no wait
		// is needed because the failure is reported before the call returns.
		forest.effectName = "../Forest";
		Download outside = new Download();
		engine.downloadEffectAsset(5, forest.effectID, outside);
		assertEquals(Integer.valueOf(2), outside.failed);

		forest.effectName = "Forest";
		// An empty download url is also rejected at once, with code 0.
		forest.effectDownloadUrl = "";
		Download noUrl = new Download();
		engine.downloadEffectAsset(5, forest.effectID, noUrl);
		assertEquals(Integer.valueOf(0), noUrl.failed);

		// The server finds no Missing folder and answers 404, so this failure only arrives later,
		// on the download thread.
		forest.effectDownloadUrl = "https://api.vendor.example/zip/store/Missing.zip";
		Download missing = new Download();
		engine.downloadEffectAsset(5, forest.effectID, missing);
		Wait.until(() -> missing.failed != null);
		assertNull(missing.model);
	}

	@Test
	public void downloadsTheRecommendedThemeIntoItsOwnFolder() {
		VideoProcessEngine engine = engine();
		VideoFuncList funcs = engine.getVideoFunctions(app);
		Wait.until(() -> mvList(funcs).size() == 4);
		Download download = new Download();
		// Recommended themes are downloaded with 99 rather than the store's 5, and they land under
		// MusicVideoRecommendDownloads instead of MusicVideoDownloads.
		engine.downloadEffectAsset(99, "Spring".hashCode(), download);
		Wait.until(() -> download.model != null);
		assertTrue(new File(engine.getThemeCacheDir(), "Downloads/MusicVideoRecommendDownloads/Spring/theme.json").isFile());

		// On a new engine, Spring keeps its place at index 2 and now points at the downloaded
		// folder.
		List<VideoEffectModel> next = mvList(engine().getVideoFunctions(app));
		assertEquals("Spring", next.get(2).effectName);
		assertEquals(download.model.effectPath, next.get(2).effectPath);
	}
}
