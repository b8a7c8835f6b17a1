package com.yixia.weibo.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import apistub.ApiServer;

/** Runs the API server stand-in as this JVM's HTTPS proxy while a test class runs. */
public abstract class WithApiServer {

	protected static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.startAsProxy(new File("stubs/server/themes"));
	}

	@AfterClass
	public static void stopServer() {
		// Stops at once, without waiting for open exchanges.
		server.stop(0);
	}
}
