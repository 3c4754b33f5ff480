/*
 * Small file cache in the app's private files directory. save writes a string to a file. getCache
 * reads the file on a new thread, but only if it was modified within the last 259200 seconds, and
 * delivers the text to the caller's Handler.
 */
package com.torrator.waimai.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class CacheUtil {
	
	/**
	 * 缓存不超过3天，从缓存中读取数据，结果通过handler发送
	 * @param file
	 */
	public static  void getCache(final Handler handler,final Context context,final String file) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// what=200 is posted even when nothing was read, so the handler receives "" for a
				// stale, missing or unreadable file.
				String content = read(context,file);
				Message msg = new Message();
				msg.what = 200;
				msg.obj = content;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private static String read(Context context,String file){
		String res = "";
		try {
			File thefile=new File(context.getFilesDir().getPath()+"/"+file);
			System.out.println("lasttiem ："+thefile.lastModified());
			System.out.println("nowTime ："+new Date().getTime());
			// 259200 s is 72 hours. A missing file reports lastModified 0, so its age is over the
			// limit and "" is returned.
			if ( new Date().getTime() - thefile.lastModified()<259200L * 1000) {
				FileInputStream fin = context.openFileInput(file);
				int length = fin.available();
				byte [] buffer = new byte[length];
				fin.read(buffer);     
				res = EncodingUtils.getString(buffer, "UTF-8"); 
				fin.close();     
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * 缓存Json到本地
	 * @param context
	 * @param file
	 * @param content
	 */
	public static void save(Context context,String file,String content){
		try {
			FileOutputStream fout = context.openFileOutput(file, Context.MODE_PRIVATE);			
			fout.write(content.getBytes());
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
