/*
 * Copies the built-in theme, filter and music assets into a cache folder and turns the folders
 * there into effect, music and theme records. Every folder reader goes through loadTheme. It
 * parses the folder's theme.json and points musicPath at musicName.mp3 in that folder. The model
 * builders then wrap the record and set effectPath to the folder. prepareTheme has to run before
 * the asset readers, because they look only at the copied files under cacheDir. Folders without a
 * readable theme.json are skipped, so the lists simply come back shorter.
 */
package com.yixia.camera.demo.ui.record.helper;

import android.content.Context;
import android.content.res.AssetManager;

import com.yixia.camera.demo.log.Logger;
import com.yixia.camera.demo.utils.Constants;
import com.yixia.weibo.sdk.model.POThemeSingle;
import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoMusicModel;
import com.yixia.weibo.sdk.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 主题目录：每个主题一个目录，含 theme.json 和主题文件，有音乐的主题带 musicName.mp3
 */
public class ThemeHelper {

	private static final String THEME_JSON = "theme.json";

	/**
	 * Matched against the lower-cased file name. A name ends with at most one of these, so each
	 * audio file is listed once.
	 */
	private static final String[] AUDIO_SUFFIXES = { ".mp3", ".m4a", ".aac", ".wav" };

	/**
	 * 把内置的主题、滤镜和音乐复制到主题缓存目录
	 * 
	 * @return 内置主题目录，失败返回 null
	 */
	public static File prepareTheme(Context context, File cacheDir) {
		// All three copies share one try, so an IOException in any of them makes the method return
		// null even when earlier copies finished.
		try {
			copyAssets(context.getAssets(), "MusicVideoAssets", cacheDir);
			copyAssets(context.getAssets(), "FilterAssets", cacheDir);
			copyAssets(context.getAssets(), "MusicAssets", cacheDir);
			// Returns only the theme root, although filters and music were copied next to it.
			return new File(cacheDir, "MusicVideoAssets");
		} catch (IOException e) {
			Logger.e(e);
			return null;
		}
	}

	/**
	 * Recursive copy that keeps the asset path as the relative path under cacheDir; for example,
	 * MusicVideoAssets/Sunny/theme.json is written to cacheDir/MusicVideoAssets/Sunny/theme.json.
	 */
	private static void copyAssets(AssetManager assets, String path, File cacheDir) throws IOException {
		InputStream in;
		// Opening a folder as a file throws FileNotFoundException, which is how folders are told
		// apart from files; the catch then recurses into each entry.
		try {
			in = assets.open(path);
		} catch (FileNotFoundException e) {
			// 目录
			for (String name : assets.list(path)) {
				copyAssets(assets, path + "/" + name, cacheDir);
			}
			return;
		}
		File file = new File(cacheDir, path);
		// The recursion creates no folders itself, so the parent folders are made here before
		// writing.
		file.getParentFile().mkdirs();
		// The stream opened above is taken into the try, so both it and the output file are
		// closed.
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			copy(input, out);
		}
	}

	/**
	 * Copies in 8 KiB chunks until end of stream. Neither stream is closed here; the callers own
	 * them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * 按顺序读取内置主题（MusicVideoAssets，类型 5）或滤镜（FilterAssets，类型 11）
	 */
	public static ArrayList<VideoEffectModel> getVideoEffectModel(Context context, File cacheDir, String folder, String[] order) {
		ArrayList<VideoEffectModel> result = new ArrayList<VideoEffectModel>();
		// Any folder name other than FilterAssets gets type 5.
		int type = "FilterAssets".equals(folder) ? 11 : 5;
		// Walks the names in the given order, so the list follows it. Names without a readable
		// theme.json are dropped, so a missing folder shifts the later entries up.
		for (String name : order) {
			VideoEffectModel model = loadVideoEffectModel(new File(new File(cacheDir, folder), name), type);
			if (model != null) {
				result.add(model);
			}
		}
		return result;
	}

	/**
	 * 读取一个主题目录
	 */
	public static VideoEffectModel loadVideoEffectModelJson(File cacheDir, File themeFolder) {
		// cacheDir is not used; the folder is read as a theme of type 5.
		return loadVideoEffectModel(themeFolder, 5);
	}

	private static VideoEffectModel loadVideoEffectModel(File themeFolder, int type) {
		POThemeSingle theme = loadTheme(themeFolder, type);
		if (theme == null) {
			return null;
		}
		VideoEffectModel model = new VideoEffectModel(theme);
		model.effectPath = themeFolder.getPath();
		return model;
	}

	/**
	 * 读取一个音乐目录
	 */
	public static VideoMusicModel loadVideoMusicModelJson(File cacheDir, File musicFolder) {
		// Read as music (type 3) and marked local; the VideoMusicModel constructor takes its ID
		// from musicName.
		POThemeSingle theme = loadTheme(musicFolder, 3);
		if (theme == null) {
			return null;
		}
		VideoMusicModel model = new VideoMusicModel(theme, true);
		model.effectPath = musicFolder.getPath();
		return model;
	}

	/**
	 * 设置解压后的音乐的音乐信息
	 */
	public static void prepareMusicPath(File cacheDir, File musicFolder, VideoEffectModel model) {
		// Overwrites the model's music name, title and path with those read from the music folder;
		// the path points at musicName.mp3 inside that folder.
		POThemeSingle theme = loadTheme(musicFolder, 3);
		model.musicName = theme.musicName;
		model.musicTitle = theme.musicTitle;
		model.musicPath = theme.musicPath;
	}

	/**
	 * @return 内置主题的音乐
	 */
	public static ArrayList<POThemeSingle> getMVMusic(Context context, File cacheDir) {
		ArrayList<POThemeSingle> result = new ArrayList<POThemeSingle>();
		// Only built-in themes in THEME_ORDER with a non-empty musicName are kept, so a theme
		// without music, such as Empty, is left out.
		for (String name : Constants.THEME_ORDER) {
			POThemeSingle theme = loadTheme(new File(new File(cacheDir, "MusicVideoAssets"), name), 3);
			if (theme != null && StringUtils.isNotEmpty(theme.musicName)) {
				result.add(theme);
			}
		}
		return result;
	}

	/**
	 * @return 内置的音乐（MusicAssets）
	 */
	public static ArrayList<POThemeSingle> parseMusic(Context context, File cacheDir) {
		ArrayList<POThemeSingle> result = new ArrayList<POThemeSingle>();
		File[] folders = new File(cacheDir, "MusicAssets").listFiles();
		if (folders != null) {
			// Sorted by path so that the result does not depend on the order of listFiles.
			Arrays.sort(folders);
			for (File folder : folders) {
				POThemeSingle theme = loadTheme(folder, 3);
				if (theme != null) {
					result.add(theme);
				}
			}
		}
		return result;
	}

	/**
	 * @return 目录下的音频文件
	 */
	public static ArrayList<POThemeSingle> getSDCardMusic(Context context, String folder) {
		ArrayList<POThemeSingle> result = new ArrayList<POThemeSingle>();
		File[] files = new File(folder).listFiles();
		// A folder that is missing or cannot be listed gives an empty list.
		if (files == null) {
			return result;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			for (String suffix : AUDIO_SUFFIXES) {
				if (name.toLowerCase().endsWith(suffix) && file.isFile()) {
					// Strips the matched suffix; for example, a.mp3 gives a, which is used as the
					// theme name, music name and title.
					String title = name.substring(0, name.length() - suffix.length());
					try {
						POThemeSingle theme = new POThemeSingle(new JSONObject().put("themeName", title).put("musicName", title).put("musicTitle", title), 3);
						// The actual file path is set as the music path.
						theme.musicPath = file.getPath();
						result.add(theme);
					} catch (Exception e) {
						Logger.e(e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * 读取目录里的 theme.json，音乐路径为目录下的 musicName.mp3
	 * 
	 * @return 没有 theme.json 返回 null
	 */
	private static POThemeSingle loadTheme(File folder, int type) {
		File json = new File(folder, THEME_JSON);
		// Folders without theme.json give null, which the list readers drop.
		if (!json.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(json)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// Decoded as UTF-8 so that Chinese display names are read correctly.
			POThemeSingle theme = new POThemeSingle(new JSONObject(out.toString("UTF-8")), type);
			if (StringUtils.isNotEmpty(theme.musicName)) {
				// The music file is expected next to theme.json as musicName plus .mp3; for
				// example, the music name sunny gives Sunny/sunny.mp3.
				theme.musicPath = new File(folder, theme.musicName + ".mp3").getPath();
			}
			return theme;
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}
}
