/*
 * Builds full request URLs by appending a fixed set of app parameters, then the caller's
 * parameters, to an interface's address.
 */
package gexing.ui.framework.interfacedata;

import com.landedor.logic.MainService;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.download.FParameters;

import java.net.URLEncoder;

public class FURLAdapter {
	
	private static FURLAdapter instance=null;
	
	/**
	 * Filled once, when the singleton is first created, from MainService's static device fields,
	 * so later changes are not picked up; only manufacturer and model are URL-encoded, the rest
	 * are appended raw.
	 */
	public FParameter[] SolidParameter={
			new FParameter("version", "2.6.1"),
			new FParameter("phone", URLEncoder.encode(MainService.manufacturer+"-"+MainService.model)+"-"+MainService.release+"-"+MainService.screenWidth+"-"+MainService.screenHight)
	};
	
	public static FURLAdapter getInstance(){
		if (instance==null){
			instance=new FURLAdapter();
		}
		return instance;
	}
	
	private FURLAdapter(){
	}
	
	/**
	 * 拼接接口地址、固定参数和用户参数
	 * ●version：为版本号
	 * ●phone：为手机机身参数
	 */
	public String InterfaceToUrlstr(FInterfaceEnumerate enumerate,FParameter... parameters){
		String url="";
		String urlStr = enumerate.toUrlString();
		String systemParStr = new FParameters(SolidParameter).getParameters();
		String userParStr = new FParameters(parameters).getParameters(); 
		url += urlStr;
		url+=systemParStr.equals("")?"":systemParStr;
		url+=userParStr.equals("")?"":userParStr;
		return url;
	}
	
}
