/*
 * Stores key/value settings as a java.util.Properties file named config inside the app's private
 * "config" directory. Each set call reads the whole file through get, changes one entry and
 * rewrites the file through setProps, so every access goes to disk and nothing is cached in
 * memory.
 */
package com.torrator.waimai.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 * 
 */
public class AppConfig {
    
	private Context mContext;
	private static AppConfig instance;
	private static final String APP_CONFIG = "config";
	/**
	 * 获取AppConfig实例
	 * 
	 * @param context
	 * @return
	 */
	public static AppConfig getInstance(Context context) {
		// The Context passed on the first call is kept for good; Context arguments on later calls
		// are ignored.
		if (instance == null) {
			instance = new AppConfig();
			instance.mContext = context;
		}
		return instance;
	}
    
	/**
	 * 保存磁盘中
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, String value) {
		// Loading the full set before storing keeps every other key in the file intact.
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * 获取key的值
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		Properties props = get();
		return (props != null) ? props.getProperty(key) : null;
	}

	/**
	 * If the file is missing or unreadable, the exception is printed and an empty Properties is
	 * returned, so callers never receive null.
	 */
	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// 读取app_config目录下的config
			fis = new FileInputStream(mContext.getDir("config", Context.MODE_PRIVATE).getPath()+File.separator+APP_CONFIG);
			props.load(fis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// When the file could not be opened, fis is still null and the exception from
				// close is absorbed by the empty catch.
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}
	

	public void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			// 把config建在(自定义)app_config的目录下
			File dirConf =mContext.getDir("config", Context.MODE_PRIVATE);
			File conf = new File(dirConf,APP_CONFIG);
			// FileOutputStream truncates the file, so afterwards it holds exactly the entries in
			// p.
			fos = new FileOutputStream(conf);

			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
