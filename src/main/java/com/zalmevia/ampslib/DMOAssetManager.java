/*
 * downloadAssetNamed queues a job, and next starts a single worker thread running run. The worker
 * polls jobs under the object's lock and downloads each one outside it. Each transfer streams into
 * a .part file, which is then renamed or unpacked into place. Only the main thread, through posted
 * callbacks, updates the local catalog and tells the delegate. isNetworkReachable must have been
 * called once to give the worker a context for its network check.
 */
package com.zalmevia.ampslib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the server's and the local asset catalog and downloads assets into docsDir, one at a time
 * off the UI thread; delegates hear back on the main thread. The server's base address is the
 * system property ampslib.server (default http://localhost:8000). A catalog is text, one asset a
 * line: name version archive compound file [downloaded]; lines starting with # are comments.
 */
public class DMOAssetManager implements Runnable
{
	/**
	 * One queued download: the entry to store in the local catalog, the server path, and the
	 * listener.
	 */
	private static class Job
	{
		DMOAsset asset;
		String from;
		DMOAssetDownloaderDelegateProtocol delegate;
	}

	private final File dir;
	/**
	 * The query is built once in the constructor and appended to the catalog request.
	 */
	private final String base = System.getProperty("ampslib.server", "http://localhost:8000"), query;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ArrayDeque<Job> queue = new ArrayDeque<Job>();
	/**
	 * Both maps are keyed by asset name and keep insertion order, which is the order in which the
	 * catalog file is saved.
	 */
	private Map<String, DMOAsset> local = new LinkedHashMap<String, DMOAsset>(), server = new LinkedHashMap<String, DMOAsset>();
	/**
	 * Delegate of the most recently started job; it alone hears onAssetDownloadAllFinished when
	 * the queue drains.
	 */
	private DMOAssetDownloaderDelegateProtocol last;
	/**
	 * Stays null until isNetworkReachable runs; until then, download skips its network check.
	 */
	private Context context;
	private boolean wifiOnly, suspended, running;
	/**
	 * Volatile because stopAllDownloads sets it on the caller's thread while the worker reads it
	 * inside its read loop.
	 */
	private volatile boolean cancel;
	/**
	 * Number of jobs ended (completed, failed or cancelled) since the queue last drained; it
	 * weights total progress.
	 */
	private int done;

	public DMOAssetManager(String docsDir, String appName, String locale, String quality, String appVersion, String device, String screenSize)
	{
		dir = new File(docsDir);
		// Each value is encoded so that spaces or & inside it cannot break the query.
		query = "?app=" + Uri.encode(appName) + "&locale=" + Uri.encode(locale) + "&quality=" + Uri.encode(quality)
			+ "&appVersion=" + Uri.encode(appVersion) + "&device=" + Uri.encode(device) + "&screenSize=" + Uri.encode(screenSize);
	}

	public void setNetworkUseWifiOnly(boolean wifiOnly)
	{
		this.wifiOnly = wifiOnly;
	}

	public boolean isNetworkReachable(Context c)
	{
		context = c.getApplicationContext();
		NetworkInfo n = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With wifiOnly set, a connected mobile network counts as unreachable.
		return n != null && n.isConnected() && (!wifiOnly || n.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public Map<String, DMOAsset> getCurrentLocalAssetCatalog()
	{
		// Returns the live map, so changes a caller makes alter the catalog.
		return local;
	}

	public Map<String, DMOAsset> getServerAssetCatalog()
	{
		return server;
	}

	/** The server catalog's version of the asset, 0 if the server has none. */
	public int latestVersionForAssetNamed(String name)
	{
		DMOAsset s = server.get(name);
		return s == null ? 0 : s.version;
	}

	public boolean serverHasNewerVersionForAssetNamed(String name)
	{
		DMOAsset l = local.get(name);
		// False when the local catalog lacks the asset; local 2 and server 3 gives true, while an
		// asset the server lacks reads as 0 and gives false.
		return l != null && latestVersionForAssetNamed(name) > l.version;
	}

	public void appendNewServerAssetsToLocalAssetCatalog()
	{
		// Entries already in the local catalog are kept even when the server has a newer version;
		// new ones are saved under their own name and marked not downloaded.
		for (DMOAsset s : server.values())
			if (!local.containsKey(s.name))
				local.put(s.name, s.notDownloaded());
	}

	public void removeCatalogAssetNamed(String name, boolean deleteFiles)
	{
		DMOAsset a = local.remove(name);
		// The file is resolved under docsDir; delete recurses, so an unpacked archive's folder
		// goes as well.
		if (a != null && deleteFiles)
			delete(new File(dir, a.file));
	}

	public void saveLocalAssetCatalogStateToFileAtPath(String path) throws IOException
	{
		File f = new File(path);
		// getParentFile is null for a bare file name, so the path needs a folder part.
		f.getParentFile().mkdirs();
		StringBuilder s = new StringBuilder();
		for (DMOAsset a : local.values())
			s.append(a).append('\n');
		try (OutputStream out = new FileOutputStream(f))
		{
			out.write(s.toString().getBytes("UTF-8"));
		}
	}

	public void restoreLocalAssetCatalogStateFromFileAtPath(String path) throws IOException
	{
		// Replaces the local catalog as a whole; read closes the stream.
		local = read(new FileInputStream(path));
	}

	/** Fetches the server catalog; when build is true the local catalog becomes its assets, none downloaded. */
	public void downloadAssetCatalogFromServerBuildAssetCatalog(final boolean build, final DMOAssetManagerDelegateProtocol delegate)
	{
		// The fetch runs on its own thread, and the results are applied through main.post, so the
		// catalogs are changed only on the main thread.
		new Thread(() ->
		{
			try
			{
				Map<String, DMOAsset> m = read(new URL(base + "/catalog.txt" + query).openStream());
				main.post(() ->
				{
					// The server catalog is replaced only after a successful parse; on an error
					// the old one stays.
					server = m;
					if (build)
					{
						// build discards the local catalog, then adds every server asset as a
						// not-downloaded entry.
						local = new LinkedHashMap<String, DMOAsset>();
						appendNewServerAssetsToLocalAssetCatalog();
					}
					delegate.assetManagerServerListDidFinishLoading();
				});
			} catch (Exception e)
			{
				main.post(() -> delegate.assetManagerServerListDidFailWithError(e));
			}
		}).start();
	}

	/** Queues the server catalog's latest version of the asset. */
	public void downloadAssetNamed(String name, String saveName, DMOAssetDownloaderDelegateProtocol delegate)
	{
		DMOAsset s = server.get(name);
		// An asset the server lacks gets version 0 and false flags, and its job later fails with
		// FileNotFoundException in download.
		downloadAssetNamed(name, latestVersionForAssetNamed(name), s != null && s.archive, s != null && s.compound, saveName, delegate);
	}

	public synchronized void downloadAssetNamed(String name, int version, boolean isArchive, boolean isCompound, String saveName, DMOAssetDownloaderDelegateProtocol delegate)
	{
		Job j = new Job();
		DMOAsset s = server.get(name);
		// The entry is marked downloaded already and saved under saveName, but it enters the local
		// catalog only after a successful download.
		j.asset = new DMOAsset(name, version, isArchive, isCompound, saveName, true);
		// The server path is looked up at queue time and is null when the server has no such
		// asset.
		j.from = s == null ? null : s.file;
		j.delegate = delegate;
		queue.add(j);
		// Starts a worker only when none is running; otherwise the running worker picks up the
		// job.
		next();
	}

	/** Holds the queue once the running download ends. */
	public synchronized void suspendDownloadQueue()
	{
		// run checks this flag before each poll, so the current transfer continues to its end.
		suspended = true;
	}

	public synchronized void resumeDownloadQueue()
	{
		suspended = false;
		next();
	}

	/** Empties the queue and cancels the running download. */
	public synchronized void stopAllDownloads()
	{
		queue.clear();
		// cancel is set only while a download runs; the worker clears it at each job's start, so a
		// stale flag cannot stop a later job.
		cancel = running;
	}

	/**
	 * Every caller holds the object's lock, which keeps running and the queue consistent with the
	 * worker.
	 */
	private void next()
	{
		if (!running && !suspended && !queue.isEmpty())
		{
			running = true;
			new Thread(this).start();
		}
	}

	/** The download worker: takes the queued jobs one by one. */
	@Override
	public void run()
	{
		while (true)
		{
			Job j;
			synchronized (this)
			{
				// When suspended, the worker leaves just as it does with an empty queue.
				j = suspended ? null : queue.poll();
				if (j == null)
				{
					running = false;
					// When the worker leaves because it is suspended with jobs still queued, no
					// all-finished call is made and done is kept, so total progress continues
					// after a resume.
					if (queue.isEmpty())
					{
						done = 0;
						DMOAssetDownloaderDelegateProtocol d = last;
						main.post(() -> d.onAssetDownloadAllFinished());
					}
					return;
				}
				cancel = false;
				last = j.delegate;
			}
			// Runs outside the lock, so queueing, suspending and stopping are not blocked during a
			// transfer.
			download(j);
			synchronized (this)
			{
				// Counted whatever the outcome, since download reports its own failures and
				// cancels.
				done++;
			}
		}
	}

	private void download(Job j)
	{
		DMOAsset a = j.asset;
		DMOAssetDownloaderDelegateProtocol d = j.delegate;
		main.post(() -> d.onAssetDownloadStarted(a.name));
		// Bytes go to the .part file so that a partial transfer never replaces the existing asset.
		File to = new File(dir, a.file), part = new File(dir, a.file + ".part");
		try
		{
			if (j.from == null)
				throw new FileNotFoundException("No server asset named " + a.name);
			if (context != null && !isNetworkReachable(context))
				throw new IOException("No network");
			// For example, server path a/b.zip at version 3 becomes base/a/b.zip?version=3.
			URLConnection c = new URL(base + "/" + j.from + "?version=" + a.version).openConnection();
			part.getParentFile().mkdirs();
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part))
			{
				long length = c.getContentLengthLong(), got = 0;
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0; )
				{
					// Checked once per 8 KB chunk; the throw sends control to the catch, which
					// reports a cancel.
					if (cancel)
						throw new IOException("Cancelled");
					out.write(b, 0, n);
					got += n;
					// The percent stays 0 when the server sends no length.
					float p = length > 0 ? got * 100f / length : 0, total;
					synchronized (this)
					{
						// Finished jobs plus the current fraction, over all jobs (finished,
						// waiting and current); for example, done 1, p 50 and queue 2 give
						// (1+0.5)*100/4 = 37.5.
						total = (done + p / 100) * 100 / (done + queue.size() + 1);
					}
					main.post(() ->
					{
						d.onAssetDownloadProgressUpdate(a.name, p);
						d.onAssetDownloadTotalProgressUpdate(total);
					});
				}
			}
			// The old file or folder is removed first so that the rename can succeed and a new
			// archive does not merge with old contents.
			delete(to);
			// An archive is unpacked into a folder named after the target; any other asset is
			// renamed into place.
			if (a.archive)
				unzip(part, to);
			else if (!part.renameTo(to))
				throw new IOException("Cannot save " + to);
			part.delete();
			main.post(() ->
			{
				// The local catalog changes on the main thread, together with the completion
				// callback.
				local.put(a.name, a);
				d.onAssetDownloadComplete(a.name);
			});
		} catch (Exception e)
		{
			part.delete();
			// Read here on the worker; any exception while cancel is set is reported as a cancel,
			// not only the "Cancelled" one.
			boolean cancelled = cancel;
			main.post(() ->
			{
				if (cancelled)
					d.onAssetDownloadCancelled(a.name);
				else
					d.onAssetDownloadFailed(a.name, e);
			});
		}
	}

	private static Map<String, DMOAsset> read(InputStream in) throws IOException
	{
		Map<String, DMOAsset> m = new LinkedHashMap<String, DMOAsset>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8")))
		{
			for (String l; (l = r.readLine()) != null; )
			{
				// Splits on runs of whitespace; a blank line gives [""], which the next test
				// skips.
				String[] p = l.trim().split("\\s+");
				// A line with fewer than five fields or a bad number raises a runtime exception,
				// which is rethrown as IOException. The sixth column is optional and defaults to
				// false. parseBoolean gives false for anything but "true" in any case.
				if (!p[0].isEmpty() && !p[0].startsWith("#"))
					m.put(p[0], new DMOAsset(p[0], Integer.parseInt(p[1]), Boolean.parseBoolean(p[2]), Boolean.parseBoolean(p[3]), p[4], p.length > 5 && Boolean.parseBoolean(p[5])));
			}
		} catch (RuntimeException e)
		{
			throw new IOException("Unreadable catalog", e);
		}
		return m;
	}

	/** Unpacks the zip into the folder to. */
	private static void unzip(File zip, File to) throws IOException
	{
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
		{
			byte[] b = new byte[8192];
			for (ZipEntry e; (e = in.getNextEntry()) != null; )
			{
				// Entry names are resolved under the target folder.
				File f = new File(to, e.getName());
				if (e.isDirectory())
					f.mkdirs();
				else
				{
					f.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(f))
					{
						for (int n; (n = in.read(b)) > 0; )
							out.write(b, 0, n);
					}
				}
			}
		}
	}

	private static void delete(File f)
	{
		// listFiles is null for a plain or missing file, so only the file itself is deleted.
		File[] l = f.listFiles();
		if (l != null)
			for (File c : l)
				delete(c);
		f.delete();
	}
}
