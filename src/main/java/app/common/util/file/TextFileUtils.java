package app.common.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small UTF-8 text files (cached values such as a face position).
 */
public class TextFileUtils {

	/** The whole file as text, or null when it can't be read. */
	public static String readText(String path) {
		if (path == null) return null;
		File file = new File(path);
		if (!file.isFile()) return null;
		try (InputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
			return new String(data, 0, off, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes text to path, replacing the file when overwrite is set, else appending. */
	public static boolean writeText(String text, String path, boolean overwrite) {
		if (text == null || path == null) return false;
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) dir.mkdirs();
		try (OutputStream out = new FileOutputStream(file, !overwrite)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
