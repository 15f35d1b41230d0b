/*
 * Copies the app's SQLite database file byte for byte to a file, by default ykx_export.db under
 * the SD card directory, or to a path the caller gives. It returns without doing anything when the
 * database file is missing, and I/O errors are logged, not thrown.
 */
package ue.core.common.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.LogUtils;

public final class DbExporter {

	private static final String exportPath = CommonAttributes.SD_CARD_DIRECTORY + "/ykx_export.db";

	private DbExporter() {
	}

	public static void export() {
		export(exportPath);
	}

	public static void export(String path) {
		File dbFile = new File("/data/data/ue.ykx/databases/ykx");
		File exportFile = new File(path);
		if (!dbFile.exists()) {
			return;
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(dbFile);
			os = new FileOutputStream(exportFile);
			// Copies in 1024-byte chunks and writes only the count read, so a last partial chunk
			// is not padded.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
			os.flush();
		} catch (IOException e) {
			LogUtils.wtf(
					"Encountered an error when exporting database file.", e);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogUtils.wtf(
						"Encountered an error when exporting database file.",
						e);
			}
		}
	}

}
