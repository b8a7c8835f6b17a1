/*
 * Extracts a zip archive entry by entry into a target folder, recreating the archive's folder
 * layout.
 */
package com.yixia.camera.demo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/**
	 * 解压到目录，压缩包里的目录结构不变
	 */
	public static void UnZipFolder(String zipFileString, String outPathString) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString))) {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// Each entry name is resolved under the output folder, so a/b.txt ends up at
				// outPath/a/b.txt.
				File file = new File(outPathString, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made first, because a file entry can come without a preceding
				// folder entry.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					int len;
					// Reads from the zip stream end at the end of the current entry, not at the
					// end of the archive.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				}
			}
		}
	}
}
