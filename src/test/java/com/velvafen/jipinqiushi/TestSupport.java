package com.velvafen.jipinqiushi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The stand-in server a test class starts, its content, and waiting for the app's worker threads.
 */
public class TestSupport {
	public static StandInServer server;
	private static File folder;

	public static void start() throws IOException {
		folder = Files.createTempDirectory("standin").toFile();
		server = new StandInServer(folder);
	}

	public static void stop() {
		server.stop();
	}

	/** Serves text, GBK-encoded as the content hosts serve it, at url. */
	public static void put(String url, String text) throws IOException {
		put(url, text.getBytes("GBK"));
	}

	public static void put(String url, byte[] data) throws IOException {
		URL u = new URL(url);
		File file = new File(folder, u.getHost() + u.getPath());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** A file of src/test/resources/data. */
	public static byte[] data(String name) throws IOException {
		InputStream in = TestSupport.class.getResourceAsStream("/data/" + name);
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Gives worker threads time to answer, then runs what they posted. */
	public static void settle() throws InterruptedException {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
