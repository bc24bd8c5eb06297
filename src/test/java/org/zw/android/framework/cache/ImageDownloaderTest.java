/*
 * Tests the framework's bitmap downloader from end to end. setUp serves one 64x32 PNG from a local
 * HttpServer on a free port and counts requests in hits. Each test builds its downloader through
 * FrameworkFacade with a 16x16 limit. A first download fills both the callback and the image view.
 * A repeat request is then answered from memory, and a freshly built downloader is answered from
 * disk. Because hits stays at 1 in both cases, the network was used only once.
 */
package org.zw.android.framework.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.impl.FrameworkConfig;
import org.zw.android.framework.impl.FrameworkFacade;

import com.sun.net.httpserver.HttpServer;

/** Images come over HTTP from a server on 127.0.0.1, then from the memory and disk caches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageDownloaderTest {

	private HttpServer server;
	private final AtomicInteger hits = new AtomicInteger();
	private String url;
	private Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a real PNG once so the downloader decodes real image bytes. The quality of 100
		// has no effect, since PNG is lossless.
		Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system choose a free port; the port actually bound is read back into url
		// after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			hits.incrementAndGet();
			// The content length is the exact body length, so the client reads the whole image and
			// then stops.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	// The way the app starts the framework: a config, then the facade, which makes the downloader.
	private IBitmapDownloader newDownloader() {
		FrameworkConfig config = FrameworkConfig.defaultConfig(app);
		config.setMaxWidth(16);
		config.setMaxHeight(16);
		return FrameworkFacade.create(config).getBitmapDownloader();
	}

	private static class Result extends IDownloaderCallback {
		Bitmap bitmap;
		boolean done;

		@Override
		public void downloadFinish(String url, Bitmap bitmap) {
			this.bitmap = bitmap;
			done = true;
		}
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s in all. Each round drains the main looper so
	 * callbacks posted there can run. On timeout it returns without error, and the null checks
	 * that follow fail.
	 */
	private static void await(Result result) throws InterruptedException {
		for (int i = 0; i < 200 && !result.done; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadsIntoTheViewAndCallbackThenServesFromMemory() throws Exception {
		IBitmapDownloader downloader = newDownloader();
		ImageOption op = new ImageOption();
		Result first = new Result();
		op.setCallback(first);
		RecyclingImageView view = new RecyclingImageView(app);
		downloader.downloadBitmap(url, view, op);
		await(first);

		assertNotNull(first.bitmap);
		// 64x32 decoded within the configured 16x16
		assertEquals(16, first.bitmap.getWidth());
		assertEquals(8, first.bitmap.getHeight());
		assertSame(first.bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
		assertNotNull(downloader.getCacheLocalPath(url));

		Result second = new Result();
		op.setCallback(second);
		// There is no await here, so a memory hit must call back synchronously for second.bitmap
		// to be the same object right away.
		downloader.downloadBitmap(url, new RecyclingImageView(app), op);
		assertSame(first.bitmap, second.bitmap);
		assertEquals(1, hits.get());
	}

	@Test
	public void aNewDownloaderReadsTheDiskCacheNotTheNetwork() throws Exception {
		Result first = new Result();
		// This overload takes the callback directly. Each call builds a new downloader, so the
		// second one is expected to find the image in the disk cache the first one wrote.
		newDownloader().downloadBitmap(url, new RecyclingImageView(app), 0, url, first, false);
		await(first);
		Result again = new Result();
		newDownloader().downloadBitmap(url, new RecyclingImageView(app), 0, url, again, false);
		await(again);

		assertNotNull(again.bitmap);
		assertEquals(1, hits.get());
	}
}
