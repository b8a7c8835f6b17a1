/*
 * Runs the video library end to end inside a Robolectric test, with a local HTTP server started
 * from the themes folder. One engine instance carries all the state. It is created on a dummy clip
 * and initialised, then lists its effect functions, loads the store, downloads and applies the
 * first store theme, and exports the clip. Each asynchronous step puts its result into an
 * AtomicReference, and the test blocks on Wait.until before reading it, so the steps run in order.
 * Last, a DownloaderService fetches the second store theme's URL, and the download provider is
 * queried until a finished row appears.
 */
package com.yixia.weibo.example;

import android.app.Application;
import android.database.Cursor;
import android.view.SurfaceView;

import com.sun.net.httpserver.HttpServer;
import com.yixia.weibo.sdk.OnAssetDownloadListener;
import com.yixia.weibo.sdk.VideoProcessEngine;
import com.yixia.weibo.sdk.Wait;
import com.yixia.weibo.sdk.download.DownloaderProvider;
import com.yixia.weibo.sdk.download.DownloaderService;
import com.yixia.weibo.sdk.model.VideoEffectFuncModel;
import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoEffectStoreModel;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

/**
 * The library used as an app uses it, under Robolectric (its host), with the API server stand-in:
 * lists the themes and filters, loads the store, downloads a theme, applies it, exports the clip,
 * and downloads a file with DownloaderService. It prints each result and stops with an error when
 * a step fails.
 * Run: mvn -q test -Dtest=VideoSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSdkExample {

	@Test
	public void run() throws Exception {
		HttpServer server = ApiServer.startAsProxy(new File("stubs/server/themes"));
		Application app = RuntimeEnvironment.getApplication();
		File clip = new File(app.getCacheDir(), "clip.mp4");
		// 200 * 1024 zero bytes give the engine an existing file at the clip path.
		Files.write(clip.toPath(), new byte[200 * 1024]);

		SurfaceView surface = new SurfaceView(app);
		VideoProcessEngine engine = VideoProcessEngine.createVideoProcessEngine(clip.getPath(), surface.getHolder());
		engine.init(new File(app.getCacheDir(), "common").getPath(), 1500, 10000);
		// Prints each effect function with its type ID, then the ID, name and Chinese name of
		// every effect it holds.
		for (VideoEffectFuncModel func : engine.getVideoFunctions(app).effectFuncModels) {
			System.out.println(func.effectFuncName + " (" + func.effectFuncTypeID + "):");
			for (VideoEffectModel effect : func.currentEffectModels) {
				System.out.println("  " + effect.effectID + " " + effect.effectName + " " + effect.effectNameChinese);
			}
		}

		AtomicReference<VideoEffectStoreModel> store = new AtomicReference<VideoEffectStoreModel>();
		// The listener ignores success and code and stores whatever result arrives, so a null
		// result would leave the wait below unsatisfied.
		engine.loadEffectStore(5, (result, success, code) -> store.set(result));
		Wait.until(() -> store.get() != null);
		System.out.println("store banner: " + store.get().getVideoEffectStoreBannerModel().getTitle());
		for (VideoEffectModel effect : store.get().getVideoEffectModels()) {
			System.out.println("  store theme " + effect.effectID + " " + effect.effectName + " " + effect.effectDownloadUrl);
		}

		// Takes the first store theme, so the store must list at least one; the download service
		// step further down also needs a second.
		VideoEffectModel theme = store.get().getVideoEffectModels().get(0);
		AtomicReference<Object> downloaded = new AtomicReference<Object>();
		// Either onFailed stores an Integer code here or the model-carrying onSuccess stores the
		// model; the no-argument onSuccess sets nothing, so the wait continues until one of the
		// other two fires.
		engine.downloadEffectAsset(5, theme.effectID, new OnAssetDownloadListener() {
			public void onProgressChanged(int progress) {
				System.out.println("  download " + progress + "%");
			}

			public void onFailed(int errorCode) {
				downloaded.set(errorCode);
			}

			public void onSuccess() {
			}

			public void onSuccess(VideoEffectModel model) {
				downloaded.set(model);
			}
		});
		Wait.until(() -> downloaded.get() != null);
		// The cast expects the model; if an error code was stored instead, it throws
		// ClassCastException and the run ends.
		VideoEffectModel model = (VideoEffectModel) downloaded.get();
		System.out.println("downloaded " + model.effectName + " to " + model.effectPath);

		// Previews the downloaded theme by its ID. onError throws so that a failed preview
		// surfaces as an exception.
		engine.applyEffect(5, model.effectID, new VideoProcessEngine.OnVideoPlayListener() {
			public void onBufferStart() {
			}

			public void onBufferEnd() {
				System.out.println("preview of " + model.effectName + " started");
			}

			public void onError(int errorCode) {
				throw new IllegalStateException("preview failed: " + errorCode);
			}

			public void onCompletion() {
			}
		});
		// In the preview test nothing is logged until the surface is reported created, so
		// applyEffect alone does not start the preview.
		engine.surfaceCreated(surface.getHolder());

		File out = new File(app.getCacheDir(), "out.mp4");
		AtomicReference<Boolean> exported = new AtomicReference<Boolean>();
		// Only onSuccess sets the flag; onFailed throws instead, so the wait below ends only on
		// success.
		engine.saveVideoToPath(out.getPath(), new VideoProcessEngine.OnVideoEncodingListener() {
			public void onProgressChanged(int progress) {
				System.out.println("  export " + progress + "%");
			}

			public void onSuccess() {
				exported.set(true);
			}

			public void onFailed(int errorCode) {
				throw new IllegalStateException("export failed: " + errorCode);
			}
		});
		Wait.until(() -> exported.get() != null);
		System.out.println("exported " + out + " (" + out.length() + " bytes)");

		// Builds and creates the service through Robolectric so its lifecycle callbacks run
		// without a device.
		DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
		// Uses the second store theme, so the store must list at least two.
		String url = store.get().getVideoEffectModels().get(1).effectDownloadUrl;
		service.startDownload("download", url, "", 1, 0);
		// Selection arguments for url=? AND status=?: the URL and the finished status as text.
		String[] where = { url, String.valueOf(DownloaderProvider.STATUS_DONE) };
		// Queries the provider until a row for that URL has STATUS_DONE, then prints every column
		// of that row once and returns true. The try-with-resources closes each cursor, including
		// those that have no row.
		Wait.until(() -> {
			try (Cursor c = app.getContentResolver().query(DownloaderProvider.CONTENT_URI, null, "url=? AND status=?", where, null)) {
				if (!c.moveToFirst()) {
					return false;
				}
				System.out.print("download service row:");
				for (int i = 0; i < c.getColumnCount(); i++) {
					System.out.print(" " + c.getColumnName(i) + "=" + c.getString(i));
				}
				System.out.println();
				return true;
			}
		});
		// Stops the server with no delay once every step has finished.
		server.stop(0);
	}
}
