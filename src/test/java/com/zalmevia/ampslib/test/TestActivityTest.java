/*
 * Runs the asset-manager test activity against a local HTTP server that serves files from
 * stubs/assetserver/. It checks download, restore from the saved catalog, update, queue control
 * and deletion through the activity's buttons and log lines. Each test gets a fresh server on a
 * free loopback port, published through the ampslib.server system property. Downloads run off the
 * main thread, so await() polls while idling the main looper, and the gate semaphore lets a test
 * hold every asset request open until it releases permits.
 */
package com.zalmevia.ampslib.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zalmevia.ampslib.DMOAsset;
import com.zalmevia.ampslib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest
{
	static final String TREE = "stubs/assetserver/";
	HttpServer server;
	// served instead of the tree's catalog when set; asset files wait for the gate
	volatile String catalog;
	/**
	 * With 99 permits requests pass at once; draining to zero blocks each asset request, and
	 * releasing 99 lets every waiting one through, since each returns its permit straight away.
	 */
	final Semaphore gate = new Semaphore(99);

	@Before
	public void serve() throws Exception
	{
		// Port 0 picks a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", x ->
		{
			String p = x.getRequestURI().getPath().substring(1);
			if (!p.equals("catalog.txt"))
			{
				// Acquiring and releasing at once means a request waits only while the gate is
				// empty and never keeps a permit; catalog requests skip the gate entirely.
				gate.acquireUninterruptibly();
				gate.release();
			}
			// Only the catalog can be overridden; every other path is read from the tree.
			byte[] b = p.equals("catalog.txt") && catalog != null ? catalog.getBytes() : Files.readAllBytes(Paths.get(TREE + p));
			x.sendResponseHeaders(200, b.length);
			try (OutputStream o = x.getResponseBody())
			{
				o.write(b);
			}
		});
		server.start();
		System.setProperty("ampslib.server", "http://localhost:" + server.getAddress().getPort());
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	static int logs(String s)
	{
		// Counts lines logged with an empty tag whose message starts with the prefix; prefixes
		// nest, so "onAssetDownloadComplete" also counts the "CALLED: notes" lines.
		return (int) ShadowLog.getLogsForTag("").stream().filter(l -> l.msg.startsWith(s)).count();
	}

	static void await(BooleanSupplier c) throws Exception
	{
		// Polls up to 1000 times, 10 ms apart, idling the main looper each time, so about ten
		// seconds pass before the final assertTrue fails.
		for (int i = 0; i < 1000 && !c.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.getAsBoolean());
	}

	static String read(String path) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	static void click(Test t, int id, String name)
	{
		((EditText) t.findViewById(R.id.assetNameEditText)).setText(name);
		t.findViewById(id).performClick();
	}

	static Test start() throws Exception
	{
		Test t = Robolectric.buildActivity(Test.class).setup().get();
		// Startup downloads every asset, and the first all-finished line marks that as done.
		await(() -> logs("onAssetDownloadAllFinished") == 1);
		return t;
	}

	@org.junit.Test
	public void firstStartDownloadsAllNextRestores() throws Exception
	{
		File f = new File(Environment.getExternalStorageDirectory(), "Android/data/com.evtetec.glendale.launchpadframework/files/local.catalog");
		f.getParentFile().mkdirs();
		// An unreadable saved catalog must not stop the first start from building a new one and
		// downloading all assets.
		Files.write(f.toPath(), "unreadable".getBytes());
		ActivityController<Test> c = Robolectric.buildActivity(Test.class).setup();
		Test t = c.get();
		await(() -> logs("onAssetDownloadAllFinished") == 1);
		assertEquals("Hello\n", read(t.docsDir + "hello"));
		// pack is unpacked into a directory, so a file inside it is checked.
		assertEquals("Unpacked\n", read(t.docsDir + "pack/readme.txt"));
		c.destroy();
		// A second activity finds the saved catalog, so buildCatalog is false and all three
		// entries are already downloaded.
		Test u = Robolectric.buildActivity(Test.class).setup().get();
		assertFalse(u.buildCatalog);
		Map<String, DMOAsset> m = u.dam.getCurrentLocalAssetCatalog();
		assertEquals(3, m.size());
		assertTrue(m.values().stream().allMatch(DMOAsset::isDownloaded));
	}

	@org.junit.Test
	public void updateTakesRaisedVersionButton9Appends() throws Exception
	{
		Test t = start();
		// Raises the notes version and adds an extra entry; update fetches only the raised asset,
		// so completions go from startup's 3 to 4 and notes completes twice.
		catalog = read(TREE + "catalog.txt").replace("notes 1", "notes 2") + "extra 1 false false hello.txt\n";
		click(t, R.id.updateDownloadedAssetsBtn, "");
		await(() -> logs("onAssetDownloadAllFinished") == 2);
		assertEquals(4, logs("onAssetDownloadComplete"));
		assertEquals(2, logs("onAssetDownloadComplete CALLED: notes"));
		Map<String, DMOAsset> m = t.dam.getCurrentLocalAssetCatalog();
		assertEquals(2, m.get("notes").getAssetVersion());
		assertFalse(m.containsKey("extra"));
		// Update did not add extra; button9 appends it to the same map, not downloaded.
		click(t, R.id.button9, "");
		assertFalse(m.get("extra").isDownloaded());
	}

	@org.junit.Test
	public void namedDownloadsSuspendResumeCancel() throws Exception
	{
		Test t = start();
		// With no permits every asset request blocks, so a started download stays in progress.
		gate.drainPermits();
		for (String n : new String[] { "hello", "notes", "pack" })
			click(t, R.id.downloadNamedAssetBtn, n);
		// 3 starts from startup plus 1: only the first named download starts while the other two
		// wait in the queue.
		await(() -> logs("onAssetDownloadStarted") == 4);
		// Suspending lets the in-flight download finish (completions reach 4) but starts nothing
		// queued, which the sleep and recount confirm.
		click(t, R.id.suspendDownloadedQueueBtn, "");
		gate.release(99);
		await(() -> logs("onAssetDownloadComplete") == 4);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, logs("onAssetDownloadStarted"));
		click(t, R.id.resumeDownloadedQueueBtn, "");
		// Resuming runs the two queued downloads, giving six completions and a second all-finished
		// line.
		await(() -> logs("onAssetDownloadAllFinished") == 2);
		assertEquals(6, logs("onAssetDownloadComplete"));

		gate.drainPermits();
		click(t, R.id.downloadNamedAssetBtn, "hello");
		click(t, R.id.downloadNamedAssetBtn, "notes");
		// Start 7 is hello; notes waits in the queue, and cancelling ends hello and keeps notes
		// from ever starting.
		await(() -> logs("onAssetDownloadStarted") == 7);
		click(t, R.id.cancelDownloadsBtn, "");
		gate.release(99);
		await(() -> logs("onAssetDownloadAllFinished") == 3);
		assertEquals(1, logs("onAssetDownloadCancelled CALLED: hello"));
		assertEquals(7, logs("onAssetDownloadStarted"));

		// An empty name and an unknown name each produce a failure line.
		click(t, R.id.downloadNamedAssetBtn, "");
		click(t, R.id.downloadNamedAssetBtn, "nope");
		await(() -> logs("onAssetDownloadFailed") == 2);
	}

	@org.junit.Test
	public void deleteRemovesEntriesAndFiles() throws Exception
	{
		Test t = start();
		// Deleting clears the catalog and removes both a plain file and the unpacked directory.
		click(t, R.id.deleteDownloadsBtn, "");
		assertTrue(t.dam.getCurrentLocalAssetCatalog().isEmpty());
		assertFalse(new File(t.docsDir + "hello").exists() || new File(t.docsDir + "pack").exists());
	}
}
