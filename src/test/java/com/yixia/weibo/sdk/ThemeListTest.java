package com.yixia.weibo.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.SurfaceView;


import com.sun.net.httpserver.HttpServer;
import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoFuncList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.startAsProxy(new File("stubs/server/themes"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	static List<String> names(List<VideoEffectModel> models) {
		List<String> names = new ArrayList<String>();
		for (VideoEffectModel m : new ArrayList<VideoEffectModel>(models)) {
			names.add(m.effectName);
		}
		return names;
	}

	@Test
	public void listsBundledThemesAndFiltersWithTheRecommendedTheme() {
		Application app = RuntimeEnvironment.getApplication();
		VideoProcessEngine engine = VideoProcessEngine.createVideoProcessEngine("clip.mp4", new SurfaceView(app).getHolder());
		VideoFuncList funcs = engine.getVideoFunctions(app);
		Wait.until(() -> funcs.effectFuncModels.get(0).currentEffectModels.size() == 4);
		assertEquals(List.of("Empty", "Sunny", "Spring", "Retro"), names(funcs.effectFuncModels.get(0).currentEffectModels));
		assertEquals(List.of("Mono", "Warm"), names(funcs.effectFuncModels.get(1).currentEffectModels));
		assertEquals(11, funcs.effectFuncModels.get(1).currentEffectModels.get(0).effectType);
	}
}
