/*
 * Robolectric tests of the engine's music handling, extending WithApiServer. The first test takes
 * the store track Piano through download, apply, reload and delete. It checks the progress, the
 * downloaded file, the applied title and the settings line the engine logs. The second lists the
 * audio files of a temporary folder and of an empty subfolder through loadLocalMusic. Both build
 * the engine with ThemeTest.engine and call getVideoFunctions and applyEffect before any music
 * call. They block on Wait.until for asynchronous results.
 */
package com.yixia.weibo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoMusicModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MusicTest extends WithApiServer {


	private final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Collects the callbacks of a music apply: progress values in order, the downloaded model and
	 * the last applied title. The list is copy-on-write and the other fields are volatile, so the
	 * waiting test thread sees the values the callbacks set.
	 */
	static class Apply implements VideoProcessEngine.OnMusicApplyListener {
		final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
		volatile VideoEffectModel downloaded;
		volatile String applied;

		public void onSuccess(String musicTitle) {
			applied = musicTitle;
		}

		public void onFailed(int errorCode) {
		}

		public void downloadAssetsProcess(int p) {
			progress.add(p);
		}

		public void downloadAssetsSuccess(VideoEffectModel m) {
			downloaded = m;
		}
	}

	/**
	 * Loads the music store through ThemeTest.Store and waits until a result list arrives.
	 */
	private List<VideoMusicModel> loadMusicStore(VideoProcessEngine engine) {
		ThemeTest.Store<List<VideoMusicModel>> store = new ThemeTest.Store<List<VideoMusicModel>>();
		engine.loadMusicStore(store);
		Wait.until(() -> store.result != null);
		return store.result;
	}

	@Test
	public void downloadsStoreMusicAppliesAndDeletesIt() {
		VideoProcessEngine engine = ThemeTest.engine();
		engine.getVideoFunctions(app);
		// A theme is applied and the surface created before any music call.
		engine.applyEffect(5, "Empty".hashCode(), null);
		engine.surfaceCreated(null);
		List<VideoMusicModel> music = loadMusicStore(engine);
		// Expected order: Piano, then the no-music entry, then Breeze, then Sunny and Retro, the
		// built-in themes that have music.
		assertEquals(List.of("Piano", "无音乐", "Breeze", "Sunny", "Retro"), ThemeTest.names(music));
		VideoMusicModel piano = music.get(0);
		// Piano is neither local nor downloaded yet, so it is online.
		assertTrue(piano.isOnline());

		Apply apply = new Apply();
		// The first apply of an online track downloads it. The wait ends on downloadAssetsSuccess,
		// and the last progress value must be 100.
		engine.applyMusic(piano, null, apply);
		Wait.until(() -> apply.downloaded != null);
		assertEquals(100, (int) apply.progress.get(apply.progress.size() - 1));
		// The track lands under the theme cache at Downloads/MusicDownloads/Piano/Piano.mp3.
		File mp3 = new File(engine.getThemeCacheDir(), "Downloads/MusicDownloads/Piano/Piano.mp3");
		assertTrue(mp3.isFile());

		// The second apply of the same track uses the file on disk; applied is checked right away,
		// with no wait.
		engine.applyMusic(piano, null, apply);
		assertEquals("钢琴曲", apply.applied);
		List<ShadowLog.LogItem> settings = ShadowLog.getLogsForTag("miaopai");
		// The latest settings line must contain concat: followed by the downloaded file's path and
		// a |.
		assertTrue(settings.get(settings.size() - 1).msg.contains("concat:" + mp3.getPath() + "|"));

		List<VideoMusicModel> again = loadMusicStore(engine);
		assertEquals(List.of("Piano", "无音乐", "Breeze", "Sunny", "Retro"), ThemeTest.names(again));
		// After reloading, Piano is no longer online because its file is now on disk.
		assertFalse(again.get(0).isOnline());

		// Index 2 is Breeze, a bundled track whose file is under MusicAssets/Breeze.
		engine.applyMusic(again.get(2), null, apply);
		assertEquals("微风", apply.applied);
		settings = ShadowLog.getLogsForTag("miaopai");
		assertTrue(settings.get(settings.size() - 1).msg.contains("MusicAssets/Breeze/breeze.mp3|"));
		// Index 1 is the no-music entry: the current music ID becomes EFFECT_ID_NONE_MUSIC and
		// sourcemusic disappears from the settings line.
		engine.applyMusic(again.get(1), null, apply);
		assertEquals("无音乐", apply.applied);
		assertEquals(VideoEffectModel.EFFECT_ID_NONE_MUSIC, engine.getCurrentVideoMusicEffectId());
		settings = ShadowLog.getLogsForTag("miaopai");
		assertFalse(settings.get(settings.size() - 1).msg.contains("sourcemusic"));

		// Deleting removes the track's folder. A second delete returns false because there is
		// nothing left to delete.
		assertTrue(engine.deleteOnlineMusic(piano));
		assertFalse(mp3.getParentFile().exists());
		assertFalse(engine.deleteOnlineMusic(piano));
	}

	@Test
	public void listsTheAudioFilesOfAFolder() throws Exception {
		// Two audio files, a text file and an empty folder; only the audio files should be listed,
		// sorted so that a comes before b.
		folder.newFile("b.m4a");
		folder.newFile("a.mp3");
		folder.newFile("notes.txt");
		File empty = folder.newFolder("empty");
		VideoProcessEngine engine = ThemeTest.engine();
		engine.getVideoFunctions(app);
		// Sunny is applied so the test can check that listing local music leaves the current music
		// name as sunny.
		engine.applyEffect(5, "Sunny".hashCode(), null);

		List<ArrayList<VideoMusicModel>> found = new CopyOnWriteArrayList<ArrayList<VideoMusicModel>>();
		VideoProcessEngine.OnLocalMusicLoadListener listener = new VideoProcessEngine.OnLocalMusicLoadListener() {
			public void onSuccess(ArrayList<VideoMusicModel> list) {
				found.add(list);
			}

			public void onFailed() {
			}
		};
		// found counts the callbacks, so each load is awaited separately by its list size.
		engine.loadLocalMusic(folder.getRoot().getPath(), listener);
		Wait.until(() -> found.size() == 1);
		assertEquals(List.of("a", "b"), ThemeTest.names(found.get(0)));
		// musicPath is the file itself, not a path built from a folder.
		assertEquals(new File(folder.getRoot(), "a.mp3").getPath(), found.get(0).get(0).musicPath);
		assertEquals("sunny", engine.getCurrentVideoMusicEffectName());

		// An empty folder still calls onSuccess, with an empty list.
		engine.loadLocalMusic(empty.getPath(), listener);
		Wait.until(() -> found.size() == 2);
		assertTrue(found.get(1).isEmpty());
	}
}
