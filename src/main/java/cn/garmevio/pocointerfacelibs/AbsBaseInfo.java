/*
 * Parses a JSON response in three steps, each inside DecodeData: the protocol status (code,
 * message) around a data value, then the business status (ret_code, ret_msg) inside data, then the
 * subclass payload in DecodeMyData. Any exception is printed and makes DecodeData return false.
 */
package cn.garmevio.pocointerfacelibs;

import org.json.JSONObject;

public abstract class AbsBaseInfo
{
	//code & message 为协议状态
	public int mProtocolCode;
	public String mProtocolMsg;

	//ret_code & ret_msg 为业务状态
	public int mCode;
	public String mMsg;

	//返回抽象的Data对象
	protected Object DecodeProtocolData(String str) throws Throwable
	{
		JSONObject obj;

			obj = new JSONObject(str);
			mProtocolCode = obj.getInt("code");
			mProtocolMsg = obj.getString("message");
			// The data value is returned untyped. DecodeMyState casts it to JSONObject, so
			// non-object data fails there and is caught in DecodeData.
			return obj.get("data");

	}

	protected void DecodeMyState(Object all)throws Throwable
	{
		JSONObject obj = (JSONObject)all;
		mCode = obj.getInt("ret_code");
		mMsg = obj.getString("ret_msg");
	}

	public boolean DecodeData(String str)
	{
		boolean flag = false;
		try
		{
			Object data = DecodeProtocolData(str);
			DecodeMyState(data);
			flag = DecodeMyData(data);
		}
		catch(Throwable e)
		{
			// Fields filled before the failure keep their values: a missing ret_code leaves
			// mProtocolCode set but mCode unchanged.
			e.printStackTrace();
		}
		return flag;
	}
	protected abstract boolean DecodeMyData(Object data)throws Throwable;

}
