/*
 * Base for the app's activities that wires a shared title bar and registers each activity with the
 * CurrentApp instance. onCreate turns on StrictMode logging and adds the activity to the
 * application's list, which onDestroy removes it from. It also asks for a translucent status bar
 * on KitKat and later, and the first activity to start records the screen metrics into
 * CurrentApp's statics. Overriding setContentView(int) means the title bar is found and padded
 * right after the layout is inflated, and the title and button helpers then look their views up by
 * id in that layout. Button taps arrive at onTitleBtnOnClickListener with LEFTBTN, RIGHTBTN1 or
 * RIGHTBTN2 as the id.
 */
package com.obbetia.connect.SleepQuiet.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.connect.SleepQuiet.R;

public abstract class BaseActivity extends Activity {
	/**
	 * The application object, used to track this activity from onCreate until onDestroy.
	 */
	protected CurrentApp app;
	protected Context mContext;
	private TextView tv_Title;
	protected View Rtitle_bar;
	public ImageButton btn_Left, btn_Right1, btn_Right2;
	//点击响应，
	protected int LEFTBTN=1;
	protected int RIGHTBTN1=2;
	protected int RIGHTBTN2=3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Only logs violations, so disk or network work on the main thread is reported but not
        // stopped.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                //检测磁盘读取操作：
                .detectDiskReads()
                //检测磁盘写入操作：
                .detectDiskWrites()
                //检测网络操作：
                .detectNetwork()
                //违规时输出日志：
                .penaltyLog()
                .build());
		mContext = this;
		app = CurrentApp.obtainApp(this);
		app.addActivity(this);
		// From KitKat the content draws under the status bar, which is why initTitleBar pads the
		// title bar by the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// A device_h of 0 means no activity has measured the screen yet in this process, so the
		// metrics are filled only once.
		if(CurrentApp.device_h == 0){
			initCurrapp();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The title bar is looked up only after the layout is inflated, and only this int overload
		// does so; layouts set another way get no title bar setup.
		super.setContentView(layoutResID);
		//初始化标题栏
		initTitleBar();
	}

	//初始化标题栏
	private void initTitleBar() {
		Rtitle_bar = findView(R.id.title_bar);

		// Layouts without a title_bar skip the padding entirely.
		if (Rtitle_bar != null) {
			tv_Title = (TextView) findView(R.id.text_title);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// The status bar height is cached in a static, so later activities reuse the first
				// measurement.
				if(CurrentApp.notifyHeight <= 0){
					CurrentApp.notifyHeight = getStatusBarHeight();
				}

				// Replaces all of the title bar's padding: the top becomes the status bar height
				// and the other sides become 0.
				findViewById(R.id.title_bar).setPadding(0,CurrentApp.notifyHeight,0,0);

				View view = findViewById(R.id.menu);
				// Adds to the menu's existing top padding rather than replacing it, e.g. 10 px
				// plus a 24 px status bar gives 34 px. Any layout with a title_bar must also
				// contain a menu view here.
				view.setPadding(view.getPaddingLeft(),view.getPaddingTop()+CurrentApp.notifyHeight,view.getPaddingRight(),view.getPaddingBottom());
			}
		}
	}

	/**
	 * 重置TitleBar标题
	 *
	 */
	protected final void setTitleContent(int ferid) {
		// Looked up again on each call, so the current layout must contain text_title.
		tv_Title = (TextView) findView(R.id.text_title);
		if (tv_Title.getVisibility() != View.VISIBLE) {
			tv_Title.setVisibility(View.VISIBLE);
		}
		tv_Title.setText(getString(ferid));
	}

	/**
	 * 隐藏右边按钮
	 */
	protected final void setRightHide() {
		// The button fields stay null until a setRightBtn, hinright or showright call has looked
		// them up, and buttons not yet looked up are left alone. INVISIBLE keeps their space in
		// the bar.
		if (btn_Right1 != null) {
			if (btn_Right1.getVisibility() == View.VISIBLE) {
				btn_Right1.setVisibility(View.INVISIBLE);
			}
		}
		if (btn_Right2 != null) {
			if (btn_Right2.getVisibility() == View.VISIBLE) {
				btn_Right2.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected final void hinright() {
		btn_Right1 = (ImageButton) findView(R.id.btn_right1);
		// GONE takes the right buttons and the second left view out of the layout, so the title
		// gets a 40 dp right margin instead, e.g. 80 px at density 2.0. density must already be
		// set by initCurrapp.
		btn_Right1.setVisibility(View.GONE);
		findViewById(R.id.btn_left2).setVisibility(View.GONE);
		btn_Right2 = (ImageButton) findView(R.id.btn_right2);
		btn_Right2.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)findViewById(R.id.text_title).getLayoutParams();
		lp.rightMargin = (int) (40 * CurrentApp.density);
	}

	protected final void showright() {
		Rtitle_bar.setVisibility(View.VISIBLE);
		btn_Right1 = (ImageButton) findView(R.id.btn_right1);
		// INVISIBLE keeps the buttons' slots, so the extra title margin that hinright sets is
		// taken back below.
		btn_Right1.setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_left2).setVisibility(View.INVISIBLE);
		btn_Right2 = (ImageButton) findView(R.id.btn_right2);
		btn_Right2.setVisibility(View.INVISIBLE);
		//恢复
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)findViewById(R.id.text_title).getLayoutParams();
		lp.rightMargin = 0;
	}

	private void setLeftBtnImg(Drawable drawable) {
		btn_Left = (ImageButton)findView(R.id.btn_left);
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

	protected void setRightBtn1(int id) {
		btn_Right1 = (ImageButton)findView(R.id.btn_right1);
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
		btn_Right2 = (ImageButton)findView(R.id.btn_right2);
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

	protected void setLeftBtnImg(int id) {
		setLeftBtnImg(getResources().getDrawable(id));
	}

	/**
	 * Unchecked cast, so a wrong target type fails with ClassCastException where the result is
	 * assigned, not here.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T findView(int id) {
		return (T) findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected <T> T findView(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Reads the platform's own status_bar_height dimension and returns 0 when no such id is
		// found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so the application's list holds only activities not
		// yet destroyed.
		app.removeActivity(this);

	}

	/**
	 * @param msg
	 *            Toast
	 */
	protected void showText(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showText(int res) {
		Toast.makeText(this,getResources().getString(res), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 标题栏按钮点击回调
	 */
	protected void onTitleBtnOnClickListener(int id,View v)
	{

	}

	protected void initCurrapp() {
		// Overwrites the shared CurrentApp statics. device_h_dips and device_w_dips receive the
		// vertical and horizontal dots per inch.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		CurrentApp.device_w = metrics.widthPixels;
		CurrentApp.device_h = metrics.heightPixels;
		CurrentApp.density = metrics.density;
		CurrentApp.device_h_dips = metrics.ydpi;
		CurrentApp.device_w_dips = metrics.xdpi;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
