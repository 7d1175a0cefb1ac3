/*
 * Base class of the app's screens. Each instance takes the next actID in onCreate, registers in
 * ActivityManager under it and unregisters in onDestroy, which lets MainService route a task
 * result back through refresh. Tasks must be created after super.onCreate, since the actID is
 * assigned there. The other methods are shortcuts for cast lookups, inflating, logging, toasts and
 * transitions.
 */
package com.landedor.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.manager.ActivityManager;
import com.landedor.model.Task;
import com.landedor.utils.DebugUtils;

/**
 * 所有界面的基类：以 actID 在 ActivityManager 登记，接收任务结果，并提供常用的查找和提示方法
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared by all screens and only ever incremented, so actIDs start at 1 and each instance,
	 * including a recreated one, gets a new value.
	 */
	private static int nextActID = 1;

	public int actID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actID = nextActID++;
		ActivityManager.getInstance().add(actID, this);
	}

	@Override
	protected void onDestroy() {
		// The screen is unregistered before super.onDestroy, so a late task result finds no screen
		// and is dropped.
		ActivityManager.getInstance().remove(actID);
		super.onDestroy();
	}

	/**
	 * 任务结果回到这里，在主线程执行
	 */
	public abstract void refresh(Task task);

	public Button findButtonById(int id) {
		return (Button) findViewById(id);
	}

	public ImageButton findImageButtonById(int id) {
		return (ImageButton) findViewById(id);
	}

	public ImageView findImageViewById(int id) {
		return (ImageView) findViewById(id);
	}

	public TextView findTextViewById(int id) {
		return (TextView) findViewById(id);
	}

	public LinearLayout findLinearLayoutById(int id) {
		return (LinearLayout) findViewById(id);
	}

	public RelativeLayout findRelativeLayoutById(int id) {
		return (RelativeLayout) findViewById(id);
	}

	public View inflate(int layoutId) {
		// The view is inflated without a parent, so layout parameters on the layout's root are not
		// applied until the view is added to a parent.
		return LayoutInflater.from(this).inflate(layoutId, null);
	}

	public void debug(String msg) {
		DebugUtils.debug(msg);
	}

	public void exception(Exception e) {
		DebugUtils.debug(e.toString());
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 进入新界面的动画
	 */
	public void animationForNew() {
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * 返回上一界面的动画
	 */
	public void animationForOld() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void startActivityForNew(Intent intent) {
		startActivity(intent);
		animationForNew();
	}

	/**
	 * 显示一个等待对话框并返回它
	 */
	public AlertDialog getAlertDialog() {
		// The dialog is already showing and the user cannot cancel it, so the caller must keep it
		// and dismiss it.
		return new AlertDialog.Builder(this).setMessage("请稍候…").setCancelable(false).show();
	}
}
