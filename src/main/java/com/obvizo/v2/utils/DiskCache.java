package com.obvizo.v2.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.ImageResizer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the application's cache directory (Context.getCacheDir()/dirName).
 *
 * By default a file is stored under the MD5 of its name (CryptoHelper.toMD5), so any name, an
 * URL for example, can be used. Methods taking a trailing "hash" flag can store a name as it is
 * instead: such a name may be a relative path ("/plugins/12/app.js" is the file
 * plugins/12/app.js of the folder; parent folders are created as needed).
 *
 * Writes go to a temporary file that is then renamed, so a file that exists is always complete.
 */
public class DiskCache {
	private static final String TAG = DiskCache.class.getSimpleName();

	/** Prefix of the temporary files made while writing; never a cached name. */
	private static final String TEMP_PREFIX = ".tmp";
	private static final int BUFFER_SIZE = 8192;

	private final String mDirName;
	private final File mCacheDir;

	/**
	 * @param dirName name of the folder under the application's cache directory
	 */
	public DiskCache(String dirName) {
		mDirName = dirName;
		// Only the path is built here. The folder itself is made by initCache or by the first save
		// (createTempFor).
		mCacheDir = new File(GBApplication.getAppContext().getCacheDir(), dirName);
	}

	/**
	 * @return true when the cache folder exists (created by initCache or any save)
	 */
	public boolean cacheExists() {
		return mCacheDir.isDirectory();
	}

	/**
	 * Creates the cache folder and fills it with the application's bundled copy, if any: the
	 * asset folder of the same name (assets/settings for new DiskCache("settings")) holds files
	 * exactly as they are stored here (hashed names, sub-folders), and they are copied as they
	 * are.
	 */
	public void initCache() {
		// isDirectory is checked first because mkdirs returns false for a folder that already
		// exists.
		if (!mCacheDir.isDirectory() && !mCacheDir.mkdirs()) {
			GBLog.e(TAG, "Cannot create cache folder " + mCacheDir);
			return;
		}
		try {
			// Any failure is only logged: the cache stays usable, possibly with part of the
			// bundled files.
			int copied = copyAssets(GBApplication.getAppAssetManager(), mDirName, mCacheDir);
			GBLog.d(TAG, copied + " bundled file(s) copied to " + mCacheDir);
		}
		catch (Exception e) {
			GBLog.w(TAG, "No bundled files copied to " + mCacheDir + ": " + e);
		}
	}

	/**
	 * Deletes the cache folder and everything in it.
	 */
	public void emptyCache() {
		deleteRecursively(mCacheDir);
	}

	/**
	 * Deletes everything in the cache folder except the entries of its root named in
	 * fileNamesToKeep (stored names: hashed ones for hashed files).
	 */
	public void emptyCacheWithoutTheseFiles(List<String> fileNamesToKeep) {
		// listFiles is null when the folder does not exist, so emptying a missing cache does
		// nothing.
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				// A null list keeps nothing. Only root entries are compared, and a kept folder
				// name keeps everything under it.
				if ((fileNamesToKeep == null) || !fileNamesToKeep.contains(f.getName())) {
					deleteRecursively(f);
				}
			}
		}
	}

	/**
	 * @return the stored names of the regular files directly in the cache folder (folders such
	 * as "plugins" are not listed), empty if none
	 */
	public ArrayList<String> getAllFilesNamesInCacheRootDirectory() {
		ArrayList<String> result = new ArrayList<String>();
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Leaves out the temporary files of writes in progress or interrupted.
				if (f.isFile() && !f.getName().startsWith(TEMP_PREFIX)) {
					result.add(f.getName());
				}
			}
		}
		return result;
	}

	/**
	 * @return the file of a name stored hashed; see getFile(String, boolean, boolean)
	 */
	public File getFile(String name, boolean create) {
		return getFile(name, create, true);
	}

	/**
	 * @param name the name, an URL for example, or with hash false a path relative to the cache
	 * folder
	 * @param create whether to create the file, empty, and its folders when it does not exist
	 * @param hash whether the file is stored under the MD5 of name
	 * @return the file, which exists only if it was saved before or create is true
	 */
	public File getFile(String name, boolean create, boolean hash) {
		File result;
		String n = (name == null) ? "" : name;
		if (hash) {
			result = new File(mCacheDir, CryptoHelper.toMD5(n));
		}
		else {
			// Both slash kinds separate segments, and any ".." segment is refused so a name cannot
			// reach outside the cache folder. Example: "a/../b" throws, "a/..b" passes.
			for (String segment : n.split("[/\\\\]")) {
				if ("..".equals(segment)) {
					throw new IllegalArgumentException("Cache path outside the cache folder: " + name);
				}
			}
			// A leading slash does no harm: new File(dir, "/x") is the file x inside dir.
			result = new File(mCacheDir, n);
		}

		// A failure to create is only logged, so the returned file may still not exist.
		if (create && !result.exists()) {
			try {
				File parent = result.getParentFile();
				if (parent != null && !parent.isDirectory()) {
					parent.mkdirs();
				}
				result.createNewFile();
			}
			catch (IOException e) {
				GBLog.e(TAG, "Cannot create " + result, e);
			}
		}
		return result;
	}

	public boolean saveText(String text, String name) {
		return saveText(text, name, true);
	}

	/**
	 * Stores text in UTF-8.
	 */
	public boolean saveText(String text, String name, boolean hash) {
		if (text == null) {
			GBLog.w(TAG, "No text to save for " + name);
			return false;
		}
		// Text goes through saveData, so it gets the same write to a temporary file and rename.
		return saveData(text.getBytes(StandardCharsets.UTF_8), name, hash);
	}

	public String getText(String name) {
		return getText(name, true);
	}

	/**
	 * @return the stored text (UTF-8), null if the file does not exist or cannot be read
	 */
	public String getText(String name, boolean hash) {
		return readText(getFile(name, false, hash));
	}

	public boolean saveData(byte[] data, String name) {
		return saveData(data, name, true);
	}

	public boolean saveData(byte[] data, String name, boolean hash) {
		if (data == null) {
			GBLog.w(TAG, "No data to save for " + name);
			return false;
		}
		// getFile is called without create. The target must not appear, even empty, before the
		// write is complete.
		return writeStream(new ByteArrayInputStream(data), getFile(name, false, hash));
	}

	/**
	 * @return the stored data as UTF-8 text, null if the file does not exist or cannot be read
	 */
	public String getData(String name, boolean hash) {
		return readText(getFile(name, false, hash));
	}

	/**
	 * Stores everything read from stream under name (hashed), then closes the stream.
	 *
	 * @return true if the whole stream was stored
	 */
	public boolean saveDataStream(InputStream stream, String name) {
		if (stream == null) {
			GBLog.w(TAG, "No stream to save for " + name);
			return false;
		}
		return writeStream(stream, getFile(name, false));
	}

	/**
	 * Serializes object under name (hashed). Saving null deletes the stored object.
	 */
	public boolean saveObject(Object object, String name) {
		File file = getFile(name, false);
		if (object == null) {
			// Also true when nothing was stored.
			return !file.exists() || file.delete();
		}

		boolean result = false;
		File temp = null;
		ObjectOutputStream out = null;
		try {
			temp = createTempFor(file);
			out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp), BUFFER_SIZE));
			out.writeObject(object);
			// Closed before the rename so every buffered byte is written first. out is set to null
			// so finally does not close it again.
			out.close();
			out = null;
			result = moveTo(temp, file);
		}
		catch (Exception e) {
			GBLog.e(TAG, "Cannot save object " + name, e);
		}
		finally {
			closeQuietly(out);
			// Removes the temporary file when writing or renaming failed; after a successful
			// rename it no longer exists.
			if (temp != null && temp.exists()) {
				temp.delete();
			}
		}
		return result;
	}

	/**
	 * @return the object stored under name (hashed), null if none or unreadable
	 */
	public Object getObject(String name) {
		Object result = null;
		File file = getFile(name, false);
		// Objects are read back by class, so an object stored while its class had a different form
		// may fail to load and give null.
		if (file.isFile()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE));
				result = in.readObject();
			}
			catch (Exception e) {
				GBLog.e(TAG, "Cannot read object " + name, e);
			}
			finally {
				closeQuietly(in);
			}
		}
		return result;
	}

	/**
	 * @return the image stored under name (hashed) decoded for width x height (-1 for no
	 * limit), null if none
	 */
	public Bitmap getBitmap(String name, int width, int height) {
		File file = getFile(name, false);
		return file.isFile() ? ImageResizer.decodeSampledBitmapFromFile(file.getAbsolutePath(), width, height) : null;
	}

	/**
	 * @param name the name, or with hash false the stored name or relative path
	 * @return true if the file no longer exists
	 */
	public boolean deleteFile(String name, boolean hash) {
		File file = getFile(name, false, hash);
		return !file.exists() || file.delete();
	}

	// ---- helpers

	private boolean writeStream(InputStream in, File file) {
		boolean result = false;
		File temp = null;
		OutputStream out = null;
		try {
			// The temporary file sits in the target's own folder, so the rename stays inside one
			// file system.
			temp = createTempFor(file);
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			// Copied in 8 KB blocks, so a stream of any size never has to fit in memory.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			out = null;
			result = moveTo(temp, file);
		}
		catch (Exception e) {
			GBLog.e(TAG, "Cannot save " + file.getName(), e);
		}
		finally {
			closeQuietly(out);
			// The input stream is closed here even on failure, because saveDataStream hands it
			// over.
			closeQuietly(in);
			if (temp != null && temp.exists()) {
				temp.delete();
			}
		}
		return result;
	}

	private static String readText(File file) {
		String result = null;
		if (file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				// The whole file is read before decoding, so a multi-byte UTF-8 character is never
				// split between two reads.
				result = new String(readAll(in), StandardCharsets.UTF_8);
			}
			catch (IOException e) {
				GBLog.e(TAG, "Cannot read " + file.getName(), e);
			}
			finally {
				closeQuietly(in);
			}
		}
		return result;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	private static File createTempFor(File file) throws IOException {
		File parent = file.getParentFile();
		// mkdirs also fails when another thread has just made the folder; the second isDirectory
		// accepts that case.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
			throw new IOException("Cannot create folder " + parent);
		}
		// The prefix keeps these files out of getAllFilesNamesInCacheRootDirectory. createTempFile
		// adds a random part, so two writes at once never share a temporary file.
		return File.createTempFile(TEMP_PREFIX, null, parent);
	}

	private static boolean moveTo(File temp, File file) {
		// If both renames fail, the old file may already be deleted and false is returned.
		if (temp.renameTo(file)) {
			return true;
		}
		// Platforms whose rename does not replace an existing file
		file.delete();
		return temp.renameTo(file);
	}

	/**
	 * Copies the asset folder assetPath into dir, sub-folders included.
	 *
	 * @return the number of files copied
	 */
	private static int copyAssets(AssetManager assets, String assetPath, File dir) throws IOException {
		int count = 0;
		String[] entries = assets.list(assetPath);
		if (entries != null) {
			for (String entry : entries) {
				String path = assetPath + "/" + entry;
				// list gives an empty array for a file, so only an entry with children is treated
				// as a folder.
				String[] children = assets.list(path);
				File target = new File(dir, entry);
				if (children != null && children.length > 0) {
					target.mkdirs();
					count += copyAssets(assets, path, target);
				}
				else {
					InputStream in = assets.open(path);
					OutputStream out = null;
					try {
						// Bundled files replace any copy already in the cache.
						out = new FileOutputStream(target);
						byte[] buffer = new byte[BUFFER_SIZE];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
						count++;
					}
					finally {
						closeQuietly(out);
						closeQuietly(in);
					}
				}
			}
		}
		return count;
	}

	private static void deleteRecursively(File file) {
		// Children are deleted first, since File.delete fails on a folder that is not empty.
		// listFiles is null for a plain file.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		// A file that is already gone is not reported.
		if (file.exists() && !file.delete()) {
			GBLog.w(TAG, "Cannot delete " + file);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			}
			catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
