/*
 * Streams one asset out to a file path through an 8 KB buffer. A single process-wide instance
 * keeps the Context it was first created with.
 */
package com.lib.drcomws.dial.Tool;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file bundled in the app's assets out to storage.
 */
public class CopyFile {
	private static CopyFile mInstance = null;
	private Context mContext;

	private CopyFile(Context context) {
		mContext = context;
	}

	/**
	 * Synchronized, so two first calls cannot build two instances; later calls ignore their
	 * context argument.
	 */
	public static synchronized CopyFile getSingleCopyFile(Context context) {
		if (mInstance == null) {
			mInstance = new CopyFile(context);
		}
		return mInstance;
	}

	public void copyBigDataToSD(String outPath, String assetName) throws IOException {
		InputStream in = mContext.getAssets().open(assetName);
		// FileOutputStream replaces any file already at outPath, and it throws if the folder does
		// not exist.
		OutputStream out = new FileOutputStream(outPath);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at the end of the asset, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
