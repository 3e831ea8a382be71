/*
 * Turns the service's status broadcasts into StorageEventListener calls. onReceive reads the int
 * "type" extra and the parcelable "str" extra, plus "progress" for the two progress codes. It
 * passes the type on unchanged, so one listener can tell upload events from download events.
 */
package cn.garmevio.storagesystemlibs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AbsStorageReceiver extends BroadcastReceiver implements StorageEventListener
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing type reads as 0, which matches no case, so such an intent is ignored.
		int type = intent.getIntExtra("type", 0);
		// UploadTask sends the low codes 0x200 to 0x1000 and DownloadTask the high codes 0x20000
		// to 0x100000, so both task kinds reach the same four callbacks.
		switch(type){
			case 0x20000:{
				ServiceStruct struct = intent.getParcelableExtra("str");
				int progress = intent.getIntExtra("progress", 0);
				this.onProgress(type, struct, progress);
			}break;
			case 0x40000:{
				ServiceStruct struct = intent.getParcelableExtra("str");
				this.onFailure(type, struct);
			}break;
			case 0x80000:{
				ServiceStruct struct = intent.getParcelableExtra("str");
				this.onSuccess(type, struct);
			}break;
			case 0x100000:{
				ServiceStruct struct = intent.getParcelableExtra("str");
				this.onError(type, struct);
			}break;
			case 0x400:{
				ServiceStruct struct = intent.getParcelableExtra("str");
				this.onFailure(type, struct);
			}break;
			case 0x200:{
				ServiceStruct struct = intent.getParcelableExtra("str");
				int progress = intent.getIntExtra("progress", 0);
				this.onProgress(type, struct, progress);
			}break;
			case 0x800:{
				ServiceStruct struct = intent.getParcelableExtra("str");
				this.onSuccess(type, struct);
			}break;
			case 0x1000:{
				ServiceStruct struct = intent.getParcelableExtra("str");
				this.onError(type, struct);
			}break;
		}
	}
}
