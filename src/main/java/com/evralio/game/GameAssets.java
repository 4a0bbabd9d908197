/*
 * Singleton that mirrors the application's asset tree into the app cache directory so that assets
 * can be opened as ordinary files. initialize compares the cached checksum file with the one in
 * the assets and, when the cache copy is missing or any line differs, wipes the cache and
 * re-extracts every asset recursively. getFilePath maps asset URIs to their cache path and file
 * URIs to their path, and extractFile copies a single asset on demand. initialize must run before
 * the other methods, since it sets the asset manager and cache directory they use.
 */
package com.evralio.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GameAssets {
	private static final String NAME = GameAssets.class.getSimpleName();
	
	private static final String CHECK_SUM_FILE = "sha1sum.txt";
	private static final String CHECK_SUM_TMP_FILE = "sha1sum_tmp.txt";
	/**
	 * Asset paths containing any of these names are not extracted to the cache
	 */
	private static final String sdkAssets[] = { "images", "sounds","webkit" };

	/**
	 * Listed paths equal to one of these are skipped.
	 */
	private static final String reservedAssets[] = {".","..","/.","/.."};
	
	private static final GameAssets singleton = new GameAssets();
	public static final GameAssets get() {
		return singleton;
	}

	/**
	 * Asset manager.
	 */
	private AssetManager assetManager;

	/**
	 * Cache directory.
	 */
	private File cacheDirectory;

	/**
	 * Was the cache initialized?
	 */
	private boolean initialized = false;
	
	/**
	 * Инициализация кеша.
	 */
	public void initialize(Context context) throws Exception {
		// initialized is set only after a successful pass, so a call that threw is repeated in
		// full next time.
		if (this.initialized)
			return;
		this.assetManager = context.getAssets();
		this.cacheDirectory = context.getCacheDir();
		if (cacheState()) {
			for (File file : cacheDirectory.listFiles())
				deleteRecursively(file);

			// The checksum file is itself a root asset without a skipped name, so when present
			// this extraction also writes it into the cache for the next comparison.
			extractAssets("");
		}

		this.initialized = true;
	}

	/**
	 * Проверяем, нужно ли обновлять кеш.
	 */
	private boolean cacheState() throws Exception {
		File inCache = new File(cacheDirectory, CHECK_SUM_FILE);
		if (!inCache.exists())
			return true;
		File inCacheTmp = new File(cacheDirectory, CHECK_SUM_TMP_FILE);
		InputStream is = null;
		try {
			is = this.assetManager.open(CHECK_SUM_FILE);
			// The current asset checksum goes to a temp file; if opening it fails the warning is
			// only logged, and readLines below throws if no temp file exists.
			writeFile(is, inCacheTmp);
		} catch (IOException e) {
			Log.w(NAME, e.getMessage());
		} finally {
			if (is != null) {
				is.close();
			}
		}
		List<String> cacheSum = readLines(inCache);
		List<String> currentSum = readLines(inCacheTmp);
		// Any difference in line count or in any line means the cache is rebuilt.
		if (cacheSum.size() != currentSum.size()) {
			return true;
		}
		String cacheLine;
		String readedLine;
		for (int i = 0; i < cacheSum.size(); i++) {
			cacheLine = cacheSum.get(i);
			readedLine = currentSum.get(i);
			if (!cacheLine.equals(readedLine)) {
				return true;
			}
		}
		return false;
	}

	public void extractAssets(String path) {
		String[] assets = null;
		try {
			assets = this.assetManager.list(path);
		} catch (IOException e) {
			Log.w(NAME, "Not a directory. " + e.getMessage());
		}
		if (assets != null) {
			for (String asset : assets) {
				// The listing does not tell files from directories, so each entry is both
				// extracted as a file and listed again as a directory; opening a directory fails
				// with a logged warning, and listing a plain file yields no children.
				String subPath = path + ((path.length() > 0) ? "/" : "") + asset;
				boolean skip = false;
				for (String sdkAsset : sdkAssets)
					if (subPath.indexOf(sdkAsset) != -1) {
						skip = true;
						break;
					}
				if (skip) {
					continue;
				}
				for (String reservedAsset : reservedAssets)
					if (reservedAsset.equals(subPath)) {
						skip = true;
						break;
					}
				if (skip) {
					continue;
				}
				extractFile(subPath);
				if (subPath!= null && !subPath.equals("")) {
					extractAssets(subPath);
				}
			}
		}
	}

	public void extractFile(String path) {
		// Accepts either an asset URI string, as the graphics loader passes, or a path relative to
		// the assets root.
		if (path.startsWith(FILE_ASSETS_PATH)) {
			path = path.replaceFirst(FILE_ASSETS_PATH, "");
		}
		File cacheFile = new File(cacheDirectory, path);
		InputStream is = null;
		try {
			File parentDirs = cacheFile.getParentFile();
			parentDirs.mkdirs();

			is = this.assetManager.open(path);
			writeFile(is, cacheFile);
		} catch (IOException e) {
			Log.w(NAME, e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/*
	 * Statics.
	 */

	private static void writeFile(InputStream is, File out) throws IOException {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(out), 8192);
			byte[] data = new byte[1024];
			// Copies in 1 KB chunks until read returns -1; the input stream is closed by the
			// caller.
			for (int read; (read = is.read(data)) >= 0;)
				bos.write(data, 0, read);
		} finally {
			if (bos != null)
				bos.close();
		}
	}

	private static void deleteRecursively(File file) {
		// Children are deleted before their directory, since File.delete fails on a non-empty
		// directory.
		if (file.isDirectory())
			for (String child : file.list())
				deleteRecursively(new File(file, child));

		file.delete();
	}
	
	private List<String> readLines(File hashFile) throws Exception {
		List<String> lines = new ArrayList<String>();
		BufferedReader rd = null;
		try {
			rd = new BufferedReader(new FileReader(hashFile));
			String line;
			while ((line = rd.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			if (rd != null)
				rd.close();
		}
		return lines;
	}
	
	/** Standard URI scheme for local file system */
    public static final String SCHEME_FILE = "file";


	/** "File" prefix for internal assets folder URI */
	public static final String FILE_ASSETS_PATH = "file:///android_asset/";
	
	public String getFilePath(Uri uri) {
		String filePath;
		if (this.cacheDirectory.exists()
				&& uri.toString().startsWith(FILE_ASSETS_PATH)) {
			filePath = uri.toString().replaceFirst(FILE_ASSETS_PATH,cacheDirectory.getAbsolutePath()+"/");
		} else if (uri.getScheme().equals(SCHEME_FILE)) {
			// Also reached by asset URIs when the cache directory does not exist, giving a path
			// that begins with /android_asset/.
			filePath = uri.getPath();
		} else {
			//http/https/ftp etc.
			throw new RuntimeException("Bad URI "+uri.toString());
		}
		return filePath;
	}
}
