/*
 * Fragment base that offers the same title bar helpers as BaseActivity but searches for views
 * inside rootView rather than the window. A subclass must hand its inflated view to
 * setContentView(View) before calling any title helper, since every lookup starts from rootView.
 * Taps on the title buttons go to onTitleBtnOnClickListener. mContext, set on attach, backs the
 * toast helpers.
 */
package com.obbetia.connect.SleepQuiet.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.connect.SleepQuiet.R;

public abstract class BaseFragment extends BaseDateFragment {
	protected Context mContext;
	private TextView tv_Title;
	public ImageButton btn_Left, btn_Right1, btn_Right2;
	protected View title; // fragment 使用
	protected View Rtitle_bar;
	protected CurrentApp app;
	protected View rootView;

	/**
	 * These have no initializer, so all three are 0 unless a subclass assigns them; they are the
	 * ids onTitleBtnOnClickListener receives.
	 */
	protected int LEFTBTN;
	protected int RIGHTBTN1;
	protected int RIGHTBTN2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void setContentView(View view) {
		// Only records the view; nothing is inflated or attached here.
		rootView = view;
	}

	@Deprecated
	public void setGoneTile() {
		// Rtitle_bar is not assigned in this class, so a subclass must set it before calling this
		// or setVisibleTile.
		if (Rtitle_bar.getVisibility() != View.GONE) {
			Rtitle_bar.setVisibility(View.GONE);
		}
	}

	@Deprecated
	public void setVisibleTile() {
		if (Rtitle_bar.getVisibility() != View.VISIBLE) {
			Rtitle_bar.setVisibility(View.VISIBLE);
		}
	}

	protected final void setTitleContent(int ferid) {
		// rootView must be set and must contain text_title, otherwise the lookup fails with a
		// NullPointerException.
		tv_Title = (TextView) findView(rootView, R.id.text_title);
		if (tv_Title.getVisibility() != View.VISIBLE) {
			tv_Title.setVisibility(View.VISIBLE);
		}
		tv_Title.setText(getString(ferid));
	}

	private void setLeftBtnImg(Drawable drawable) {
		btn_Left = (ImageButton)findView(rootView, R.id.btn_left);
		if (btn_Left.getVisibility() != View.VISIBLE) {
			btn_Left.setVisibility(View.VISIBLE);
		}
		btn_Left.setImageDrawable(drawable);
		btn_Left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBtnOnClickListener(LEFTBTN,v);
			}
		});
	}

	protected void setLeftBtnImg(int id) {
		// getResources needs the fragment to be attached to an activity.
		setLeftBtnImg(getResources().getDrawable(id));
	}

	protected void setRightBtn1(int id) {
		btn_Right1 = (ImageButton)findView(rootView, R.id.btn_right1);
		if (btn_Right1.getVisibility() != View.VISIBLE) {
			btn_Right1.setVisibility(View.VISIBLE);
		}
		btn_Right1.setImageResource(id);
		btn_Right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBtnOnClickListener(RIGHTBTN1,v);
			}
		});
	}

	protected void setRightBtn2(int id) {
		btn_Right2 = (ImageButton)findView(rootView, R.id.btn_right2);
		if (btn_Right2.getVisibility() != View.VISIBLE) {
			btn_Right2.setVisibility(View.VISIBLE);
		}
		btn_Right2.setImageResource(id);
		btn_Right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBtnOnClickListener(RIGHTBTN2,v);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before the superclass call so mContext is ready for the toast helpers from attach
		// onward.
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * @param msg
	 *            Toast
	 */
	protected void showText(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showText(int msgid) {
		// Uses the resource-id overload of Toast.makeText, so msgid must be a string resource.
		Toast.makeText(mContext, msgid, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	protected <T> T findView(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	/**
	 * 标题栏按钮点击回调
	 */
	protected void onTitleBtnOnClickListener(int id,View v)
	{

	}

	protected void initCurrapp(){
		// Unlike BaseActivity, nothing checks device_h first, so each call overwrites the shared
		// metrics.
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		CurrentApp.device_w=metrics.widthPixels;
		CurrentApp.device_h=metrics.heightPixels;
		CurrentApp.density=metrics.density;
		CurrentApp.device_h_dips = metrics.ydpi;
		CurrentApp.device_w_dips = metrics.xdpi;
	}
}
