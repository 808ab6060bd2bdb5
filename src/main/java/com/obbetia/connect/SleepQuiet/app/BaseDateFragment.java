/*
 * Fragment base that keeps its arguments in a Bundle field and offers typed get and put helpers
 * over it. After a setArguments call bundle is always non-null, but before one the helpers find no
 * bundle and fall back to doing nothing or returning defaults.
 */
package com.obbetia.connect.SleepQuiet.app;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseDateFragment extends Fragment {
	protected Bundle bundle;
	private String strValue;
	private int intValue;

	@Override
	public void setArguments(Bundle b) {
		// Null becomes an empty Bundle so the put helpers always have somewhere to write.
		if (b == null) {
			bundle = new Bundle();
		}
		else {
			bundle = b;
		}
		// Kept by the framework too, which hands it back here when the fragment is recreated.
		super.setArguments(bundle);
	}

	public Bundle getBundle() {
		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Silently ignored when setArguments has not been called yet.
	 */
	protected void setArgumentInt(String key, int value) {
		if(bundle!=null)
		bundle.putInt(key, value);
	}

	protected void setArgumentString(String key, String value) {
		if(bundle!=null)
		bundle.putCharSequence(key, value);
	}

	protected int getArgumentInt(String key, int defvalue) {
		if (bundle != null) {
			return bundle.getInt(key, defvalue);
		}
		return defvalue;
	}

	protected String getArgumentString(String key) {
		// Returns an empty string, never null, when there is no bundle, no such key or an empty
		// value.
		if (bundle == null) {
			return "";
		}
		CharSequence o = bundle.getCharSequence(key);
		if (!TextUtils.isEmpty(o))
		return o.toString();
		else return "";
	}
}
