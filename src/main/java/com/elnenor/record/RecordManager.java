package com.elnenor.record;

/**
 * The state of the screen recording that ScreenRecordService reports: whether it runs, the
 * elapsed time it shows ("mm:ss") and the message it stopped with.
 */
public class RecordManager
{
	private static boolean recording;
	private static String recordTime = "00:00";
	private static String stopMessage;

	public static void onRecordStart()
	{
		recording = true;
		recordTime = "00:00";
		stopMessage = null;
	}

	public static void onRecordStop(String message)
	{
		recording = false;
		stopMessage = message;
	}

	public static void updateTime(String time)
	{
		recordTime = time;
	}
}
