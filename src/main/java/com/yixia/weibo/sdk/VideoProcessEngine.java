/*
 * Drives a native filter parser (UtilityAdapter) that previews a source video on a SurfaceHolder
 * with a chosen theme, filter, music and mute state, and exports the result to a file; it also
 * loads, downloads, unpacks and deletes theme and music packages. Preview and export both go
 * through getSetting, which turns the current effect, music path, mute flags, duration and bitrate
 * into one settings string for FilterParserInit, and restart frees and re-inits the parser
 * whenever one of these changes. getVideoFunctions must run first, since it builds the theme and
 * filter lists that effect lookups and downloads read and sets the static theme cache directory.
 * Store and music lists load on AsyncTasks and report through listeners, downloads run on a
 * six-thread pool keyed by URL, and each finished zip is unpacked under Downloads and added to the
 * theme and music lists. Native playback events arrive through ndkNotify, and export progress is
 * polled by a main-thread Handler.
 */
package com.yixia.weibo.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.yixia.camera.demo.log.Logger;
import com.yixia.camera.demo.ui.record.helper.ThemeHelper;
import com.yixia.camera.demo.utils.Constants;
import com.yixia.camera.demo.utils.ZipUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.api.HttpRequest;
import com.yixia.weibo.sdk.api.ThemeAPI;
import com.yixia.weibo.sdk.download.VideoDownloader;
import com.yixia.weibo.sdk.model.DataResult;
import com.yixia.weibo.sdk.model.POThemeSingle;
import com.yixia.weibo.sdk.model.VideoEffectFuncModel;
import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoEffectStoreBannerModel;
import com.yixia.weibo.sdk.model.VideoEffectStoreModel;
import com.yixia.weibo.sdk.model.VideoFuncList;
import com.yixia.weibo.sdk.model.VideoMusicModel;
import com.yixia.weibo.sdk.util.FileUtils;
import com.yixia.weibo.sdk.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频特效预览、主题与音乐的加载和下载、视频导出
 */
public class VideoProcessEngine implements UtilityAdapter.OnNativeListener,

SurfaceHolder.Callback {

	/**
	 * Surface the parser renders preview into; the engine registers itself as its callback, so
	 * preview can only start once surfaceCreated has run.
	 */
	private SurfaceHolder mSurface;

	/**
	 * mInputPath feeds the inputva setting; mOutputPath is set by saveVideoToPath and emitted as
	 * outputv only when exporting.
	 */
	private String mInputPath, mOutputPath;

	/**
	 * mNeedStartPreview records that an effect was applied before the surface existed, so
	 * surfaceCreated can call restart once; the two mute flags choose the mute code in getSetting.
	 */
	private boolean mIsPlaying, mSurfaceCreated, mNeedStartPreview,

	mThemeMute, mOrgiMute;

	/**
	 * Seconds since the epoch at creation, emitted as randomfactor in every settings string, so
	 * preview and export of one engine share the same value.
	 */
	private long mRandomFactor;

	/**
	 * Static so the static isDownloadedTheme can resolve download folders; the Context constructor
	 * and every getVideoFunctions call overwrite it for all instances, using the external cache
	 * when storage is mounted and the internal cache otherwise.
	 */
	private static File mThemeCacheDir;

	/**
	 * Result of ThemeHelper.prepareTheme; when it is null, getVideoFunctions skips loading any
	 * themes.
	 */
	private File mThemeDefaultDir;
	// 无特效无音乐的那个特效
	private static final int NO_THEME_INDEX = 0;

	/**
	 * Recommended themes found by checkThemeUpdate, keyed by download URL so a repeated check does
	 * not insert the same theme twice.
	 */
	public HashMap<String, POThemeSingle> mUrlMaps = new HashMap<String, POThemeSingle>();

	/**
	 * Message codes for mHandler: START begins the polling loop, PROGRESS polls, FAILED reports
	 * -1, END does nothing.
	 */
	private static final int HANDLER_ENCODING_START = 100, HANDLER_ENCODING_PROGRESS = 101, HANDLER_ENCODING_END = 102, HANDLER_ENCODING_FAILED = 103;

	private OnStoreDataLoadListener<VideoEffectStoreModel> onStoreDataLoadListener;

	private Context context;

	/**
	 * Shared instance; getInstance creates it lazily, while each createVideoProcessEngine call
	 * replaces it with a fresh engine.
	 */
	private static VideoProcessEngine _ins;

	private String videoAuthor;

	private VideoEffectModel mVideoEffectModel;

	private OnVideoPlayListener mOnVideoPlayListener;

	private VideoMusicModel videoMusicModel;

	private String mTemperature, mCity;

	private String mEffectCommonPath, mMusicPath;

	/**
	 * Bitrate is 1500 until init overrides it; duration is in milliseconds and is emitted in
	 * seconds by getSetting.
	 */
	private int mVideoBitrate = 1500, mVideoDuration;

	private OnVideoEncodingListener mOnVideoEncodingListener;

	/**
	 * Static authority code read by loadEffectStore, loadMusicData and getVideoThemes; the
	 * two-argument factory sets 10001, the factory taking a Context sets 10000, and it stays 0 if
	 * neither factory has run.
	 */
	private static int userAuthority;

	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds, that is seven days.
	 */
	private static final long LICENSE_TIME = 7L * 24L * 60L * 60L * 1000L;

	/**
	 * Theme list (type 5) and filter list (type 11) built by getVideoFunctions; their
	 * currentEffectModels are what applyEffect(int, int, ...) searches.
	 */
	private VideoEffectFuncModel mvVideoEffectFuncModel, filterVideoEffectFuncModel;

	/**
	 * Themes downloadable by effect ID through downloadEffectAsset; filled by store loads and by
	 * checkThemeUpdate.
	 */
	private List<VideoEffectModel> themeDownloadList;

	/**
	 * Music entries searched by getVideoMusicModel(int); loadMusicData replaces the whole list,
	 * while getVideoFunctions, loadDownlaodedTheme and unZipThemeFile append to it.
	 */
	private List<VideoMusicModel> musicDownloadList;

	public void setVideoMusicModel(VideoMusicModel videoMusicModel) {
		this.videoMusicModel = videoMusicModel;
	}

	public String getVideoAuthor() {
		return videoAuthor;
	}

	public void setVideoAuthor(String videoAuthor) {
		this.videoAuthor = videoAuthor;
	}

	public VideoProcessEngine() {

	}

	/**
	 * With a null context the engine keeps no context and leaves the shared cache directory as it
	 * was.
	 */
	public VideoProcessEngine(Context context) {
		if (context == null) return;
		this.context = context;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mThemeCacheDir = new File(context.getExternalCacheDir(), "Theme");
		} else {
			mThemeCacheDir = new File(context.getCacheDir(), "Theme");
		}

	}

	/**
	 * Synchronized lazy creation; a later call with another context returns the existing engine
	 * unchanged.
	 */
	public static synchronized VideoProcessEngine getInstance(Context context) {
		if (_ins == null) {
			_ins = new VideoProcessEngine(context);
		}
		return _ins;
	}

	/**
	 * Binds the engine to a source path and surface through the no-argument constructor, so
	 * context stays null until getVideoFunctions sets it and getSDCardMusic returns an empty list
	 * until then.
	 */
	public static VideoProcessEngine createVideoProcessEngine(String inputVideoPath, SurfaceHolder surface) {
		_ins = new VideoProcessEngine();
		_ins.mInputPath = inputVideoPath;
		_ins.mSurface = surface;
		_ins.mSurface.addCallback(_ins);
		// The preview surface buffer is fixed at 480 × 480.
		_ins.mSurface.setFixedSize(480, 480);
		_ins.mRandomFactor = System.currentTimeMillis() / 1000;
		userAuthority = 10001;
		Log.d("VCameraRecorder", "version 3.0");
		return _ins;
	}

	/**
	 * Same binding as the two-argument factory, plus the Context kept statically for the export
	 * Toast and the forbidden MV and filter lists copied from Constants.
	 */
	public static VideoProcessEngine createVideoProcessEngine(String inputVideoPath, SurfaceHolder surface, Context context) {
		_ins = new VideoProcessEngine();
		_ins.mInputPath = inputVideoPath;
		_ins.mSurface = surface;
		_ins.mSurface.addCallback(_ins);
		_ins.mSurface.setFixedSize(480, 480);
		_ins.mRandomFactor = System.currentTimeMillis() / 1000;
		previewContext = context;
		userAuthority = 10000;
		loadForbiddenMVList();
		loadForbiddenFilterList();

		Log.d("VCameraRecorder", "yixia recorder version 3.0");

		return _ins;
	}

	/**
	 * Copies of Constants.FORBIDDEN_MV_ORDER and FORBIDDEN_FILTER_ORDER, rebuilt on each call of
	 * the Context factory.
	 */
	private static ArrayList<String> forbiddenMVList;

	private static ArrayList<String> forbiddenFilterList;

	/**
	 * The list is recreated on each call, so repeated factory calls never stack entries; an empty
	 * constant array leaves an empty list rather than null.
	 */
	private static void loadForbiddenMVList() {
		forbiddenMVList = new ArrayList<String>();
		if(Constants.FORBIDDEN_MV_ORDER.length <= 0){
			return;
		}
		for (String mvThemeName : Constants.FORBIDDEN_MV_ORDER) {
			forbiddenMVList.add(mvThemeName);
		}
	}

	private static void loadForbiddenFilterList() {
		forbiddenFilterList = new ArrayList<String>();
		if(Constants.FORBIDDEN_FILTER_ORDER.length <= 0){
			return;
		}
		for (String mvThemeName : Constants.FORBIDDEN_FILTER_ORDER) {
			forbiddenFilterList.add(mvThemeName);
		}
	}

	public File getThemeCacheDir() {
		return mThemeCacheDir;
	}

	public File getThemeDefaultDir() {
		return mThemeDefaultDir;
	}

	private static Context previewContext;

	/**
	 * Should run before preview or export, since the common path, bitrate and duration all feed
	 * getSetting.
	 */
	public void init(String effectCommonPath, int videoBitrate, int videoDuration) {
		mEffectCommonPath = effectCommonPath;
		mVideoBitrate = videoBitrate;
		mVideoDuration = videoDuration;
	}

	/**
	 * Pause and resume only toggle the native pause flag and mIsPlaying; the current settings stay
	 * in place.
	 */
	public void pause() {
		mIsPlaying = false;
		UtilityAdapter.FilterParserPause(true);
	}

	public void resume() {
		mIsPlaying = true;
		UtilityAdapter.FilterParserPause(false);
	}

	/**
	 * Frees the native parser; restart depends on this running before it re-initialises.
	 */
	public void release() {
		mIsPlaying = false;
		UtilityAdapter.FilterParserFree();
	}

	/**
	 * Returns without storing the listener when userAuthority is 10000; otherwise stores it and
	 * loads only for type 5, ignoring other IDs.
	 */
	public void loadEffectStore(int effectFuncTypeID, OnStoreDataLoadListener<VideoEffectStoreModel> listener) {

		if (userAuthority == 10000) {
			Logger.d("VideoProcessEngine", "permission denied current userlevel is thirdplatformauthority");
			return;
		}
		this.onStoreDataLoadListener = listener;

		if (effectFuncTypeID == 5) {

			loadStoreMvData();

		}
	}

	private OnStoreDataLoadListener<List<VideoMusicModel>> onMusicStoreDataLoadListener;

	/**
	 * The listener is called from loadMusicData's onPostExecute; a later call replaces it, so only
	 * the most recent caller is notified.
	 */
	public void loadMusicStore(OnStoreDataLoadListener<List<VideoMusicModel>> listener) {

		this.onMusicStoreDataLoadListener = listener;

		loadMusicData();

	}

	private ArrayList<VideoMusicModel> localMusicList;

	private OnLocalMusicLoadListener onLocalMusicLoadListener;

	public void loadLocalMusic(String filePath, OnLocalMusicLoadListener listener) {

		this.onLocalMusicLoadListener = listener;

		loadSDCardMusic(filePath);

	}

	/**
	 * Fetches the store banner and the themes returned by ThemeAPI.getThemes(20) off the main
	 * thread, wraps each as a VideoEffectModel, then on the main thread hands the model to the
	 * listener and adds its themes to themeDownloadList so downloadEffectAsset can find them by
	 * ID.
	 */
	private void loadStoreMvData() {

		AsyncTask<Void, Void, VideoEffectStoreModel> asyncTask = new AsyncTask<Void, Void, VideoEffectStoreModel>() {

			@SuppressWarnings("unchecked")
			@Override
			protected VideoEffectStoreModel doInBackground(Void... params) {
				VideoEffectStoreModel videoEffectStoreModel = new VideoEffectStoreModel();

				
				VideoEffectStoreBannerModel videoEffectStoreBannerModel = ThemeAPI.getVideoEffectStoreBannerModel();
				videoEffectStoreModel.setVideoEffectStoreBannerModel(videoEffectStoreBannerModel);

				DataResult<POThemeSingle> d = ThemeAPI.getThemes(20);

				List<VideoEffectModel> result = new ArrayList<VideoEffectModel>();
				// A null or empty API result yields an empty theme list rather than null, so
				// onPostExecute still reports success.
				if (d != null && d.result != null && d.result.size() > 0) {
					for (int i = 0; i < d.result.size(); i++) {
						VideoEffectModel videoEffectModel = new VideoEffectModel(d.result.get(i));
						result.add(videoEffectModel);
					}
				}

				videoEffectStoreModel.setVideoEffectModels(result);
				return videoEffectStoreModel;

			}

			@Override
			protected void onPostExecute(VideoEffectStoreModel result) {
				if (result != null) {
					onStoreDataLoadListener.onCompeltedFromNet(result, true, 0);
					// When the download list is empty the store's own list object becomes it, so
					// later additions to themeDownloadList also show in that store model.
					if (themeDownloadList == null || themeDownloadList.size() <= 0) {
						themeDownloadList = result.getVideoEffectModels();
					} else {
						for(VideoEffectModel v : result.getVideoEffectModels())
						{
							themeDownloadList.add(v);
						}
					}
				} else {
					onStoreDataLoadListener.onCompeltedFromNet(result, false, 1);
				}
			}
		};

		asyncTask.execute();

	}

	/**
	 * Same fetch as loadStoreMvData, but themes whose effectID already appears among the locally
	 * loaded themes are removed first, and nothing is reported when the local theme list is
	 * missing.
	 */
	private void loadStoreMvDataHasNoDownloaded() {

		AsyncTask<Void, Void, VideoEffectStoreModel> asyncTask = new AsyncTask<Void, Void, VideoEffectStoreModel>() {

			@SuppressWarnings("unchecked")
			@Override
			protected VideoEffectStoreModel doInBackground(Void... params) {
				VideoEffectStoreModel videoEffectStoreModel = new VideoEffectStoreModel();

				VideoEffectStoreBannerModel videoEffectStoreBannerModel = ThemeAPI.getVideoEffectStoreBannerModel();
				videoEffectStoreModel.setVideoEffectStoreBannerModel(videoEffectStoreBannerModel);

				DataResult<POThemeSingle> d = ThemeAPI.getThemes(20);

				List<VideoEffectModel> result = new ArrayList<VideoEffectModel>();
				if (d != null && d.result != null && d.result.size() > 0) {
					for (int i = 0; i < d.result.size(); i++) {
						VideoEffectModel videoEffectModel = new VideoEffectModel(d.result.get(i));
						result.add(videoEffectModel);
					}
				}

				videoEffectStoreModel.setVideoEffectModels(result);
				return videoEffectStoreModel;

			}

			@Override
			protected void onPostExecute(VideoEffectStoreModel result) {
				if (result != null) {
					if (mvVideoEffectFuncModel != null && mvVideoEffectFuncModel.currentEffectModels != null) {
						// 去掉本地已有的主题
						List<VideoEffectModel> list = new ArrayList<VideoEffectModel>();
						// Iteration runs over a copy while removal hits the original list, since
						// removing from the list being iterated would throw
						// ConcurrentModificationException.
						for (VideoEffectModel v : result.getVideoEffectModels()) {
							list.add(v);
						}
						for (VideoEffectModel v : list) {
							for (VideoEffectModel v2 : mvVideoEffectFuncModel.currentEffectModels) {
								// Matching is by effectID; for example store IDs 7, 8 and 9 with a
								// local theme 8 leave 7 and 9.
								if (v.effectID == v2.effectID) {
									result.getVideoEffectModels().remove(v);
								}
							}
						}
						onStoreDataLoadListener.onCompeltedFromNet(result, true, 0);
						if (themeDownloadList == null || themeDownloadList.size() <= 0) {
							themeDownloadList = result.getVideoEffectModels();
						} else {
							themeDownloadList.addAll(result.getVideoEffectModels());
						}
					}
				} else {
					onStoreDataLoadListener.onCompeltedFromNet(result, false, 1);
				}
			}
		};

		asyncTask.execute();

	}

	/**
	 * Parses music packages under the theme cache directory into VideoMusicModels built with the
	 * flag true, the same constructor used for SD-card and MV music.
	 */
	public List<VideoMusicModel> getLocalMusic() {
		ArrayList<POThemeSingle> d = ThemeHelper.parseMusic(context, mThemeCacheDir);
		List<VideoMusicModel> result = new ArrayList<VideoMusicModel>();
		VideoMusicModel videoMusicModel;
		for (POThemeSingle p : d) {
			videoMusicModel = new VideoMusicModel(p, true);
			com.yixia.weibo.sdk.util.Log.e("videoMusicModel.effectID " + videoMusicModel.effectID);
			result.add(videoMusicModel);
		}
		return result;
	}

	/**
	 * A network call, so loadMusicData runs it on its background thread; entries whose unpacked
	 * folder exists get the mp3 path from getMusicPath and are marked downloaded.
	 */
	public List<VideoMusicModel> getOnlineMusic() {
		ArrayList<POThemeSingle> d = ThemeAPI.getThemeMusic();
		List<VideoMusicModel> result = new ArrayList<VideoMusicModel>();

		if (d != null && d.size() > 0) {
			for (int i = 0; i < d.size(); i++) {
				VideoMusicModel videoMusicModel = new VideoMusicModel(d.get(i));
				if (isDownloadedTheme(videoMusicModel)) {
					videoMusicModel.musicPath = getMusicPath(videoMusicModel);
					videoMusicModel.setDownloaded(true);
				}

				result.add(videoMusicModel);
			}

			return result;

		}
		return result;

	}

	/**
	 * Runs getSDCardMusic on a background thread and stores the list in localMusicList before
	 * calling onSuccess on the main thread.
	 */
	private void loadSDCardMusic(String filePath) {

		AsyncTask<String, Void, ArrayList<VideoMusicModel>> asyncTask = new AsyncTask<String, Void, ArrayList<VideoMusicModel>>() {

			@SuppressWarnings("unchecked")
			@Override
			protected ArrayList<VideoMusicModel> doInBackground(String... params) {

				ArrayList<VideoMusicModel> result = new ArrayList<VideoMusicModel>();

				// Without a path argument the result is an empty list.
				if (params.length > 0) {
					result.addAll(getSDCardMusic(params[0]));
				}

				return result;

			}

			@Override
			protected void onPostExecute(ArrayList<VideoMusicModel> result) {

				if (result != null) {
					localMusicList = result;
					onLocalMusicLoadListener.onSuccess(localMusicList);
				} else {
					onLocalMusicLoadListener.onFailed();
				}
			}
		};

		asyncTask.execute(filePath);

	}

	/**
	 * ThemeHelper scans filePath; a null context short-circuits to an empty list.
	 */
	private List<VideoMusicModel> getSDCardMusic(String filePath) {
		List<VideoMusicModel> result = new ArrayList<VideoMusicModel>();
		if (context == null) return result;
		ArrayList<POThemeSingle> d = ThemeHelper.getSDCardMusic(context, filePath);

		for (POThemeSingle p : d) {
			VideoMusicModel videoMusicModel = new VideoMusicModel(p, true);
			Logger.d("videoMusicModel.effectID " + videoMusicModel.effectID);
			result.add(videoMusicModel);
		}
		return result;
	}

	/**
	 * Placeholder entry with EFFECT_ID_NONE_MUSIC and an empty musicPath; getSetting adds
	 * sourcemusic only for a non-empty path, so applying it gives no theme music.
	 */
	private VideoMusicModel getNoMusicVideoMusicModel() {
		VideoMusicModel mVideoMusicModel = new VideoMusicModel();
		mVideoMusicModel.effectID = VideoEffectModel.EFFECT_ID_NONE_MUSIC;
		mVideoMusicModel.effectName = "无音乐";
		mVideoMusicModel.effectNameChinese = "无音乐";
		mVideoMusicModel.musicName = "无音乐";
		mVideoMusicModel.musicTitle = "无音乐";
		mVideoMusicModel.musicPath = "";
		return mVideoMusicModel;
	};

	/**
	 * Builds the music picker list in a fixed order: online music only when userAuthority is
	 * 10001, then the no-music entry, parsed local music, and music from MV packages; the result
	 * then replaces musicDownloadList.
	 */
	private void loadMusicData() {

		AsyncTask<Void, Void, List<VideoMusicModel>> asyncTask = new AsyncTask<Void, Void, List<VideoMusicModel>>() {

			@SuppressWarnings("unchecked")
			@Override
			protected List<VideoMusicModel> doInBackground(Void... params) {

				List<VideoMusicModel> result = new ArrayList<VideoMusicModel>();

				if (userAuthority == 10001) {
					result.addAll(getOnlineMusic());
				}

				result.add(getNoMusicVideoMusicModel());

				result.addAll(getLocalMusic());

				result.addAll(loadMVMusicData());

				return result;

			}

			@Override
			protected void onPostExecute(List<VideoMusicModel> result) {

				if (result != null) {
					onMusicStoreDataLoadListener.onCompeltedFromNet(result, true, 0);

					musicDownloadList = result;

				} else {
					onMusicStoreDataLoadListener.onCompeltedFromNet(result, false, 1);
				}
			}
		};

		asyncTask.execute();

	}

	/**
	 * 应用效果，此操作会重新启动当前预览流程
	 * 
	 * @param effect
	 *            预设的信息包括效果的单位图片路径，声音效果值等信息
	 */
	public void applyEffect(VideoEffectModel effect, OnVideoPlayListener listener) {
		// Type 5 stores the effect, the listener and the effect's music path; type 11 swaps only
		// the effect, keeping the previous music path and listener; any other type changes nothing
		// but still restarts preview.
		if (effect.effectType == 5) {
			this.mVideoEffectModel = effect;
			this.mOnVideoPlayListener = listener;
			mMusicPath = mVideoEffectModel.musicPath;
		} else if (effect.effectType == 11) {
			this.mVideoEffectModel = effect;
		}
		// Before the surface exists there is nothing to render into, so the request is deferred
		// until surfaceCreated.
		if (mSurfaceCreated) {
			restart();
		} else {
			mNeedStartPreview = true;
		}
	}

	/**
	 * 更换音乐路径，不会重新启动预览
	 * 
	 * @param v
	 *            需要使用的音乐
	 */
	public void changeMusic(VideoMusicModel v) {
		// Only the path changes; the new music is heard after the next restart, for example from
		// applyEffect or applyMute.
		mMusicPath = v.musicPath;
	}

	/**
	 * Linear search of the theme list by effectID, returning null when absent;
	 * mvVideoEffectFuncModel must already have been built by getVideoFunctions.
	 */
	public VideoEffectModel getVideoEffectModel(int effectID) {
		for (VideoEffectModel v : mvVideoEffectFuncModel.currentEffectModels) {
			if (v.effectID == effectID) {
				return v;
			}
		}
		return null;
	}

	public VideoEffectModel getVideoEffectModelForFilter(int effectID) {
		for (VideoEffectModel v : filterVideoEffectFuncModel.currentEffectModels) {
			if (v.effectID == effectID) {
				return v;
			}
		}
		return null;
	}

	private int currenteffectFuncType;

	/**
	 * 应用效果，此操作会重新启动当前预览流程
	 * 
	 * @param effectFuncTypeID
	 *            需要应用的效果功能列表中的功能选项
	 * @param effectID
	 *            需要应用的效果功能列表中的功能选项下面的某一项
	 */
	public void applyEffect(int effectFuncTypeID, int effectID, OnVideoPlayListener listener) {
		this.mOnVideoPlayListener = listener;
		// The music model is created on first use so the fields below can be written into it.
		if (videoMusicModel == null) {
			videoMusicModel = new VideoMusicModel();
		}
		// The function type picks which list is searched; an ID missing from that list sets
		// mVideoEffectModel to null, and getSetting then emits only randomfactor.
		if ((effectFuncTypeID == 5)) {
			currenteffectFuncType = 5;
			mVideoEffectModel = getVideoEffectModel(effectID);
		} else if (effectFuncTypeID == 11) {
			currenteffectFuncType = 11;
			mVideoEffectModel = getVideoEffectModelForFilter(effectID);

		}

		if (mVideoEffectModel != null) {
			mMusicPath = mVideoEffectModel.musicPath;

			// The current music ID is the hash of the music name, the same derivation
			// loadDownlaodedTheme and unZipThemeFile use, so getCurrentVideoMusicEffectId lines up
			// with entries in musicDownloadList.
			if (StringUtils.isNotEmpty(mVideoEffectModel.musicName)) {
				videoMusicModel.effectID = mVideoEffectModel.musicName.hashCode();
				videoMusicModel.musicName = mVideoEffectModel.musicName;
			} else {
				videoMusicModel.effectID = VideoMusicModel.EFFECT_ID_NONE_MUSIC;
				videoMusicModel.musicName = mVideoEffectModel.musicName;
			}

			videoMusicModel.musicPath = mVideoEffectModel.musicPath;
			videoMusicModel.musicTitle = mVideoEffectModel.musicTitle;
		}

		if (mSurfaceCreated) {
			restart();
		} else {
			mNeedStartPreview = true;
		}

	}

	private boolean isAllowedUse(VideoEffectModel mVideoEffectModel, int effectFuncTypeID) {
		return true;

	}

	/**
	 * Every settings change goes through a full free-and-init cycle; preview settings carry no
	 * outputv.
	 */
	public void restart() {
		release();
		UtilityAdapter.FilterParserInit(getSetting(false), mSurface.getSurface());
	}

	/**
	 * Returns 0 when no music model has been set.
	 */
	public int getCurrentVideoMusicEffectId() {
		if (videoMusicModel != null) {
			return videoMusicModel.effectID;
		}
		return 0;
	}

	public String getCurrentVideoMusicEffectName() {
		if (videoMusicModel != null) {
			return videoMusicModel.musicName;
		}
		return "";
	}

	/**
	 * Unlike applyEffect, restarts at once without checking mSurfaceCreated.
	 */
	public void applyMusic(VideoMusicModel videoMusicModel, OnVideoPlayListener listener) {
		this.videoMusicModel = videoMusicModel;
		mMusicPath = videoMusicModel.musicPath;
		this.mOnVideoPlayListener = listener;
		restart();

	}

	/**
	 * getVideoMusicModel returns a blank model rather than null on a miss, so the effectID
	 * comparison is what rejects unknown IDs; on a miss nothing changes and no restart happens.
	 */
	public void applyMusic(int musicID, OnVideoPlayListener listener) {
		VideoMusicModel videoMusicModel = getVideoMusicModel(musicID);
		if (videoMusicModel == null || videoMusicModel.effectID != musicID) {
			return;
		}
		this.videoMusicModel = videoMusicModel;

		mMusicPath = videoMusicModel.musicPath;
		this.mOnVideoPlayListener = listener;
		restart();

	}

	/**
	 * Three paths: an unpacked package is reloaded from its JSON and applied by its effectID; a
	 * non-online entry is applied directly; an online one not yet on disk is downloaded, with
	 * progress mirrored into theme.downloadProgress, and the caller hears downloadAssetsSuccess
	 * while the music itself is not applied.
	 */
	public void applyMusic(final VideoMusicModel theme, OnVideoPlayListener listener, final OnMusicApplyListener applyListener) {
		if (isDownloadedTheme(theme)) {
			VideoMusicModel downloadedTheme = getVideoMusicModel(theme);
			// Applying by ID takes effect only if the reloaded model's effectID is present in
			// musicDownloadList.
			applyMusic(downloadedTheme.effectID, listener);
			applyListener.onSuccess(downloadedTheme.musicTitle);
			Logger.e("videoProcessEngine.getCurrentVideoMusicEffectId() " + getCurrentVideoMusicEffectId());
			Logger.e("videoProcessEngine.getCurrentVideoMusicEffectId() " + getVideoMusicModel(getCurrentVideoMusicEffectId()).musicName);
		} else {
			if (!theme.isOnline()) {
				applyMusic(theme.effectID, listener);
				applyListener.onSuccess(theme.musicTitle);
				Logger.e("videoProcessEngine.getCurrentVideoMusicEffectId() " + getCurrentVideoMusicEffectId());
				Logger.e("videoProcessEngine.getCurrentVideoMusicEffectId() " + getVideoMusicModel(getCurrentVideoMusicEffectId()).musicName);
				return;
			}

			downloadMusicAsset(theme.effectID, new OnAssetDownloadListener() {

				@Override
				public void onSuccess() {

				}

				@Override
				public void onProgressChanged(int progress) {

					applyListener.downloadAssetsProcess(progress);
					theme.downloadProgress = progress;

				}

				@Override
				public void onFailed(int errorCode) {
					applyListener.onFailed(errorCode);

				}

				@Override
				public void onSuccess(VideoEffectModel videoEffectModel) {

					applyListener.downloadAssetsSuccess(videoEffectModel);

				}

			});
		}

	}

	/**
	 * Only the unpacked folder under Downloads/MusicDownloads is removed, and the model's local
	 * flag is set from the delete result.
	 */
	public boolean deleteOnlineMusic(VideoMusicModel theme) {

		if (isDownloadedTheme(theme)) {

			File fileDirectory = new File(mThemeCacheDir, "Downloads");
			File path = new File(fileDirectory, "MusicDownloads");
			// An effectName that would resolve outside the MusicDownloads folder, such as one
			// containing ../, is refused before anything is deleted.
			if (!isInsideDir(path, theme.effectName)) {
				Logger.d("videoProcessEngine", theme.effectNameChinese + "delete failed");
				return false;
			}
			final String musicPath = FileUtils.concatPath(path.getPath(), theme.effectName);
			File musicFile = new File(musicPath);

			boolean result = delete(musicFile);
			if (result) {
				Logger.d("videoProcessEngine", theme.effectNameChinese + "delete success");
				theme.setLocal(false);
				return true;

			} else {
				Logger.d("videoProcessEngine", theme.effectNameChinese + "delete failed");
				theme.setLocal(true);
				return false;
			}

		} else {
			Logger.d("videoProcessEngine", "is not downloaded theme");
			return false;
		}
	}

	/**
	 * Compares canonical paths so . and .. segments and symbolic links are resolved first; the
	 * appended separator stops a name like ../MusicDownloads2 from passing as inside
	 * MusicDownloads.
	 */
	private static boolean isInsideDir(File dir, String name) {
		if (dir == null || name == null) {
			return false;
		}
		try {
			String base = dir.getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Recursive delete that ignores the results for children and returns whether the top entry
	 * itself was removed; a path that is neither file nor directory, such as a missing one, counts
	 * as deleted.
	 */
	private boolean delete(File file) {
		if (file.isFile()) {
			return file.delete();
		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				return file.delete();
			}
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			return file.delete();
		}
		return true;

	}

	/**
	 * 应用静音效果
	 * 
	 * @param themeMusicMute
	 *            true为主题音乐静音
	 * @param orgiMusicMute
	 *            true为原声静音
	 */
	public void applyMute(boolean themeMusicMute, boolean orgiMusicMute) {
		// Both flags are read by getSetting, so the restart is what makes the new mute code take
		// effect.
		mThemeMute = themeMusicMute;
		mOrgiMute = orgiMusicMute;
		restart();
	}

	/**
	 * 将当前的视频预览输出到制定路径,此操作会重新启动当前预览流程并维持时间同步，停止预览，回收视频编码相关内存
	 * 
	 * @param outputPath
	 *            输出到视频的路径
	 * @param listener
	 *            回调接口
	 */
	public void saveVideoToPath(String outputPath, OnVideoEncodingListener listener) {

		mOnVideoEncodingListener = listener;

		if (!isAllowedUse(mVideoEffectModel, currenteffectFuncType)) {
			Toast.makeText(previewContext, "当前主题不可以直接使用", Toast.LENGTH_SHORT).show();
			mHandler.removeMessages(HANDLER_ENCODING_START);
			mHandler.removeMessages(HANDLER_ENCODING_PROGRESS);
			mHandler.removeMessages(HANDLER_ENCODING_END);
			mHandler.removeMessages(HANDLER_ENCODING_FAILED);
			mHandler.sendEmptyMessage(HANDLER_ENCODING_FAILED);
			return;
		}
		mOutputPath = outputPath;

		// The preview parser is freed and re-initialised with output settings and no surface, so
		// export replaces the preview rather than running beside it.
		UtilityAdapter.FilterParserFree();
		UtilityAdapter.FilterParserInit(getSetting(true), null);

		// Stale polling messages from an earlier export are cleared before START begins a new
		// polling loop.
		mHandler.removeMessages(HANDLER_ENCODING_START);
		mHandler.removeMessages(HANDLER_ENCODING_PROGRESS);
		mHandler.removeMessages(HANDLER_ENCODING_END);
		mHandler.sendEmptyMessage(HANDLER_ENCODING_START);

	}

	/**
	 * 获得当前全部视频视觉效果功能，目前功能只有主题和滤镜功能 此操作不会启动预览
	 * 
	 * @return 返回当前全部功能视觉效果
	 */
	public VideoFuncList getVideoFunctions(Context context) {
		// Builds the theme (5) and filter (11) function lists, resolves the cache directory,
		// prepares bundled themes and loads installed ones; it must run before any effect ID
		// lookup.
		this.context = context;

		// 默认支持视频效果，音乐相关功能
		mVideoFuncList = new VideoFuncList();

		mvVideoEffectFuncModel = getMvVideoEffectFuncModel();

		filterVideoEffectFuncModel = getFilterVideoEffectFuncModel();

		mVideoFuncList.effectFuncModels.add(mvVideoEffectFuncModel);
		mVideoFuncList.effectFuncModels.add(filterVideoEffectFuncModel);

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mThemeCacheDir = new File(context.getExternalCacheDir(), "Theme");
		} else {
			mThemeCacheDir = new File(context.getCacheDir(), "Theme");
		}
		// prepareTheme's result gates theme loading; a null directory leaves both
		// currentEffectModels lists unset.
		mThemeDefaultDir = ThemeHelper.prepareTheme(context, mThemeCacheDir);

		if (mThemeDefaultDir != null) {
			getVideoThemes();
		}

		if (musicDownloadList == null) {
			musicDownloadList = new ArrayList<VideoMusicModel>();
		}
		// Music bundled in MV packages is appended so getVideoMusicModel can find it.
		musicDownloadList.addAll(loadMVMusicData());

		return mVideoFuncList;
	}

	/**
	 * 获得当前全部视频视觉效果功能，目前功能只有主题和滤镜功能 此操作不会启动预览
	 * 
	 * @param listener
	 *            等待回调
	 * @return 返回当前全部功能视觉效果
	 */
	public VideoFuncList getVideoFunctions(Context context, OnStoreDataLoadListener<VideoEffectStoreModel> listener) {
		// Same as the one-argument variant, then stores the listener and starts the store fetch
		// that drops themes already loaded here, which is why it comes after the local list is
		// built.
		this.context = context;
		// 默认支持视频效果，音乐相关功能
		mVideoFuncList = new VideoFuncList();

		mvVideoEffectFuncModel = getMvVideoEffectFuncModel();

		filterVideoEffectFuncModel = getFilterVideoEffectFuncModel();

		mVideoFuncList.effectFuncModels.add(mvVideoEffectFuncModel);
		mVideoFuncList.effectFuncModels.add(filterVideoEffectFuncModel);

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mThemeCacheDir = new File(context.getExternalCacheDir(), "Theme");
		} else {
			mThemeCacheDir = new File(context.getCacheDir(), "Theme");
		}
		Logger.d("VideoProcessEngine", "themeCacheDir" + mThemeCacheDir.getAbsolutePath());
		mThemeDefaultDir = ThemeHelper.prepareTheme(context, mThemeCacheDir);
		Logger.d("VideoProcessEngine", "mThemeDefaultDir" + mThemeDefaultDir);

		if (mThemeDefaultDir != null) {
			getVideoThemes();
		}

		if (musicDownloadList == null) {
			musicDownloadList = new ArrayList<VideoMusicModel>();
		}

		musicDownloadList.addAll(loadMVMusicData());

		this.onStoreDataLoadListener = listener;

		loadStoreMvDataHasNoDownloaded();

		return mVideoFuncList;
	}

	/**
	 * Themes come from MusicVideoAssets in THEME_ORDER and filters from FilterAssets in
	 * THEME_FILTER_ORDER; for any authority other than 10000, downloaded themes are also loaded
	 * and a background thread checks for recommended themes.
	 */
	private void getVideoThemes() {

		mvVideoEffectFuncModel.currentEffectModels = ThemeHelper.getVideoEffectModel(context, mThemeCacheDir, "MusicVideoAssets", Constants.THEME_ORDER);// 获取几个主题的信息

		if (userAuthority == 10001) {
			filterVideoEffectFuncModel.currentEffectModels = ThemeHelper.getVideoEffectModel(context, mThemeCacheDir, "FilterAssets", Constants.THEME_FILTER_ORDER);
			loadDownlaodedTheme();
			// checkThemeUpdate makes a network call, so it runs on its own thread; it is
			// synchronized on the engine, so concurrent checks run one at a time.
			new Thread(this::checkThemeUpdate).start();

		} else if (userAuthority == 10000) {
			filterVideoEffectFuncModel.currentEffectModels = ThemeHelper.getVideoEffectModel(context, mThemeCacheDir, "FilterAssets",Constants.THEME_FILTER_ORDER);
		} else {
			filterVideoEffectFuncModel.currentEffectModels = ThemeHelper.getVideoEffectModel(context, mThemeCacheDir, "FilterAssets",Constants.THEME_FILTER_ORDER);
			loadDownlaodedTheme();
			new Thread(this::checkThemeUpdate).start();
		}

	}

	/**
	 * Wraps each MV package's music from ThemeHelper.getMVMusic in a VideoMusicModel; an empty
	 * scan gives an empty list.
	 */
	private List<VideoMusicModel> loadMVMusicData() {

		List<VideoMusicModel> musicList = new ArrayList<VideoMusicModel>();
		ArrayList<POThemeSingle> d = ThemeHelper.getMVMusic(context, mThemeCacheDir);
		VideoMusicModel videoMusicModel;
		for (POThemeSingle p : d) {
			videoMusicModel = new VideoMusicModel(p, true);
			musicList.add(videoMusicModel);
		}

		return musicList;
	}

	/**
	 * Fetches recommended themes and, for each one not matched by name (ignoring case) to a loaded
	 * theme, marks it type 99, records it in mUrlMaps by download URL and inserts it into the
	 * theme list and themeDownloadList; a null or empty fetch does nothing.
	 */
	private synchronized void checkThemeUpdate() {

		ArrayList<POThemeSingle> themes = ThemeAPI.getRecommendTheme(1);
		if (themes != null && themes.size() > 0) {
			if (mUrlMaps == null) {
				return;
			}
		} else {
			return;
		}
		boolean isDownloaded = false;
		for (POThemeSingle theme : themes) {

			if (mvVideoEffectFuncModel.currentEffectModels != null && mvVideoEffectFuncModel.currentEffectModels.size() > 0) {
				for (VideoEffectModel v : mvVideoEffectFuncModel.currentEffectModels) {
					if (theme.themeName.equalsIgnoreCase(v.effectName)) {
						isDownloaded = true;
						break;
					}
				}
			}

			if (!isDownloaded) {
				// Type 99 later routes the download to MusicVideoRecommendDownloads in
				// downloadTheme and isDownloadedTheme.
				theme.themeType = 99;
				if (!mUrlMaps.containsKey(theme.themeDownloadUrl)) {
					mUrlMaps.put(theme.themeDownloadUrl, theme);
					if (mvVideoEffectFuncModel.currentEffectModels != null && mvVideoEffectFuncModel.currentEffectModels.size() > 0) {

						VideoEffectModel v = new VideoEffectModel(theme);
						// Index 2 places recommended themes right after the first two entries of
						// the list.
						mvVideoEffectFuncModel.currentEffectModels.add(2, v);

						if (themeDownloadList == null) {
							themeDownloadList = new ArrayList<VideoEffectModel>();
						}
						themeDownloadList.add(v);
					}

				}
			}

		}
	}

	/**
	 * 从主题目录读取已下载的主题并加入到主题列表
	 * 
	 * @param videoEffectModel
	 *            已下载的主题
	 * @return 读取到的主题
	 */
	public VideoEffectModel addThemeToList(VideoEffectModel videoEffectModel) {
		// Without an effectPath the package is taken to live under Downloads/MusicVideoDownloads,
		// named by effectName.
		if (StringUtils.isEmpty(videoEffectModel.effectPath)) {
			File fileDirectory = new File(mThemeCacheDir, "Downloads");
			fileDirectory = new File(fileDirectory, "MusicVideoDownloads");

			videoEffectModel.effectPath = FileUtils.concatPath(fileDirectory.getPath(), videoEffectModel.effectName);
		}

		// The returned model is the one parsed from the package JSON, not the argument, and it is
		// appended at the end of the theme list.
		videoEffectModel = ThemeHelper.loadVideoEffectModelJson(mThemeCacheDir, new File(videoEffectModel.effectPath));

		if (mvVideoEffectFuncModel != null && mvVideoEffectFuncModel.currentEffectModels != null) {
			mvVideoEffectFuncModel.currentEffectModels.add(videoEffectModel);
		}
		return videoEffectModel;
	}

	/**
	 * 下载特效，滤镜，字幕等资源的操作将在此函数中实现 资源下载的状态将不停的回调到 OnAssetDownloadListener
	 * onAssetDownloadListener中,包括进度、下载结果、等信息
	 * 
	 * @param effectID
	 *            需要下载的资源的ID标识
	 * @param listener
	 *            接收资源下载回调的接口
	 */
	public void downloadEffectAsset(int effectFuncTypeID, int effectID, OnAssetDownloadListener listener) {

		// Types 5 and 99 both look in themeDownloadList and other types are ignored; an unknown ID
		// makes downloadTheme return without calling the listener.
		if (effectFuncTypeID == 5) {
			downloadTheme(getDownloadVideoEffectModel(effectID), listener);
		} else if (effectFuncTypeID == 99) {
			downloadTheme(getDownloadVideoEffectModel(effectID), listener);
		}

	}

	/**
	 * Expects themeDownloadList to have been filled by a store load or checkThemeUpdate.
	 */
	private VideoEffectModel getDownloadVideoEffectModel(int effectID) {
		for (VideoEffectModel v : themeDownloadList) {
			if (v.effectID == effectID) {
				return v;
			}
		}
		return null;
	}

	/**
	 * 下载音乐资源，资源下载的状态将不停的回调到 OnAssetDownloadListener
	 * onAssetDownloadListener中,包括进度、下载结果、等信息
	 * 
	 * @param musicID
	 *            需要下载的音乐的ID标识
	 * @param listener
	 *            接收资源下载回调的接口
	 */
	public void downloadMusicAsset(int musicID, OnAssetDownloadListener listener) {
		this.downloadMusic(musicID, listener);
	}

	private VideoEffectModel videoEffectModel;

	/**
	 * Chooses the package folder from effectType, checks that both the folder name and the zip
	 * name stay inside it, records effectPath (unpack target) and themeUrl (zip path), then hands
	 * off to downloadInternal.
	 */
	private void downloadTheme(VideoEffectModel v, OnAssetDownloadListener listener) {
		if (v == null) return;
		this.videoEffectModel = v;

		File fileDirectory = new File(mThemeCacheDir, "Downloads");

		if (fileDirectory != null && !fileDirectory.exists()) {
			fileDirectory.mkdirs();
		}

		// Type 3 goes to MusicDownloads, 5 to MusicVideoDownloads, 99 to
		// MusicVideoRecommendDownloads and 98 to WatermarkRecommendDownloads; any other type stays
		// directly in Downloads. downloadMusic and isDownloadedTheme use the same mapping, so a
		// change must be made in all three.
		switch (videoEffectModel.effectType) {
		case 3:
			fileDirectory = new File(fileDirectory, "MusicDownloads");
			break;
		case 5:
			fileDirectory = new File(fileDirectory, "MusicVideoDownloads");
			break;
		case 99:
			fileDirectory = new File(fileDirectory, "MusicVideoRecommendDownloads");
			break;
		case 98:
			fileDirectory = new File(fileDirectory, "WatermarkRecommendDownloads");

		}

		if (fileDirectory != null && !fileDirectory.exists()) {
			fileDirectory.mkdirs();
		}

		// Names that would escape the folder are rejected with ERROR_CODE_FILE; the folder name
		// and the zip name are checked separately.
		if (!isInsideDir(fileDirectory, videoEffectModel.effectName) || !isInsideDir(fileDirectory, videoEffectModel.effectName + ".zip")) {
			Logger.d("VideoProcessEngine", "effect or music path is invalid");
			if (listener != null) {
				listener.onFailed(OnAssetDownloadListener.ERROR_CODE_FILE);
			}
			return;
		}

		final String fileName = videoEffectModel.effectName + ".zip";

		final String path = new File(fileDirectory, fileName).getPath();
		// For effectName rain in MusicVideoDownloads, the zip is rain.zip there and unZipThemeFile
		// later expects a rain folder beside it.
		videoEffectModel.effectPath = FileUtils.concatPath(fileDirectory.getPath(), videoEffectModel.effectName);

		videoEffectModel.themeUrl = path;

		downloadInternal(videoEffectModel.effectDownloadUrl, path, v, listener);
	}

	/**
	 * Returns a new empty model rather than null when nothing matches, so callers must compare
	 * effectID.
	 */
	public VideoMusicModel getVideoMusicModel(int musicID) {
		if (musicDownloadList != null && musicDownloadList.size() > 0) {
			for (VideoMusicModel v : musicDownloadList) {
				if (v.effectID == musicID) {
					return v;
				}
			}
		}

		return new VideoMusicModel();
	}

	/**
	 * The effectID comparison rejects the blank model returned for unknown IDs, and in that case
	 * the listener is never called.
	 */
	private void downloadMusic(int musicID, OnAssetDownloadListener listener) {
		VideoMusicModel videoMusicModel = getVideoMusicModel(musicID);
		if (videoMusicModel == null || videoMusicModel.effectID != musicID) {
			return;
		}
		this.downloadMusic(videoMusicModel, listener);
	}

	/**
	 * Mirrors downloadTheme for a music model, without storing it as the current theme.
	 */
	private void downloadMusic(VideoMusicModel v, OnAssetDownloadListener listener) {

		File fileDirectory = new File(mThemeCacheDir, "Downloads");

		if (fileDirectory != null && !fileDirectory.exists()) {
			fileDirectory.mkdirs();
		}

		switch (v.effectType) {
		case 3:
			fileDirectory = new File(fileDirectory, "MusicDownloads");
			break;
		case 5:
			fileDirectory = new File(fileDirectory, "MusicVideoDownloads");
			break;
		case 99:
			fileDirectory = new File(fileDirectory, "MusicVideoRecommendDownloads");
			break;
		case 98:
			fileDirectory = new File(fileDirectory, "WatermarkRecommendDownloads");

		}

		if (fileDirectory != null && !fileDirectory.exists()) {
			fileDirectory.mkdirs();
		}

		if (!isInsideDir(fileDirectory, v.effectName) || !isInsideDir(fileDirectory, v.effectName + ".zip")) {
			Logger.d("VideoProcessEngine", "effect or music path is invalid");
			if (listener != null) {
				listener.onFailed(OnAssetDownloadListener.ERROR_CODE_FILE);
			}
			return;
		}

		final String fileName = v.effectName + ".zip";

		final String path = new File(fileDirectory, fileName).getPath();
		v.effectPath = FileUtils.concatPath(fileDirectory.getPath(), v.effectName);
		v.themeUrl = path;
		downloadInternal(v.effectDownloadUrl, path, v, listener);
	}

	/**
	 * Static check that the unpacked folder for the model exists under its type's download folder;
	 * returns false before any engine has set the cache directory, and creates Downloads as a side
	 * effect.
	 */
	public static boolean isDownloadedTheme(VideoEffectModel v) {

		if (mThemeCacheDir == null) {// 没有初始化该引擎，默认没有下载
			return false;
		}

		File fileDirectory = new File(mThemeCacheDir, "Downloads");

		if (fileDirectory != null && !fileDirectory.exists()) {
			fileDirectory.mkdirs();
		}

		switch (v.effectType) {
		case 3:
			fileDirectory = new File(fileDirectory, "MusicDownloads");
			break;
		case 5:
			fileDirectory = new File(fileDirectory, "MusicVideoDownloads");
			break;
		case 99:
			fileDirectory = new File(fileDirectory, "MusicVideoRecommendDownloads");
			break;
		case 98:
			fileDirectory = new File(fileDirectory, "WatermarkRecommendDownloads");

		}

		// Only the unpacked folder counts, so a zip that was fetched but not unpacked still reads
		// as not downloaded.
		final String themeFolder = FileUtils.concatPath(fileDirectory.getPath(), v.effectName);

		File file = new File(themeFolder);
		return file.exists();
	}

	/**
	 * Builds the native parser's settings as key=value pairs separated by "; "; without a current
	 * effect only randomfactor, and outputv when exporting, are emitted.
	 */
	private String getSetting(boolean output) {
		StringBuilder settings = new StringBuilder();

		if (mVideoEffectModel != null) {
			settings.append("filterpath=");
			settings.append(mVideoEffectModel.effectPath);
			settings.append("; ");

			settings.append("commonpath=");
			settings.append(mEffectCommonPath);
			settings.append("; ");

			// Theme music is left out when it is muted or no path is set.
			if (!mThemeMute && StringUtils.isNotEmpty(mMusicPath)) {

				settings.append("sourcemusic=-i \"concat:");
				// The path is written six times joined by |, as in concat:a.mp3|a.mp3|…, so the
				// source music is six back-to-back copies of the track.
				for (int i = 0; i < 6; i++) {

					settings.append(mMusicPath);
					if (i < 5) {
						settings.append("|");
					}
				}
				settings.append("\"; ");

			}

			// Milliseconds become seconds with two decimals, so 15000 gives length=15.00.
			settings.append(String.format("length=%.2f; ", mVideoDuration / 1000f));

			settings.append("inputva=");
			settings.append(mInputPath);
			settings.append("; ");

			// Mute code is 3 when both are muted, 2 for theme music only, 1 for original sound
			// only, and is omitted when neither is.
			if (mThemeMute && mOrgiMute) {
				settings.append("mute=3; ");
			} else if (mThemeMute) {
				settings.append("mute=2; ");
			} else if (mOrgiMute) {
				settings.append("mute=1; ");
			}

			if (StringUtils.isNotEmpty(videoAuthor)) {
				settings.append("author=" + videoAuthor + "; ");
			} else {
				settings.append("author=秒拍; ");
			}
			settings.append("bitrate=");
			settings.append(mVideoBitrate);
			settings.append("; ");

			if (StringUtils.isNotEmpty(mCity)) {
				settings.append("city=");
				settings.append(mCity);
				settings.append("; ");
			}
			if (StringUtils.isNotEmpty(mTemperature)) {
				settings.append("temperature=");
				settings.append(mTemperature);
				settings.append("; ");
			}
		}

		settings.append("randomfactor=");
		settings.append(mRandomFactor);
		settings.append("; ");

		// The output path is wrapped in quotes, as the source music list is.
		if (output) {
			settings.append("outputv=\"");
			settings.append(mOutputPath);
			settings.append("\"; ");
		}

		Log.e("miaopai", "settings " + settings);

		return settings.toString();
	}

	/**
	 * Called by the native layer once registered in surfaceCreated: key 1 with value 2 reports
	 * completion, key 2 reports buffering done once value reaches 100, and key 3 forwards value as
	 * the error code.
	 */
	@Override
	public void ndkNotify(int key, int value) {
		switch (key) {
		case 1: // msg
			switch (value) {
			case 2:
				if (mOnVideoPlayListener != null) {
					mOnVideoPlayListener.onCompletion();
				}
				break;
			}
			break;
		case 2: // buffer
			if (mOnVideoPlayListener != null && value >= 100) {
				mOnVideoPlayListener.onBufferEnd();
			}
			break;
		case 3: // error
			if (mOnVideoPlayListener != null) {
				mOnVideoPlayListener.onError(value);
			}
			break;
		}
	}

	/**
	 * The list returned by getVideoFunctions, rebuilt on each call.
	 */
	private VideoFuncList mVideoFuncList;

	/**
	 * 获得mv或者其他自由特效功能选项的信息,当前版本是 当前全部功能的微缩功能
	 * 
	 * @return 获得mv或者其他自由特效功能选项的信息
	 */
	public VideoEffectFuncModel getMvVideoEffectFuncModel() {
		// A fresh model on each call with type ID 5, which getVideoFunctions stores in
		// mvVideoEffectFuncModel.
		VideoEffectFuncModel videoEffectFuncModel = new VideoEffectFuncModel();
		videoEffectFuncModel.effectFuncName = "主题";
		videoEffectFuncModel.effectFuncTypeID = 5;
		return videoEffectFuncModel;
	};

	public VideoEffectFuncModel getFilterVideoEffectFuncModel() {
		// Type ID 11 matches the filter branch of applyEffect(int, int, ...).
		VideoEffectFuncModel videoEffectFuncModel = new VideoEffectFuncModel();
		videoEffectFuncModel.effectFuncName = "滤镜";
		videoEffectFuncModel.effectFuncTypeID = 11;
		return videoEffectFuncModel;
	};

	/**
	 * Export callbacks, all invoked from mHandler on the thread that owns it.
	 */
	public interface OnVideoEncodingListener {

		/**
		 * 当视频正式导出时候，或者进度有变化的时候进度回调
		 * 
		 * @param progress
		 *            视频导出进度
		 */
		public void onProgressChanged(int progress);

		/**
		 * 视频导出完成
		 */
		public void onSuccess();

		/**
		 * 视频导出异常
		 */
		public void onFailed(int errorCode);

	}

	/**
	 * The no-argument Handler constructor binds to the thread that creates the engine, so that
	 * thread needs a Looper; export progress is polled here every 200 ms.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ENCODING_START:
				sendEmptyMessage(HANDLER_ENCODING_PROGRESS);
				break;

			case HANDLER_ENCODING_PROGRESS:
				// The value from FilterParserInfo(4) is read as a percentage: -1 fails, below 100
				// schedules another poll, 100 or more ends in success; for example 40 reports 40
				// and polls again after 200 ms. onProgressChanged also receives the final -1 or
				// 100.
				int progress = UtilityAdapter.FilterParserInfo(4);
				mOnVideoEncodingListener.onProgressChanged(progress);
				if (progress == -1) {
					mOnVideoEncodingListener.onFailed(progress);

				} else if (progress < 100) {
					sendEmptyMessageDelayed(HANDLER_ENCODING_PROGRESS, 200);
				} else {
					mOnVideoEncodingListener.onSuccess();

				}

				break;
			case HANDLER_ENCODING_END:
				break;

			case HANDLER_ENCODING_FAILED:
				// Reports -1 as the error code.
				mOnVideoEncodingListener.onFailed(-1);
				break;
			}

			super.handleMessage(msg);
		}
	};

	public boolean isPlaying() {
		return mIsPlaying;
	}

	/**
	 * Native callbacks are registered only while the surface exists, and a preview requested
	 * earlier starts here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceCreated = true;
		UtilityAdapter.registerNativeListener(this);
		if (mNeedStartPreview) {
			mNeedStartPreview = false;
			restart();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Frees the parser and unregisters so no native callback arrives for a surface that is gone.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceCreated = false;
		UtilityAdapter.FilterParserFree();
		UtilityAdapter.registerNativeListener(null);
	}

	/**
	 * Playback callbacks delivered through ndkNotify.
	 */
	public static interface OnVideoPlayListener {

		/**
		 * 当视频开始缓冲数据时
		 */
		public void onBufferStart();

		/**
		 * 当视频缓冲完成时
		 */
		public void onBufferEnd();

		/**
		 * 当视频播放错误时或者其他非预期异常
		 * 
		 * @param errorCode
		 */
		public void onError(int errorCode);

		/**
		 * 当视频播放完毕时
		 */
		public void onCompletion();

	}

	/**
	 * Created by the first download and kept for the engine's lifetime.
	 */
	private ThreadPool mThreadPool;

	/**
	 * True while any download thread is executing a task.
	 */
	public boolean isRunning() {
		synchronized (this) {
			return mThreadPool != null && mThreadPool.isRunning();
		}
	}

	/**
	 * Attaches the listener to the model as its tag so unZipThemeFile can report the final result,
	 * checks URL and path, and queues a DownloaderThread unless the URL is already tracked; then
	 * no new thread starts, progress keeps going to the first caller's listener, while the tag,
	 * set before the check, holds the latest one.
	 */
	private void downloadInternal(final String url, final String path, final VideoEffectModel v, final OnAssetDownloadListener onAssetDownloadListener) {

		if (v != null) {
			v.setTag(onAssetDownloadListener);
		}
		if (StringUtils.isEmpty(url)) {
			Logger.d("VideoProcessEngine", "effect or music url is null");
			if (onAssetDownloadListener != null) {
				onAssetDownloadListener.onFailed(OnAssetDownloadListener.ERROR_CODE_URL_EMPTY);
			}
			return;
		}
		if (StringUtils.isEmpty(path)) {
			Logger.d("VideoProcessEngine", "effect or music path is null");
			if (onAssetDownloadListener != null) {
				onAssetDownloadListener.onFailed(OnAssetDownloadListener.ERROR_CODE_FILE);
			}
			return;
		}

		// Shared by the download thread and unZipThemeFile: reports extra as the error code and
		// drops the URL from the pool so a later request can start a new download.
		final VideoDownloader.OnErrorListener errorListener = new VideoDownloader.OnErrorListener() {

			@Override
			public boolean onError(int what, int extra) {

				if (onAssetDownloadListener != null) {
					onAssetDownloadListener.onFailed(extra);
				}

				if (mThreadPool != null) {
					mThreadPool.remove(url);
				}
				return true;
			}

		};

		final VideoDownloader.OnInfoListener infoListener = new VideoDownloader.OnInfoListener() {

			@Override
			public boolean onInfo(int what, int extra) {
				switch (what) {
				case 101: // 下载进度
					// Logs only when progress is a multiple of 20, e.g. 20, 40, 60.
					if (extra % 20 == 0) {
						Logger.d("VideoProcessEngine", "OnInfoListener effect or music url: " + url + " process: " + extra);
					}

					if (onAssetDownloadListener != null) {
						onAssetDownloadListener.onProgressChanged(extra);
					}

					break;
				case 103: // 下载完成
					Logger.d("VideoProcessEngine", "OnInfoListener effect or music url: " + url + " download complete unZipThemeFile start");

					// The URL is removed before unpacking, so a new request for it can start while
					// the unpack runs.
					if (mThreadPool != null) {
						mThreadPool.remove(url);
					}

					// Unpacking runs on the download thread; an exception here is logged and not
					// reported to the listener.
					try {
						unZipThemeFile(v, errorListener);

					} catch (Exception e) {
						Logger.e(e);
					}
					break;
				}
				return true;
			}
		};
		if (mThreadPool == null) mThreadPool = new ThreadPool();
		// The URL is the dedupe key for themes and music alike.
		if (!mThreadPool.isDownloading(url)) {
			Logger.d("VideoProcessEngine", "DownloaderThread download path: " + path);
			DownloaderThread thread = new DownloaderThread(url, path, infoListener, errorListener);
			mThreadPool.queue(thread, url);
		}

	}

	/**
	 * Fixed pool of six threads over an unbounded queue, idle threads ending after 60 seconds,
	 * plus a URL-to-Future map used for dedupe and cancellation.
	 */
	private static class ThreadPool {

		private ThreadPoolExecutor mQueue;

		private HashMap<String, Future<Runnable>> mTasks = new HashMap<String, Future<Runnable>>(6);

		private boolean mStopped = false;

		public ThreadPool() {
			mQueue = new ThreadPoolExecutor(6, 6, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), sThreadFactory);
			mQueue.allowCoreThreadTimeOut(true);
		}

		public void queue(Runnable run, String url) {
			synchronized (this) {
				// submit(run, run) yields a Future whose result is the runnable itself, matching
				// the map's Future<Runnable> type.
				mTasks.put(url, mQueue.submit(run, run));
			}
		}

		public synchronized boolean isDownloading(String url) {
			if (mTasks != null && mTasks.containsKey(url)) {
				return true;
			}
			return false;
		}

		public synchronized void complete(String url) {
			if (mTasks.containsKey(url)) {
				mTasks.remove(url);
			}
		}

		public synchronized void failed(String url) {
			if (mTasks.containsKey(url)) {
				mTasks.remove(url);
			}
		}

		/**
		 * Cancels with interruption and forgets the URL; returns false when the URL is not
		 * tracked.
		 */
		public synchronized boolean remove(String url) {
			if (mTasks.containsKey(url)) {
				Future<Runnable> future = mTasks.get(url);
				boolean result = future.cancel(true);
				mTasks.remove(url);
				return result;
			}
			return false;
		}

		/**
		 * True when not shut down and at least one thread is executing; getActiveCount is an
		 * approximate figure.
		 */
		public boolean isRunning() {
			synchronized (this) {
				return !mStopped && mQueue.getActiveCount() > 0;
			}
		}

		/**
		 * Runs once: clears tracking, interrupts running downloads and marks the pool stopped.
		 */
		public void shutdown() {
			synchronized (this) {
				if (!mStopped) {
					mTasks.clear();
					mQueue.shutdownNow();
					mStopped = true;
				}
			}
		}

		private static final ThreadFactory sThreadFactory = new ThreadFactory() {

			// Numbers threads from 1 for their names.
			private final AtomicInteger mCount = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				return new Thread(r, "DownloaderThread #" + mCount.getAndIncrement());
			}
		};
	}

	/**
	 * Fetches one URL into a file: reports the start as info 100, passes progress through
	 * DownloadProgressListener, and turns any exception into error -202 with extra 0.
	 */
	static class DownloaderThread implements Runnable {

		private String mUrl;

		private String mPath;

		VideoDownloader.OnInfoListener mInfoListener;

		VideoDownloader.OnErrorListener mErrorListener;

		int mProgress;

		public DownloaderThread(String url, String path, VideoDownloader.OnInfoListener infoListener, VideoDownloader.OnErrorListener errorListener) {
			mUrl = url;
			mPath = path;
			mInfoListener = infoListener;
			mErrorListener = errorListener;
		}

		@Override
		public void run() {
			final HttpRequest request;

			try {
				// Info 100 has no case in the engine's info listener.
				mInfoListener.onInfo(100, 0);
				request = HttpRequest.get(mUrl);
				File file = new File(mPath);
				request.receive(file, new DownloadProgressListener(this, request));

			} catch (Exception e) {
				mErrorListener.onError(-202, 0);
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Result of loadLocalMusic, delivered on the main thread.
	 */
	public interface OnLocalMusicLoadListener {

		void onSuccess(ArrayList<VideoMusicModel> onLocalMusicList);

		void onFailed();

	}

	/**
	 * Outcome of applyMusic(VideoMusicModel, ...): onSuccess with the title when applied at once,
	 * the download callbacks otherwise.
	 */
	public interface OnMusicApplyListener {

		void onSuccess(String musicTitle);

		void onFailed(int errorCode);

		void downloadAssetsProcess(int progress);

		void downloadAssetsSuccess(VideoEffectModel videoEffectModel);

	}

	/**
	 * Path to an unpacked music file; for effectName rain the pieces are the MusicDownloads folder
	 * under Downloads, then rain, then rain.mp3.
	 */
	public String getMusicPath(VideoEffectModel theme) {
		File fileDirectory = new File(mThemeCacheDir, "Downloads");
		File path = new File(fileDirectory, "MusicDownloads");

		return FileUtils.concatPath(path.getPath(), theme.effectName, theme.effectName + ".mp3");

	}

	/**
	 * Reads the unpacked package's JSON into a fresh model; the argument supplies only effectName.
	 */
	public VideoMusicModel getVideoMusicModel(VideoMusicModel theme) {
		File fileDirectory = new File(mThemeCacheDir, "Downloads");
		File path = new File(fileDirectory, "MusicDownloads");

		final String musicPath = FileUtils.concatPath(path.getPath(), theme.effectName);

		return ThemeHelper.loadVideoMusicModelJson(mThemeCacheDir, new File(musicPath));

	}

	/**
	 * Scans MusicVideoDownloads and MusicVideoRecommendDownloads for non-empty package folders,
	 * inserts each parsed theme into the theme list and registers its music in musicDownloadList.
	 */
	private void loadDownlaodedTheme() {

		File fileDirectoryParent = new File(mThemeCacheDir, "Downloads");

		File fileDirectory = new File(fileDirectoryParent, "MusicVideoDownloads");

		if (fileDirectory.exists() && fileDirectory.isDirectory() && fileDirectory.listFiles() != null && fileDirectory.listFiles().length > 0) {

			VideoEffectModel theme;
			VideoMusicModel videoMusicModel;
			for (File f : fileDirectory.listFiles()) {
				if (f.exists() && f.isDirectory() && f.listFiles() != null && f.listFiles().length > 0) {
					theme = ThemeHelper.loadVideoEffectModelJson(mThemeCacheDir, f);

					if (theme != null && mvVideoEffectFuncModel.currentEffectModels != null) {
						// Inserted before the last entry so the last theme stays last; with [A, B,
						// C], a downloaded D gives [A, B, D, C].
						mvVideoEffectFuncModel.currentEffectModels.add(mvVideoEffectFuncModel.currentEffectModels.size() - 1, theme);
						videoMusicModel = new VideoMusicModel();
						if (StringUtils.isNotEmpty(theme.musicName)) {
							// The music ID is the name's hashCode, matching applyEffect(int, int,
							// ...); without a name the model keeps its default ID.
							videoMusicModel.effectID = theme.musicName.hashCode();
						}

						videoMusicModel.musicName = theme.musicName;

						videoMusicModel.musicTitle = theme.musicTitle;
						videoMusicModel.musicPath = theme.musicPath;

						if (musicDownloadList == null) {
							musicDownloadList = new ArrayList<VideoMusicModel>();
						}

						musicDownloadList.add(videoMusicModel);
					}
				}
			}

		}

		fileDirectory = new File(fileDirectoryParent, "MusicVideoRecommendDownloads");

		if (fileDirectory.exists() && fileDirectory.isDirectory() && fileDirectory.listFiles() != null && fileDirectory.listFiles().length > 0) {

			VideoEffectModel theme;
			VideoMusicModel videoMusicModel;
			for (File f : fileDirectory.listFiles()) {
				if (f.exists() && f.isDirectory() && f.listFiles() != null && f.listFiles().length > 0) {
					theme = ThemeHelper.loadVideoEffectModelJson(mThemeCacheDir, f);
					if (theme != null && mvVideoEffectFuncModel.currentEffectModels != null) {
						// Recommended packages go to index 2, like the themes added by
						// checkThemeUpdate.
						mvVideoEffectFuncModel.currentEffectModels.add(2, theme);
						videoMusicModel = new VideoMusicModel();
						if (StringUtils.isNotEmpty(theme.musicName)) {
							videoMusicModel.effectID = theme.musicName.hashCode();
						}

						videoMusicModel.musicName = theme.musicName;

						videoMusicModel.musicTitle = theme.musicTitle;
						videoMusicModel.musicPath = theme.musicPath;
						if (musicDownloadList == null) {
							musicDownloadList = new ArrayList<VideoMusicModel>();
						}

						musicDownloadList.add(videoMusicModel);

					}
				}
			}

		}

	}

	/**
	 * Runs after a download completes: unpacks the zip beside itself, replaces any earlier folder
	 * of that name, deletes the zip, then registers the theme or music and calls the listener kept
	 * as the model's tag.
	 */
	public void unZipThemeFile(VideoEffectModel theme, final VideoDownloader.OnErrorListener errorListener) {
		OnAssetDownloadListener onAssetDownloadListener = null;
		if (theme != null) {
			onAssetDownloadListener = (OnAssetDownloadListener) theme.getTag();
		}
		Logger.d("VideoProcessEngine", "checkFile path: " + theme.themeUrl);
		// Locks on the themeUrl string object, so only callers holding the same String instance
		// are serialized.
		synchronized (theme.themeUrl) {
			if (FileUtils.checkFile(theme.themeUrl)) {

				Logger.d("VideoProcessEngine", "file " + theme.themeUrl + " is enable");

				String dir = new File(theme.themeUrl).getParent();

				if (FileUtils.checkFile(dir)) {
					try {
						File themeFile = new File(dir, theme.effectName);

						// Removing any earlier unpacked copy first means no file from it survives
						// beside the new contents.
						FileUtils.deleteDir(themeFile);

						ZipUtils.UnZipFolder(theme.themeUrl, dir);

						FileUtils.deleteFile(theme.themeUrl);

						// For music (type 3) the check target becomes the mp3 inside the folder,
						// e.g. rain/rain.mp3; for other types it is the folder itself.
						if (theme.effectType == 3) {
							theme.themeUrl = FileUtils.concatPath(dir, theme.effectName, theme.effectName + ".mp3");
						} else {
							theme.themeUrl = FileUtils.concatPath(dir, theme.effectName);
						}

						// If the expected file is missing after unpacking, the method returns
						// without calling the listener or the error listener.
						if (!FileUtils.checkFile(theme.themeUrl)) {
							return;
						}

						if (theme.effectType == 3) {
							ThemeHelper.prepareMusicPath(mThemeCacheDir, new File(theme.effectPath), theme);

							if (onAssetDownloadListener != null) {
								Logger.d("VideoProcessEngine", "onAssetDownloadListener music: " + theme.effectName + " success");
								onAssetDownloadListener.onSuccess();
								onAssetDownloadListener.onSuccess(theme);
							}
						} else {

							// The theme is reloaded from its JSON, so the listener receives this
							// new model, not the one passed in.
							theme = ThemeHelper.loadVideoEffectModelJson(mThemeCacheDir, new File(theme.effectPath));

							if (mvVideoEffectFuncModel != null && mvVideoEffectFuncModel.currentEffectModels != null) {
								mvVideoEffectFuncModel.currentEffectModels.add(mvVideoEffectFuncModel.currentEffectModels.size() - 1, theme);
							}

							if (onAssetDownloadListener != null) {
								Logger.d("VideoProcessEngine", "onAssetDownloadListener effect: " + theme.effectName + " success");

								onAssetDownloadListener.onSuccess();
								onAssetDownloadListener.onSuccess(theme);
							}
						}

						// Every successful unpack, theme or music, also registers a music entry
						// keyed by the hash of the music name.
						VideoMusicModel videoMusicModel = new VideoMusicModel();
						if (StringUtils.isNotEmpty(theme.musicName)) {
							videoMusicModel.effectID = theme.musicName.hashCode();
						}

						videoMusicModel.musicName = theme.musicName;

						videoMusicModel.musicTitle = theme.musicTitle;
						videoMusicModel.musicPath = theme.musicPath;

						if (musicDownloadList == null) {
							musicDownloadList = new ArrayList<VideoMusicModel>();
						}

						musicDownloadList.add(videoMusicModel);
						return;

					} catch (Exception ex) {
						Logger.e(ex);
					}

				}

				// Reached when the parent check fails or unpacking threw: partial output and the
				// zip are deleted, themeUrl is cleared, and the error listener reports -202 with
				// extra 0, which the asset listener receives as error code 0.
				if (StringUtils.isNotEmpty(theme.effectName)) {
					FileUtils.deleteDir(new File(dir, theme.effectName));
				}

				FileUtils.deleteFile(theme.themeUrl);
				theme.themeUrl = "";
				Logger.e("[ThemeDownloadHelper]unzip faild!!!");
				if (errorListener != null) {
					errorListener.onError(-202, 0);
				}
			} else {
				// When checkFile rejects the zip, the failure is logged by type and reported
				// through the error listener the same way.
				Logger.d("VideoProcessEngine", "file " + theme.themeUrl + " is disable");
				if (theme.effectType == 3) {
					Logger.d("VideoProcessEngine", "OnInfoListener music url: " + theme.effectDownloadUrl + " failed");
				} else {
					Logger.d("VideoProcessEngine", "OnInfoListener effect url: " + theme.effectDownloadUrl + " failed");
				}
				if (errorListener != null) {
					errorListener.onError(-202, 0);
				}

			}
		}

	}

}
