/*
 * Service base that offers a toast helper, receiver registration limited to this app, and request
 * and upload entry points. onBind returns null, so clients can start the service but not bind to
 * it. The request overloads that take an object or a list turn it into JSON with Gson, keep only
 * fields marked @Expose, and pass it on as a single-entry map to the map overload, which
 * subclasses can override.
 */
package com.obbetia.connect.SleepQuiet.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;

public class BaseService extends Service{
	protected Context mContext;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	protected void showText(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onCreate() {
		// Set before super.onCreate so showText works from here on.
		mContext = this;
		super.onCreate();
	}

	/**
	 * Registers a receiver that only this app and the system reach: not exported from Android 13,
	 * behind a signature permission (declared in the manifest) before.
	 */
	protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}
	protected void request(String url,Class<?> model,HashMap<String,String> parames){

	}
	protected void request(String url,Class<?> model,String key,Object value){
		// A null value sends no request at all.
		if (value ==null) return;
		// Example: an object whose only @Expose field is name = "a" becomes {"name":"a"} under
		// key. The model argument is not forwarded, and the map overload gets null.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String parameter = gson.toJson(value);
		HashMap<String,String> params = new HashMap<String, String>();
		params.put(key,parameter);
		request(url,null,params);
	}
	protected void request(String url, Class<?> model, String key, List<?> params) {
		// A null or empty list sends nothing.
		if (params == null || params.size() == 0) return;
		String parameter;
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		parameter = gson.toJson(params);
		HashMap<String,String> paremas = new HashMap<String, String>();
		paremas.put(key, parameter);
		request(url,null,paremas);
	}
	/**
	 * nouse only makes this signature distinct from the list overload above; the behaviour is the
	 * same.
	 */
	protected void request(String url,Class<?> model,String key,List<?> value,int nouse){
		if (value ==null || value.size() == 0) return;
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String parameter = gson.toJson(value);
		HashMap<String,String> params = new HashMap<String, String>();
		params.put(key,parameter);
		request(url,null,params);
	}
	protected void uploadFiles(String url, Class model, String[] filePaths) {
		// Forwards with null params.
		uploadFiles(url,model,filePaths,null);
	}
	protected void uploadFiles(String url, Class model, String[] filePaths,Object[] params) {

	}
	protected void uploadFile(String url, Class model, String filePath, Object params) {

	}
	protected void uploadFile(String url, Class model, String filePath) {
		uploadFile(url,model,filePath,null);
	}
}
