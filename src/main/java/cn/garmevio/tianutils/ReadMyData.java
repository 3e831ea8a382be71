/*
 * Reads a length-prefixed record file whose header must start with the WriteMyData.FLAG bytes,
 * followed by an int item count. Init checks the header and keeps the file open only if it
 * matches. ReadOneItem then moves to the next item and loads that item's length. The Read methods
 * consume bytes only inside that item, returning 0 or null past its end. ClearAll closes the file
 * and resets every field.
 */
package cn.garmevio.tianutils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ReadMyData
{
	protected RandomAccessFile m_file;
	/**
	 * File offset where the current item's data starts, just past its 4-byte length.
	 */
	protected int m_pos = -1;

	protected int m_num = -1;
	protected int m_numIndex = 0;

	protected int m_itemLen = -1;
	protected int m_itemIndex = 0;

	public int Init(String path)
	{
		int num = -1;
		try
		{
			m_file = new RandomAccessFile(path, "r");
			// A file no longer than the flag plus the 4-byte count is rejected with -1.
			if(m_file.length() > WriteMyData.FLAG.length + 4)
			{
				boolean yes = false;
				for(int i = 0; i < WriteMyData.FLAG.length; i++)
				{
					if(m_file.readByte() == WriteMyData.FLAG[i])
					{
						continue;
					}
					// Any differing byte marks the header as a mismatch.
					yes = true;
					break;
				}
				if(!yes)
				{
					m_num = m_file.readInt();
					m_pos = WriteMyData.FLAG.length + 4;
					num = m_num;
				}
			}
			if(num < 0)
			{
				m_file.close();
				m_file = null;
			}
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
			try
			{
				if(m_file != null)
				{
					m_file.close();
				}
			}
			catch(Throwable ex1)
			{
			}
			finally
			{
				m_file = null;
			}
		}

		return num;
	}

	public int GetItemNum()
	{
		return m_num;
	}

	public boolean ReadOneItem() throws IOException
	{
		boolean res = true;
		if(m_file != null && m_num > m_numIndex)
		{
			int pos = m_pos;
			// The first call sees m_itemLen of -1 and seeks to the header end; later calls skip
			// whole items, so data starting at 20 with length 12 leads to offset 32.
			if(m_itemLen > 0)
			{
				pos += m_itemLen;
			}
			m_file.seek(pos);
			m_pos = pos;
			m_itemLen = 0;
			m_itemIndex = 0;

			m_itemLen = m_file.readInt();
			m_pos += 4;

			m_numIndex++;
		}
		else
		{
			res = false;
		}
		return res;
	}

	public byte ReadByte() throws IOException
	{
		byte res = 0;
		// Reading past the item's end returns 0 and leaves the file pointer unmoved.
		if(m_file != null && m_itemIndex + 1 <= m_itemLen)
		{
			res = m_file.readByte();
			m_itemIndex++;
		}
		return res;
	}

	public int ReadInt() throws IOException
	{
		int res = 0;
		if(m_file != null && m_itemIndex + 4 <= m_itemLen)
		{
			res = m_file.readInt();
			m_itemIndex += 4;
		}
		return res;
	}

	public float ReadFloat() throws IOException
	{
		float res = 0;
		if(m_file != null && m_itemIndex + 4 <= m_itemLen)
		{
			res = m_file.readFloat();
			m_itemIndex += 4;
		}
		return res;
	}

	public byte[] ReadData(int len) throws IOException
	{
		if(m_file != null)
		{
			// A negative len reads the rest of the item; a len that overruns the item returns
			// null.
			if(len < 0)
			{
				len = m_itemLen - m_itemIndex;
			}
			else
			{
				if(m_itemIndex + len > m_itemLen)
				{
					len = -1;
				}
			}

			if(len >= 0)
			{
				byte[] buf = new byte[len];
				m_file.readFully(buf);

				m_itemIndex += len;

				return buf;
			}
		}
		return null;
	}

	public void ClearAll()
	{
		try
		{
			if(m_file != null)
			{
				m_file.close();
			}
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			m_file = null;
			m_pos = -1;
			m_num = -1;
			m_numIndex = 0;
			m_itemLen = -1;
			m_itemIndex = 0;
		}
	}
}
