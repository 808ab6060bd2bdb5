/*
 * Builds the share intents that email the exported report and the diagnostic logs, and makes the
 * file copies they attach. sendLog first copies the app database into the sync-log folder with
 * copyDatabaseFile, then stamps the current log files with the day and attaches every log in that
 * folder. sendEmail2 instead empties an export folder and fills it with a database copy
 * (copyDatabaseFile2) and log copies (copyFile) stamped to the minute. Copy failures are printed
 * and swallowed, so callers cannot tell whether an attachment was written.
 */
package com.obbetia.connect.SleepQuiet.app.Export;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Utils {

	public static void sendEmail(Context mContext){
		final Intent  mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);  
		mIntent.putExtra(Intent.EXTRA_SUBJECT, "SLEEPQUIET REPORT");  
		ArrayList<Uri> uris1 = new ArrayList<Uri>();  
		// Both attachments are fixed paths, so whatever the last export wrote there is sent;
		// nothing here checks that the files exist.
		uris1.add(Uri.parse("file:///"+ FileUtils.getPath("/sleepquiet/pdf/SleepQuiet.pdf")));  
		uris1.add(Uri.parse("file:///"+ FileUtils.getPath("/sleepquiet/csv/SleepQuiet.csv"))); 
		mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris1);  
		mIntent.setType("application/pdf");
		mIntent.setType("application/csv");
		mContext.startActivity(mIntent);  
		
	}
	
	
	public static void sendLog(Context mContext){
		// The database copy has to exist before the folder is listed below, so that its
		// DBlog_android file is among the attachments.
		copyDatabaseFile(mContext);
		final Intent  mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);  
		String[] tos={"support@manufacturer.example"};
		mIntent.putExtra(Intent.EXTRA_EMAIL, tos);
		mIntent.putExtra(Intent.EXTRA_TEXT, "Log");
		mIntent.putExtra(Intent.EXTRA_SUBJECT, "Log");  
		ArrayList<Uri> uris1 = new ArrayList<Uri>();  
		// A six-digit day stamp: two calls on the same day build the same names, which is what
		// lets stamp refuse to overwrite.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");//设置日期格式
		String str = sdf.format(new Date());
		File f=new File(FileUtils.getPath("/sleepquiet/synclog"));
		File[] subFile = f.listFiles(); 
		// listFiles gives null when the folder is missing or unreadable; the intent is then
		// started with no attachments at all.
		if(subFile!=null){
			for(int i=0;i<subFile.length;i++){
				File file = subFile[i];
                // startsWith also matches names already stamped by an earlier call. Only the current
                // file (its name unstamped) takes the day's name, and never over a file that already
                // has it; every other file keeps its name.
                if(file.getName().startsWith("synclog_android")){
                	// Because earlier stamped files still match the prefix, logs left from earlier
                	// days are attached alongside today's.
                	File renamed = new File(f, "synclog_android" + str+".txt");
    				uris1.add(Uri.parse("file:///"+ stamp(file, "synclog_android.txt", renamed).getAbsolutePath()));
                } else if(file.getName().startsWith("exceptionlog_android.txt")){
                	File renamed = new File(f, "exceptionlog_android.txt" + str+".txt");
    				uris1.add(Uri.parse("file:///"+ stamp(file, "exceptionlog_android.txt", renamed).getAbsolutePath())); 
                } else if(file.getName().startsWith("DBlog_android")){
                	// copyDatabaseFile rewrites the unstamped DBlog_android on every call, so
                	// after a rename here the next call starts a fresh copy; if today's stamped
                	// copy already exists, the fresh one is sent under its plain name.
                	File renamed = new File(f, "DBlog_android" + str+".db");
    				uris1.add(Uri.parse("file:///"+ stamp(file, "DBlog_android", renamed).getAbsolutePath())); 
                }
			}
			mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris1);  
		}
		mIntent.setType("application/text");
		mIntent.setType("application/text");
		mIntent.setType("application/db"); 
		mContext.startActivity(mIntent);  
	}
	
	/**
	 * Renames the current file (named exactly current) to renamed, unless renamed already exists;
	 * returns the file under its name afterwards.
	 */
	private static File stamp(File file, String current, File renamed) {
		// The && chain short-circuits: renameTo runs only when the name matches and the target is
		// free, and if the rename itself fails the original file is returned.
		return file.getName().equals(current) && !renamed.exists() && file.renameTo(renamed) ? renamed : file;
	}

	public static void sendEmail2(Context mContext,String msg,boolean db){
		// Emptying this folder first means it holds only this call's files, all sharing one minute
		// stamp.
		File f2=new File(FileUtils.getPath("/sleepquiet/ExpLog"));
		if(!f2.getParentFile().exists()){
			f2.getParentFile().mkdirs();
		}
		if(!f2.exists()){
			f2.mkdirs();
		}
		File[] subFile2 = f2.listFiles(); 
		if(subFile2!=null){
			for(File f3 : subFile2){
				f3.delete();
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");//设置日期格式
		String str = sdf.format(new Date());
		// The ten-digit minute stamp makes the name DBlog_android, then the stamp, then .db; the
		// database is copied even when db is false and nothing is attached.
		String fpath = FileUtils.getPath("/sleepquiet/ExpLog")+"/DBlog_android" + str+".db";
		copyDatabaseFile2(mContext,fpath);
		
		final Intent  mIntent = new Intent();  
		if(db){
			ArrayList<Uri> uris1 = new ArrayList<Uri>();  
			final Intent  mIntent2 = new Intent(Intent.ACTION_SEND_MULTIPLE);  
			mIntent2.putExtra(Intent.EXTRA_TEXT, msg); 
			String[] tos={"support@manufacturer.example"};
			mIntent2.putExtra(Intent.EXTRA_EMAIL, tos); 
			uris1.add(Uri.parse("file:///"+ fpath));  
			mIntent2.setType("application/db");
			File f=new File(FileUtils.getPath("/sleepquiet/synclog"));
			File[] subFile = f.listFiles(); 
			if(subFile!=null){
				for(int i=0;i<subFile.length;i++){
					File file = subFile[i];
	                // Every name with the prefix copies to the same target, so with several
	                // matches (such as files sendLog already stamped) the last one listed is the
	                // one sent, and its URI is added once per match.
	                if(file.getName().startsWith("synclog_android")){
	                	copyFile(file.getAbsolutePath(),FileUtils.getPath("/sleepquiet/ExpLog")+"/synclog_android" + str+".txt");
	    				uris1.add(Uri.parse("file:///"+ FileUtils.getPath("/sleepquiet/ExpLog")+"/synclog_android" + str+".txt"));
	    				mIntent2.setType("application/text");
	                } else if(file.getName().startsWith("exceptionlog_android.txt")){
	                	copyFile(file.getAbsolutePath(),FileUtils.getPath("/sleepquiet/ExpLog")+"/exceptionlog_android.txt" + str+".txt");
	    				uris1.add(Uri.parse("file:///"+ FileUtils.getPath("/sleepquiet/ExpLog")+"/exceptionlog_android.txt" + str+".txt")); 
	    				mIntent2.setType("application/text");
	                }
				}
			}
			mIntent2.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris1); 
			
			mContext.startActivity(mIntent2);  
		} else {
			mIntent.setAction(Intent.ACTION_SEND);  
			mIntent.setType("text/plain");  
			mIntent.putExtra(Intent.EXTRA_TEXT, msg); 
			String[] tos = {"support@manufacturer.example"};
			mIntent.putExtra(Intent.EXTRA_EMAIL, tos); 
			mContext.startActivity(mIntent);  
		}
	}
	
	/**
	 * 复制单个文件
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 */
	 public static void copyFile(String oldPath, String newPath) 
	  { 
	   try 
	     { 
		         int bytesum = 0; 
		         int byteread = 0; 
			         File oldfile = new File(oldPath); 
			         if (oldfile.exists()) 
			           { //文件存在时 
				           InputStream inStream = new FileInputStream(oldPath); //读入原文件
				           FileOutputStream fs = new FileOutputStream(newPath); 
				           byte[] buffer=new byte[1444]; 
					           // read returns -1 only at end of stream, and each chunk is written
					           // with its real length, so the shorter last chunk adds no stale
					           // bytes; a 3000-byte file reads 1444, 1444 and 112 bytes and prints
					           // 1444, 2888 and 3000.
					           while ( (byteread = inStream.read(buffer)) != -1) 
					             { 
						               bytesum += byteread; //字节数 文件大小
						               System.out.println(bytesum); 
						               fs.write(buffer, 0, byteread); 
						             } 
					           inStream.close(); 
					       fs.close();
				       }
		     } 
	   catch (Exception e) 
	     { 
			         System.out.println("复制单个文件操作出错"); 
			         e.printStackTrace();

		       } 

	  } 

	public static void sendEmail3(Context mContext,String msg){
		final Intent  mIntent = new Intent(Intent.ACTION_SEND);  
		mIntent.setType("message/rfc822");
		// The given text goes into the recipient list, not the message body.
		mIntent.putExtra(Intent.EXTRA_EMAIL, new String [] {msg });  
		mContext.startActivity(mIntent);  
	}

	public static void copyDatabaseFile(Context context){
		File file=context.getDatabasePath("snorecircle.db");
		File f=new File(FileUtils.getPath("/sleepquiet/synclog")); 
		try {
			if(!f.exists()){
				f.mkdirs();
			}
			// The empty file is created before the database check, so when no database exists
			// sendLog still finds and attaches an empty DBlog_android.
			File file2=new File(f,"/DBlog_android");
			if(!file2.exists()){
				file2.createNewFile();
			}
			if(!file.exists()){
				return;
			}
			FileInputStream inputStream = new FileInputStream(file);
			FileOutputStream  outputStream=new FileOutputStream (file2);
			final int BUFF_SIZE = 1024;
			byte[] buffer = new byte[BUFF_SIZE];
			int length = 0;
			while  ((length = inputStream.read(buffer)) !=  -1 ) {
				outputStream.write(buffer,  0 , length);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void copyDatabaseFile2(Context context,String pa){
		File file=context.getDatabasePath("snorecircle.db");
		File file2=new File(pa);
		try {
			if(!file2.getParentFile().exists()){
				file2.getParentFile().mkdirs();
			}
			if(!file2.exists()){
				file2.createNewFile();
			}
			if(!file.exists()){
				return;
			}
			FileInputStream inputStream = new FileInputStream(file);
			FileOutputStream  outputStream=new FileOutputStream (file2);
			final int BUFF_SIZE = 1024;
			byte[] buffer = new byte[BUFF_SIZE];
			int length = 0;
			while  ((length = inputStream.read(buffer)) !=  -1 ) {
				outputStream.write(buffer,  0 , length);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void saveBitme(View mView){
		// Deleting first means a failed write below leaves no earlier picture at this path.
		String filePath = FileUtils.getSyncLogPath()+"1"+".jpg";
		File file = new File(filePath);  
        if(file.exists()){  
           file.delete();  
        }  
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw, outside the try. ARGB_4444 stores each pixel
        // in 16 bits.
        Bitmap mbitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas newcanvas = new Canvas(mbitmap); 
        mView.draw(newcanvas); 
        
        FileOutputStream outStream=null;   
        try {  
            outStream= new FileOutputStream(file);  
            mbitmap.compress(Bitmap.CompressFormat.PNG, 100 , outStream);   
            outStream.flush();  
            outStream.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
	}
}
