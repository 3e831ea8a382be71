/*
 * Reads the file at a path, opened through FileUtils2 with the given context, fully into a byte
 * array.
 */
package cn.garmevio.character.resource;

import android.content.Context;

import common.app.storage.file.FileUtils2;

public class ResourceLoader extends FileUtils2
{
	public static byte[] loadBytes(Context context, String path) {
		return FileUtils2.readAll(FileUtils2.open(context, path));
	}
}
