/*
 * Shows the stack trace of a Throwable passed in the launching Intent under the extra "exception",
 * and lets the user save it to a text file or call CurrentApp's exit. onCreate turns the trace
 * into text in fileStr and fixes a timestamped logFileName. The save button then asks getLogFile
 * for a new file under sleepquiet/log on external storage and writes fileStr into it. getHtml can
 * turn a trace into HTML with the first text that starts with the app's package name, up to the
 * next ')', marked in red.
 */
package com.obbetia.connect.SleepQuiet.app.debuglog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.CurrentApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowDebugLog extends Activity implements View.OnClickListener {

	Button save, close;
	TextView tv;
	/**
	 * Holds the full trace text. It stays null if the extra is missing or is not a Throwable, and
	 * the save handler checks for that.
	 */
	String fileStr;
	/**
	 * Set once in onCreate, so every save from one screen uses the same file name.
	 */
	String logFileName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajdebuglog);
		initView();
		// No colons: FAT storage allows none in a file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd    HH-mm-ss");
		logFileName =sdf.format(new Date())+ ".txt";
		try {
			// A missing extra gives null, so printStackTrace throws NullPointerException. The
			// catch below then only logs, and leaves both the text view and fileStr unset.
			Throwable exception=(Throwable) getIntent().getSerializableExtra("exception");
			StringWriter writer=new StringWriter();
			PrintWriter printWriter=new PrintWriter(writer);
			exception.printStackTrace(printWriter);
			fileStr =writer.toString();
			tv.setText(fileStr);
			writer.close();
			printWriter.close();
		} catch (Exception e) {
			Log.e("logviewer", "日志输出错误");
		}

	}
	void initView(){
		save=(Button)findViewById(R.id.butt_save);
		close=(Button)findViewById(R.id.butt_close);
		tv=(TextView)findViewById(R.id.text_print);
	}


	/**
	 * Returns a newly created empty file. It returns null after a toast when storage is not
	 * mounted, when the file already exists, or when any step throws. Because the name is fixed
	 * per screen, a second save tap finds the first file and gets null.
	 */
	public File getLogFile(Context context) {
		try {
			File sdCardDir = null;
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				sdCardDir = new File(Environment.getExternalStorageDirectory() + "/sleepquiet/log");
				if (!sdCardDir.exists()) {
					sdCardDir.mkdirs();
				}
				// Covers a call made before onCreate has set the name, using the same format.
				if(logFileName==null){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd    HH-mm-ss");
					logFileName =sdf.format(new Date())+ ".txt";
				}
				File logFile = new File(sdCardDir,logFileName);
				if (!logFile.exists()) {
					logFile.createNewFile();
				}else{
					Toast.makeText(context, "日志已经保存", Toast.LENGTH_SHORT).show();
					return null;
				}
				return logFile;
			} else {
				Toast.makeText(context, "糟糕没有检测到存储目录",
						Toast.LENGTH_SHORT).show();
				return null;
			}

		} catch (Exception e) {
			Toast.makeText(context, "保存出错了", Toast.LENGTH_SHORT).show();
			return null;
		}
	}
	/*
	* 日志高亮处理
	**/
	Spanned getHtml(String str){
		try {
			if(str==null||str.equals("")){
				return Html.fromHtml("糟糕没有收集到日志信息");
			}
			// Escapes the dots so they match literally, and the lazy .*? stops at the first ')'.
			// For a package name a.b the pattern is a\.b.*?\), and in "at a.b.C.f(C.java:3)" it
			// matches "a.b.C.f(C.java:3)".
			String regEx=getPackageName().replace(".","\\.") +".*?\\)";
			Pattern pattern= Pattern.compile(regEx);
			Matcher matcher= pattern.matcher(str);
			String replacement="";
			if(matcher.find()){
				String group = matcher.group();
				// Only the first match is searched for, but String.replace wraps every occurrence
				// of that same text.
				replacement=str.replace(group,"<font color=red>"+group+" </>");
			}
			
			Spanned spanned = Html.fromHtml(replacement);
			return spanned;
		} catch (Exception e) {
		}
		return Html.fromHtml(str);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.butt_save:
			try {
				// Without a trace there is nothing to save, and no file is made.
				if(fileStr==null){
					return;
				}
				File file=getLogFile(this);
				if(file==null){
					return;
				}
				// getBytes encodes with the platform default charset.
				FileOutputStream fileOutputStream =new FileOutputStream(file);
				try {
					fileOutputStream.write(fileStr.getBytes());
					Toast.makeText(this, "错误已保存在"+file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
				} finally {
					fileOutputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.butt_close:
			CurrentApp.obtainApp(this).exit();
			break;
		default:
			break;
		}
		
	}
	

}
