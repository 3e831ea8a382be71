/*
 * Performs blocking HTTP GET and POST requests with HttpURLConnection and returns each outcome as
 * a NetMsg. The NetMsg holds the status code and either the response body or, for downloads, the
 * saved file path. Each request method is synchronized on the instance and keeps its connection in
 * m_urlConn, which ClearAll disconnects and clears in every finally block, so one NetCore2 runs
 * one request at a time. Downloads report progress to an optional Handler. POST bodies are sent
 * url-encoded or as multipart form data built from FormData entries. A byte count that differs
 * from the declared length is reported as status 500, and any thrown error makes the method return
 * null.
 */
package cn.garmevio.tianutils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class NetCore2
{
	/**
	 * Guards ClearAll. Because it is separate from the instance monitor, another thread can call
	 * ClearAll to disconnect while a synchronized request method is running.
	 */
	protected final Object THREAD_LOCK = new Object();
	protected static final String CHARSET = "UTF-8";
	protected static final String PREFIX = "--";
	protected static final String CRLF = "\r\n";//回车换行
	/**
	 * 进度提示消息消息id
	 */
	public static final int MSG_PROGRESS = 1024 << 2;

	/**
	 * Read buffer size in bytes. It is also the smallest buffer a download uses, and a quarter of
	 * the starting capacity of in-memory response buffers.
	 */
	public int DEF_BUF_SIZE = 10 * 1024;
	/**
	 * Connect and read timeouts in milliseconds, applied to every request.
	 */
	public int CONN_TIMEOUT = 60 * 1000;
	public int READ_TIMEOUT = 60 * 1000;

	/**
	 * Connection of the request in progress; it is null between requests because ClearAll runs in
	 * each request's finally block.
	 */
	protected HttpURLConnection m_urlConn;
	
	public NetCore2()
	{
	}

	public synchronized NetMsg HttpGet(String url, HashMap<String, String> headers, String path, int watchTime, Handler hand)
	{
		NetMsg msg = new NetMsg();
		InputStream is = null;
		BufferedOutputStream bos = null;
		String saveFile = path;

		int bufSize = watchTime > DEF_BUF_SIZE ? watchTime : DEF_BUF_SIZE;

		try
		{
			URL murl = new URL(url);
			m_urlConn = (HttpURLConnection)murl.openConnection();
			m_urlConn.setRequestMethod( "GET" );
			m_urlConn.setDoInput(true);
			m_urlConn.setConnectTimeout(CONN_TIMEOUT);
			m_urlConn.setReadTimeout(READ_TIMEOUT);
			//below Lollipop
			if(Build.VERSION.SDK_INT < 21)
				m_urlConn.setRequestProperty("Accept-Encoding", "identity");

			// Caller headers are applied after the defaults, so they can replace the
			// Accept-Encoding value set above.
			if(headers != null)
			{
				Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry<String, String> entry = it.next();
					m_urlConn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// getResponseCode sends the request. Any code other than 200 leaves m_data null and
			// never creates the file.
			msg.m_stateCode = m_urlConn.getResponseCode();
			if( msg.m_stateCode == HttpURLConnection.HTTP_OK && saveFile != null )
			{
				if(path.endsWith(File.separator))
				{
					String sub_name = GetSubFileName(m_urlConn.getURL().toString());
					if(sub_name != null)
					{
						saveFile = path + sub_name;
					}
				}

				// This is -1 when the server sends no length, which turns off both progress
				// messages and the length check below.
				long content_len = m_urlConn.getContentLength();
				bos = new BufferedOutputStream(new FileOutputStream(saveFile), bufSize);
				is = m_urlConn.getInputStream();
				byte[] read_buf = new byte[bufSize];
				int read_count = 0;
				long file_len = 0;
				long time = System.currentTimeMillis();
				long old_time = time;
				while((read_count = is.read(read_buf, 0, bufSize)) > -1)
				{
					bos.write(read_buf, 0, read_count);
					file_len += read_count;
					if(content_len > 0)
					{
						time = System.currentTimeMillis();
						// Progress is sent at most once every 900 ms and scaled to 0..99, so only
						// the final message reports 100; e.g. 5000 of 10000 bytes gives arg1 49.
						if(time - old_time > 900)
						{
							old_time = time;

							if(hand != null)
							{
								Message msg1 = hand.obtainMessage();
								msg1.what = MSG_PROGRESS;
								msg1.arg1 = (int)((file_len * 99) / content_len);
								hand.sendMessage(msg1);
							}
						}
					}
				}
				// Closed here so the file is flushed before 100 is reported; the finally block
				// closes it again.
				bos.close();

				if(hand != null)
				{
					Message msg1 = hand.obtainMessage();
					msg1.what = MSG_PROGRESS;
					msg1.arg1 = 100;
					hand.sendMessage(msg1);
				}

				// On success the result carries the saved file path as bytes, not the content.
				msg.m_data = saveFile.getBytes();
				// A transfer that is shorter or longer than declared is reported as 500, and the
				// written file is left on disk.
				if(content_len > 0 && file_len != content_len)
				{
					msg.m_stateCode = 500;
				}
			}
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			// Any error, including failing to open the output file, yields null instead of a
			// NetMsg.
			return null;
		}
		finally
		{
			if(bos != null)
			{
				try
				{
					bos.close();
				} catch (Throwable ex)
				{
					ex.printStackTrace();
				}
			}

			if(is != null)
			{
				try
				{
					is.close();
				} catch (Throwable ex)
				{
					ex.printStackTrace();
				}
			}

			ClearAll();
		}

		return msg;
	}

	/**
	 * Downloads with a 20 KB buffer, which is larger than the 10 KB default.
	 */
	public NetMsg HttpGet(String url, HashMap<String, String> headers, String path, Handler hand)
	{
		return HttpGet(url, headers, path, 20 * 1024, hand);
	}

	/**
	 * Fetches url into memory; on 200, m_data holds the whole body.
	 */
	public synchronized NetMsg HttpGet(String url, HashMap<String, String> headers)
	{
		NetMsg msg = new NetMsg();
		InputStream is = null;
		ByteArrayOutputStream bos = null;

		try
		{
			URL murl = new URL(url);
			m_urlConn = (HttpURLConnection)murl.openConnection();
			m_urlConn.setRequestMethod("GET");
			m_urlConn.setDoInput(true);
			m_urlConn.setConnectTimeout(CONN_TIMEOUT);
			m_urlConn.setReadTimeout(READ_TIMEOUT);
			//below Lollipop
			if(Build.VERSION.SDK_INT < 21)
				m_urlConn.setRequestProperty("Accept-Encoding", "identity");

			if(headers != null)
			{
				Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
				while(it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					m_urlConn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			msg.m_stateCode = m_urlConn.getResponseCode();
			if(msg.m_stateCode == HttpURLConnection.HTTP_OK)
			{
				long content_len = m_urlConn.getContentLength();
				// Starting capacity is 40 KB (DEF_BUF_SIZE shifted left twice); the buffer grows
				// as needed.
				bos = new ByteArrayOutputStream(DEF_BUF_SIZE<<2);
				is = m_urlConn.getInputStream();
				byte[] read_buf = new byte[DEF_BUF_SIZE];
				int read_count = 0;
				long file_len = 0;
				while((read_count = is.read(read_buf, 0, DEF_BUF_SIZE)) > -1)
				{
					bos.write(read_buf, 0, read_count);

					file_len += (long)read_count;
				}
				bos.close();

				msg.m_data = bos.toByteArray();
				// Unlike the download, a declared length of 0 is also checked; -1 means the length
				// is unknown and skips the check.
				if(content_len >= 0 && file_len != content_len)
				{
					msg.m_stateCode = 500;
				}
			}

			return msg;
		} catch (Throwable ex)
		{
			ex.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}
			} catch (Throwable ex)
			{
				ex.printStackTrace();
			}

			ClearAll();
		}
	}

	public NetMsg HttpGet(String url)
	{
		return HttpGet(url, null);
	}

	/****************************************************************/
	/**************************some tools****************************/
	public static String GetFileSuffix(String filename)
	{
		return GetFileSuffix(filename, true);
	}

	/**
	 * Returns the lower-cased text after the last dot, with a leading dot when add_dot is set,
	 * then filtered. E.g. Photo.JPG gives .jpg, and a name with no dot gives an empty string.
	 */
	public static String GetFileSuffix(String filename, boolean add_dot)
	{
		String postfix = "";
		// split drops trailing empty strings, so "name." yields one element and therefore no
		// suffix.
		String[] sub_names = filename.split("[.]");
		if(sub_names.length > 1)
		{
			if(add_dot)
			{
				postfix += ".";
			}
			postfix += sub_names[sub_names.length - 1].toLowerCase(Locale.ENGLISH);
		}
		postfix = FileNameFilter(postfix);
		return postfix;
	}

	public static String GetSubFileName(String url)
	{
		String filename = "";
		String[] sub_names = url.split("[/]");
		if(sub_names.length > 0)
		{
			filename = sub_names[sub_names.length - 1].toLowerCase(Locale.ENGLISH);
		}

		return FileNameFilter(filename);
	}

	/**
	 * Cuts name at its first ?, so a leading ? empties it. It then deletes every \ / : * ? " < > |
	 * character. A null name returns null.
	 */
	public static String FileNameFilter(String name)
	{
		if(name != null)
		{
			int pos = name.indexOf("?");

			if(pos == 0)
			{
				name = "";
			}
			else if(pos > 0)
			{
				name = name.substring(0, pos);
			}

			name = name.replaceAll("[\\\\/:*?\"<>|]", "");
			return name;
		}

		return null;
	}
	/**************************some tools****************************/
	/****************************************************************/
	public synchronized NetMsg HttpPost(String url, HashMap<String, String> headers, HashMap<String, String> data, List<FormData> upfiles, boolean stream_cache)
	{
		// POSTs data and optional files. On 200 the response body is read into m_data, as in the
		// in-memory GET.
		NetMsg msg = new NetMsg();
		InputStream is = null;
		OutputStream os = null;

		OutputStream streamOut = null;
		String boundary = "";



		try
		{
			URL murl = new URL(url);

			m_urlConn = (HttpURLConnection)murl.openConnection();
			m_urlConn.setRequestMethod("POST");
			m_urlConn.setDoInput(true);
			m_urlConn.setDoOutput(true);                    //mark for post
			m_urlConn.setUseCaches(false);
			// Chunked mode streams the body as it is written. With stream_cache true,
			// HttpURLConnection buffers the whole body so it can send a Content-Length.
			if(!stream_cache)
				m_urlConn.setChunkedStreamingMode(0);    //disable stream cache
			m_urlConn.setConnectTimeout(CONN_TIMEOUT);
			m_urlConn.setReadTimeout(READ_TIMEOUT);

			m_urlConn.setRequestProperty("Accept-Charset", CHARSET);
			//below Lollipop
			if(Build.VERSION.SDK_INT < 21)
				m_urlConn.setRequestProperty("Accept-Encoding", "identity");
			if(headers != null)
			{
				Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry<String, String> entry = it.next();
					m_urlConn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			String type = "";
			// Any upload switches the body to multipart with a random UUID boundary; otherwise it
			// is url-encoded. Exactly one of os and streamOut is set, and that choice selects the
			// encoding below.
			if(upfiles != null && upfiles.size() > 0)
			{
				boundary = UUID.randomUUID().toString();

				type = "multipart/form-data; boundary=" + boundary;
				m_urlConn.setRequestProperty("Content-Type", type);

				os = m_urlConn.getOutputStream();
			}
			else
			{
				type = "application/x-www-form-urlencoded";
				m_urlConn.setRequestProperty("Content-Type", type);

				streamOut = m_urlConn.getOutputStream();
			}

			if(data != null)
			{
				if(streamOut != null)
				{
					// Pairs are written as key=value exactly as given, joined by &, in map
					// iteration order.
					StringBuffer params = new StringBuffer(1024);
					Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
					int pos = 0;
					while(it.hasNext())
					{
						Map.Entry<String, String> entry = it.next();
						if(pos != 0)
							params.append("&");
						params.append(entry.getKey()).append("=").append(entry.getValue());
						pos++;
					}
					streamOut.write(params.toString().getBytes());
				}
				else if(os != null)
				{
					StringBuffer infoStr = new StringBuffer(1024);
					Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
					while(it.hasNext())
					{
						Map.Entry<String, String> entry = it.next();
						// Each text field becomes its own part: a boundary line, a disposition
						// header, a blank line, then the value.
						infoStr.append(PREFIX).append(boundary).append(CRLF)
								.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF + CRLF)
								.append(entry.getValue() + CRLF);
					}
					os.write(infoStr.toString().getBytes());
				}
			}
			if(os != null)
			{
				Iterator<FormData> it = upfiles.iterator();
				while(it.hasNext())
				{
					FormData fileData = it.next();
					// Entries without data are skipped entirely and write no part.
					if(fileData.m_data == null)
						continue;

					StringBuffer infoStr = new StringBuffer(1024);
					infoStr.append(PREFIX).append(boundary).append(CRLF)
							.append("Content-Disposition: form-data; name=\"" + fileData.m_name + "\"; " + "filename=\"" + fileData.m_filename + "\"" + CRLF)
							.append("Content-Type: " + fileData.m_mimeType + CRLF + CRLF);
					os.write(infoStr.toString().getBytes());

					// A byte[] is sent as the content, and a String is read as a file path. A
					// missing file or any other data type gives a part with headers but no
					// content.
					if( fileData.m_data instanceof byte[])
					{
						os.write((byte[])fileData.m_data);
					}
					else if( fileData.m_data instanceof String)
					{
						File file = new File((String)fileData.m_data);
						if( file.exists() )
						{
							FileInputStream uin = null;

							byte[] tmpbuf = new byte[1024];
							try {
								uin = new FileInputStream(file);
								int len;
								while ((len = uin.read(tmpbuf)) != -1) {
									os.write(tmpbuf, 0, len);
								}
							} catch (Throwable ex) {
								ex.printStackTrace();
								throw ex;
							} finally {
								if (uin != null) {
									uin.close();
									uin = null;
								}
							}
						}
					}

					os.write(CRLF.getBytes());
				}
				// The closing delimiter --boundary-- ends the multipart body.
				os.write((PREFIX + boundary + PREFIX + CRLF).getBytes());
			}
			// The body stream is closed before getResponseCode so the request body is complete.
			// Nulling it stops the finally block from closing it a second time.
			if(streamOut != null)
			{
				streamOut.close();
				streamOut = null;
			}
			if(os != null)
			{
				os.close();
				os = null;
			}

			msg.m_stateCode = m_urlConn.getResponseCode();
			if(msg.m_stateCode == HttpURLConnection.HTTP_OK)
			{
				long content_len = m_urlConn.getContentLength();
				ByteArrayOutputStream bos = new ByteArrayOutputStream(DEF_BUF_SIZE<<2);
				is = m_urlConn.getInputStream();
				byte[] read_buf = new byte[DEF_BUF_SIZE];
				int read_count = 0;
				long file_len = 0;
				while((read_count = is.read(read_buf, 0, DEF_BUF_SIZE)) > -1)
				{
					bos.write(read_buf, 0, read_count);

					file_len += (long)read_count;
				}
				bos.close();

				msg.m_data = bos.toByteArray();
				if(content_len >= 0 && file_len != content_len)
				{
					msg.m_stateCode = 500;
				}
			}

			return msg;
		} catch (Throwable ex)
		{
			ex.printStackTrace();
			// Any error, including a failed upload-file read, returns null after the finally
			// cleanup.
			return null;
		}
		finally
		{
			if(streamOut != null)
			{
				try
				{
					streamOut.close();
				} catch (Throwable ex)
				{
					ex.printStackTrace();
				}
			}
			if(os != null)
			{
				try
				{
					os.close();
				} catch (Throwable ex)
				{
					ex.printStackTrace();
				}
			}
			if(is != null)
			{
				try
				{
					is.close();
				} catch (Throwable ex)
				{
					ex.printStackTrace();
				}
			}

			ClearAll();
		}
	}

	/**
	 * Defaults to chunked streaming.
	 */
	public NetMsg HttpPost(String url, HashMap<String, String> headers, HashMap<String, String> data, List<FormData> upfiles)
	{
		return HttpPost(url, headers, data, upfiles, false);
	}

	public NetMsg HttpPost(String url, HashMap<String, String> data, List<FormData> upfiles)
	{
		return HttpPost(url, null, data, upfiles, false);
	}

	public NetMsg HttpPost(String url, HashMap<String, String> data, List<FormData> upfiles, boolean stream_cache)
	{
		return HttpPost(url, null, data, upfiles, stream_cache);
	}

	/**
	 * Result of a request. m_stateCode stays -1 if no response code was read and becomes 500 after
	 * a length mismatch. m_data is the body or, for downloads, the saved path bytes.
	 */
	public static class NetMsg
	{
		public int m_stateCode;
		public byte[] m_data = null;

		public NetMsg()
		{
			m_stateCode = -1;
		}
	}

	/**
	 * One multipart file part. m_data is either a byte[] of content or a String file path, and
	 * m_filename and m_mimeType go into the part headers.
	 */
	public static class FormData
	{
		public String m_name = "";
		public String m_filename = "";
		public Object m_data = null;
		public String m_mimeType = "application/octet-stream";
	}

	/**
	 * Disconnects and forgets the current connection. When no connection is open, it only sets the
	 * field to null.
	 */
	public void ClearAll()
	{
		synchronized(THREAD_LOCK)
		{
			if(m_urlConn != null)
				m_urlConn.disconnect();
			m_urlConn = null;
		}
	}
}
