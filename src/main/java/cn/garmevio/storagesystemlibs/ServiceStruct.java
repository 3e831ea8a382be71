package cn.garmevio.storagesystemlibs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One upload or download task of the storage service, sent in its intents and broadcasts under
 * "str". acid identifies the task, so a cancel request can find it.
 */
public class ServiceStruct extends UploadParams implements Parcelable
{
	public int acid;

	public ServiceStruct()
	{
	}

	protected ServiceStruct(Parcel in)
	{
		filePath = in.readString();
		url = in.readString();
		objectKey = in.readString();
		bucketName = in.readString();
		endpoint = in.readString();
		sizeLimit = in.readInt();
		overwrite = in.readInt() != 0;
		acid = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(filePath);
		dest.writeString(url);
		dest.writeString(objectKey);
		dest.writeString(bucketName);
		dest.writeString(endpoint);
		dest.writeInt(sizeLimit);
		dest.writeInt(overwrite ? 1 : 0);
		dest.writeInt(acid);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<ServiceStruct> CREATOR = new Creator<ServiceStruct>()
	{
		@Override
		public ServiceStruct createFromParcel(Parcel in)
		{
			return new ServiceStruct(in);
		}

		@Override
		public ServiceStruct[] newArray(int size)
		{
			return new ServiceStruct[size];
		}
	};
}
