/*
 * Tracks the device's active network type by listening for connectivity broadcasts and passes each
 * change to registered listeners. startMonitor registers the inner receiver on a context and
 * records the current type. Each broadcast then re-queries ConnectivityManager, stores the result
 * in the shared type field and calls every non-null listener with it. stopMonitor detaches the
 * receiver from the context it was registered on.
 */
package cn.garmevio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkMonitor {
	
	private static NetworkMonitor instance;
	public static NetworkMonitor getInstance(){
		if(instance == null)instance = new NetworkMonitor();
		return instance;
	}
	
	private NetworkBroadcastReceiver receiver;
	/**
	 * Last known type from queryNetworkType, either a ConnectivityManager type constant or -1; it
	 * holds the int default 0 until startMonitor runs with a non-null context.
	 */
	private int type;
	private ArrayList<NetworkListener> listeners;
	
	public NetworkMonitor(){
		listeners = new ArrayList<>();
		receiver = new NetworkBroadcastReceiver();
	}
	
	public void startMonitor(Context ctx){
		if(ctx != null){
			IntentFilter f = new IntentFilter();
			f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			receiver.registerReceiver(ctx, f);
			
			type = queryNetworkType(ctx);
		}
	}
	
	public void stopMonitor(){
		receiver.unregisterReceiver();
	}
	
	public void addNetworkListener(NetworkListener listener){
		// Listeners that are equal to one already held are ignored, so each one is called once per
		// change.
		if(!listeners.contains(listener))listeners.add(listener);
	}
	
	public void removeNetworkListener(NetworkListener listener){
		listeners.remove(listener);
	}

	public int getType(){
		return type;
	}
	
	private static int queryNetworkType(Context ctx){
		ConnectivityManager conn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return info.getType();
		} else {
			// No active network, or one that is not available, is reported as -1.
			return -1;
		}
	}
	
	private class NetworkBroadcastReceiver extends BroadcastReceiver{
		
		private Context ctx;
		
		public void registerReceiver(Context ctx, IntentFilter f){
			this.ctx = ctx;
			this.ctx.registerReceiver(this, f);
		}
		
		public void unregisterReceiver(){
			if(ctx != null){
				ctx.unregisterReceiver(this);
				// Clearing the context makes a second stopMonitor call do nothing.
				ctx = null;
			}
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				int t = queryNetworkType(context);
				type = t;
				NetworkListener listener;
				// Iterating over a copy lets a listener add or remove listeners inside its
				// callback without disturbing the loop.
				ArrayList<NetworkListener> snapshot = new ArrayList<>(listeners);
				for(int i = 0; i < snapshot.size(); i++){
					listener = snapshot.get(i);
					if(listener != null)listener.onNetworkChanged(t);
				}
			}
		}
	}
	
	public static interface NetworkListener{
		void onNetworkChanged(int type);
	}
}
