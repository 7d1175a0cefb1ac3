package com.landedor.config;

public class Urls {

	/** 接口服务器，各接口以 abaca_module 和 abaca_action 参数区分 */
	public static final String Z_MOBILE_GEXING_COM = "http://z.mobile.example/";
}
