/*
 * Runs once when the process starts. It stores the instance for getInstance and copies the device
 * make, model, Android release and screen size into MainService's static fields. It then picks
 * MainService.layoutContext from the "config" preferences, and finally initializes the interface
 * manager and the image loader with the loader's default configuration.
 */
package com.landedor.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.landedor.logic.MainService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import gexing.ui.framework.interfacedata.FInterfaceManager;

/**
 * 应用入口：记录设备信息，恢复保存的主题，初始化接口通道和图片加载器
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		MainService.manufacturer = Build.MANUFACTURER;
		MainService.model = Build.MODEL;
		MainService.release = Build.VERSION.RELEASE;
		MainService.screenWidth = dm.widthPixels;
		MainService.screenHight = dm.heightPixels;
		// 恢复主题：ThemeActivity 保存的主题包上下文，默认主题时为应用本身
		MainService.layoutContext = this;
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// A package context is loaded only when the saved theme is above 0; the package name comes
		// from the same preferences.
		if (sp.getInt("theme", 0) > 0) {
			try {
				MainService.layoutContext = createPackageContext(sp.getString("packagename", ""),
						Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				// If the package is missing, the exception is printed and layoutContext stays this
				// application.
				e.printStackTrace();
			}
		}
		FInterfaceManager.getInstance().init();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
