/*
 * Constructing a Task starts it at once. The constructor calls MainService.newTask last, after the
 * fields are set, because newTask reads the url and its callback reads actID and taskType. data
 * stays null until a successful reply sets it, just before refresh.
 */
package com.landedor.model;

import com.landedor.logic.MainService;

/**
 * 一个请求任务：创建即交给 MainService 执行，结果通过 actID 对应界面的 refresh 返回
 */
public class Task {

	private int actID;
	private int taskType;
	private String url;
	private Object data;

	public Task(int actID, int taskType, String url) {
		this.actID = actID;
		this.taskType = taskType;
		this.url = url;
		MainService.newTask(this);
	}

	public int getActID() {
		return actID;
	}

	public int getTaskType() {
		return taskType;
	}

	public String getUrl() {
		return url;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
