/*
 * Static wrapper around one LocalBroadcastManager for in-process broadcasts. init() must run
 * first; until then every register, unregister and send call silently does nothing. Besides plain
 * sends it can attach one Serializable extra under a default or chosen key. It also builds
 * per-fragment show and hide action names from a fragment's class name, so senders and receivers
 * agree on them.
 */
package ue.ykx.util;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

public class BroadcastManager{

	private static LocalBroadcastManager localBroadcastManager;
	
	public static void init(Context context){
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}
	
	public static void registerReceiver(BroadcastReceiver receiver, String...action){
		if(null != localBroadcastManager){
			IntentFilter intentFilter = new IntentFilter();
			for(int i=0; i < action.length; i++){
				// Empty strings are skipped when the filter is built, so the empty action returned
				// for a null fragment is never registered.
				if(!"".equals(action[i])){
					intentFilter.addAction(action[i]);
				}
			}
			localBroadcastManager.registerReceiver(receiver, intentFilter);
		}
	}
	
	public static void unregisterReceiver(BroadcastReceiver receiver){
		if(null != localBroadcastManager){
			localBroadcastManager.unregisterReceiver(receiver);
		}
	}
	
	public static void sendBroadcast(String action){
		if(null != localBroadcastManager){
			Intent intent = new Intent(action);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	
	public static void sendBroadcast(String action, Serializable serializable){
		if(null != localBroadcastManager){
			Intent intent = new Intent(action);
			// The extra key is fixed as "serializable"; receivers read it under that name.
			intent.putExtra("serializable", serializable);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	public static void sendBroadcast(String action, Serializable serializable, String serializableName){
		if(null != localBroadcastManager){
			Intent intent = new Intent(action);
			intent.putExtra(serializableName, serializable);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	
	public static void sendBroadcast(Intent intent){
		if(null != localBroadcastManager){
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	
	public static void sendBroadcast(Intent intent, String action){
		if(null != localBroadcastManager){
			// A null intent is replaced by an empty one, and the given action overwrites any
			// action already set.
			if(null == intent){
				intent = new Intent();
			}
			intent.setAction(action);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	
	public static void sendShowFragmentBroadcast(Fragment fragment){
		// A null fragment sends nothing.
		if(null != localBroadcastManager && null != fragment){
			String action = getShowFragmentAction(fragment);
			Intent intent = new Intent(action);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	
	public static String getShowFragmentAction(Fragment fragment){
		if(null != fragment){
			// The class name is appended with no separator: SelectGoodsFragment gives
			// ue.ykx.broadcast.show.fragmentue.ykx.other.goods.SelectGoodsFragment. Every instance
			// of one class therefore shares the action.
			return "ue.ykx.broadcast.show.fragment" + fragment.getClass().getName();
		}else{
			return "";
		}
	}
	
	public static void sendHideFragmentBroadcast(Fragment fragment){
		if(null != localBroadcastManager && null != fragment){
			String action = getHideFragmentAction(fragment);
			Intent intent = new Intent(action);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	
	public static String getHideFragmentAction(Fragment fragment){
		if(null != fragment){
			return "ue.ykx.broadcast.hide.fragment" + fragment.getClass().getName();
		}else{
			return "";
		}
	}
}
