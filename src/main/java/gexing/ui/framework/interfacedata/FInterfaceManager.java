/*
 * Sends the app's HTTP requests through one shared AsyncHttpClient and reports each result to an
 * FInterfaceCallBack. A request is built from an FInterfaceEnumerate plus parameters via
 * FURLAdapter, taken from a ready URL, or sent as a multipart upload. Each anonymous handler times
 * the reply, turns the body into an FDataPacket and calls RequestSuccessful or RequestError. Empty
 * bodies, parse failures and network failures are also sent to a remote log through HttpLog, which
 * uses the same client. init() must run before any request, since every request and log call goes
 * through client.
 */
package gexing.ui.framework.interfacedata;

import com.landedor.app.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import gexing.ui.framework.download.FDownloadTools;
import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.foundation.prioritylevel.FPriorityLevelEnum;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.io.File;

import org.apache.http.client.CookieStore;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicCookieStore;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.AppUtils;

//数据接口管理类，为客户端的数据请求提供一个通道
public class FInterfaceManager {

	private static FInterfaceManager instance = null;

	/**
	 * Static, so cookies from any response are shared by every request and survive a later init(),
	 * which attaches this same store to the new client.
	 */
	public static CookieStore cookieStore = new BasicCookieStore();

	/**
	 * Null until init() is called, so a request or log made before that throws a
	 * NullPointerException.
	 */
	public AsyncHttpClient client = null;

	public static FInterfaceManager getInstance() {
		if (instance == null) {
			instance = new FInterfaceManager();
		}
		return instance;
	}

	private FInterfaceManager() {
	}

	/**
	 * Calling this again replaces the client but keeps the cookies, because the store is static.
	 */
	public void init() {
		client = new AsyncHttpClient();
		client.setUserAgent(AppUtils.getUAStr(MyApplication.getInstance(),
				"gexing"));
		client.setCookieStore(cookieStore);

	}

	// 注册接口数据请求任务
	public final void RegistrationInterfaceTasks(
			final FInterfaceEnumerate InterfaceID,
			final FInterfaceCallBack call, FPriorityLevelEnum level,
			FParameter... parameters) {
		final String RegistrationInterfaceTasksUrl = FURLAdapter.getInstance()
				.InterfaceToUrlstr(InterfaceID, parameters);
		client.get(MyApplication.getInstance(), RegistrationInterfaceTasksUrl,
				new AsyncHttpResponseHandler() {
					// Set when the handler is created, just before client.get is called, so the
					// measured time covers the whole wait for the reply.
					long t1 = System.currentTimeMillis();

					@Override
					public void onSuccess(String s) {
						try {
							long t2 = System.currentTimeMillis();
							// A reply at 35 seconds is logged as slow here but not by the URL and
							// upload variants, whose threshold is 40 seconds; the reply is still
							// processed normally.
							if (t2 - t1 > 30000) {// 如果超过30秒，那就写个warning的httplog
								warningHttpLog("慢接口",
										RegistrationInterfaceTasksUrl, s);
							}
							if (s != null && !s.equals("")) {
								FDataPacket pack = FDataPacket.Factory(s);
								if (pack == null) {
									call.RequestError(new FInterfaceDataError(
											"E1000001", "解析错误", s));
									errorHttpLog("数据错误",
											RegistrationInterfaceTasksUrl, s);
								} else {
									// Only the code E0000000 counts as success; any other code
									// reaches the caller with the server's message and the raw
									// body.
									if (!pack.getJsonCode().equals("E0000000")) {
										call.RequestError(new FInterfaceDataError(
												pack.getJsonCode(), pack
														.getJsonMessage(), s));
									} else {
										call.RequestSuccessful(pack);
									}
								}
							} else {
								call.RequestError(new FInterfaceDataError(
										"E1000000", "网络错误", ""));
								errorHttpLog("空数据",
										RegistrationInterfaceTasksUrl, s);
							}

						} catch (Exception e) {
							// This catch also receives exceptions thrown by the caller's own
							// RequestSuccessful, so a failing success handler is followed by a
							// RequestError with E1000001.
							e.printStackTrace();
							// The inner try keeps an exception from RequestError itself from
							// skipping the error log below.
							try {
								call.RequestError(new FInterfaceDataError(
										"E1000001", "解析错误", ""));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							errorHttpLog("解析错误",
									RegistrationInterfaceTasksUrl, s);
						}

					}

					@Override
					public void onFailure(Throwable e, String s) {
						networkError(call, RegistrationInterfaceTasksUrl, s);
					}
				});
	}

	/**
	 * Shorthand that delegates to the GET variant with priority High.
	 */
	public final void RegistrationInterfaceTasks(
			final FInterfaceEnumerate InterfaceID,
			final FInterfaceCallBack call, FParameter... parameters) {
		RegistrationInterfaceTasks(InterfaceID, call, FPriorityLevelEnum.High,
				parameters);
	}

	// 直接按完整URL注册数据请求任务
	public final void RegistrationUrlTasks(
			final String RegistrationInterfaceTasksUrl,
			final FInterfaceCallBack call ) {
		
		// Same flow as the interface GET, but the URL is used exactly as given, with no fixed
		// parameters appended.
		client.get(MyApplication.getInstance(), RegistrationInterfaceTasksUrl,
				new AsyncHttpResponseHandler() {
					long t1 = System.currentTimeMillis();

					@Override
					public void onSuccess(String s) {
						try {
							long t2 = System.currentTimeMillis();
							if (t2 - t1 > 40000) {// 如果超过40秒，那就写个warning的httplog
								warningHttpLog("慢接口",
										RegistrationInterfaceTasksUrl, s);
							}
							if (s != null && !s.equals("")) {
								FDataPacket pack = FDataPacket.Factory(s);
								if (pack == null) {
									call.RequestError(new FInterfaceDataError(
											"E1000001", "解析错误", s));
									errorHttpLog("数据错误",
											RegistrationInterfaceTasksUrl, s);
								} else {
									if (!pack.getJsonCode().equals("E0000000")) {
										call.RequestError(new FInterfaceDataError(
												pack.getJsonCode(), pack
														.getJsonMessage(), s));
									} else {
										call.RequestSuccessful(pack);
									}
								}
							} else {
								call.RequestError(new FInterfaceDataError(
										"E1000000", "网络错误", ""));
								errorHttpLog("空数据",
										RegistrationInterfaceTasksUrl, s);
							}
						} catch (Exception e) {
							e.printStackTrace();
							try {
								call.RequestError(new FInterfaceDataError(
										"E1000001", "解析错误", ""));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							errorHttpLog("解析错误",
									RegistrationInterfaceTasksUrl, s);
						}

					}

					@Override
					public void onFailure(Throwable e, String s) {
						networkError(call, RegistrationInterfaceTasksUrl, s);
					}
				});
	}

	public final void RegistrationInterfaceTasks(
			final FInterfaceEnumerate InterfaceID,
			final FInterfaceCallBack call, String mulName, File file,
			FParameter... parameters) {
		final String RegistrationInterfaceTasksUrl = FURLAdapter.getInstance()
				.InterfaceToUrlstr(InterfaceID, parameters);
		// The entity is built from mulName, file and the same parameters that were also put into
		// the URL.
		MultipartEntity entity = FDownloadTools.ParameterToMultiPartEntity(
				mulName, file, parameters);
		client.post(MyApplication.getInstance(),
				RegistrationInterfaceTasksUrl, entity, null,
				new AsyncHttpResponseHandler() {
					long t1 = System.currentTimeMillis();

					@Override
					public void onSuccess(String s) {
						try {
							long t2 = System.currentTimeMillis();
							if (t2 - t1 > 40000) {// 如果超过40秒，那就写个warning的httplog
								warningHttpLog("慢接口",
										RegistrationInterfaceTasksUrl, s);
							}
							if (s != null && !s.equals("")) {
								// The body is not parsed: any non-empty reply is wrapped as a
								// packet with code E0000000 and the raw text as its data, so the
								// caller gets RequestSuccessful and must read the text itself.
								FDataPacket pack = new FDataPacket("ok",
										"E0000000", "操作成功", s);
								if (!pack.getJsonCode().equals("E0000000")) {
									call.RequestError(new FInterfaceDataError(pack.getJsonCode(), pack.getJsonMessage(), s));
								} else {
									pack.setJsonData(s);
									call.RequestSuccessful(pack);
								}

							} else {
								call.RequestError(new FInterfaceDataError(
										"E1000000", "网络错误", ""));
								errorHttpLog("空数据",
										RegistrationInterfaceTasksUrl, s);
							}

						} catch (Exception e) {
							e.printStackTrace();
							try {
								call.RequestError(new FInterfaceDataError(
										"E1000001", "解析错误", ""));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							errorHttpLog("解析错误",
									RegistrationInterfaceTasksUrl, s);
						}

					}

					@Override
					public void onFailure(Throwable e, String s) {
						networkError(call, RegistrationInterfaceTasksUrl, s);
					}
				});
	}

	/**
	 * A request that failed on the network is reported to the caller as E1000000 and logged.
	 */
	private void networkError(FInterfaceCallBack call,
			String RegistrationInterfaceTasksUrl, String s) {
		try {
			call.RequestError(new FInterfaceDataError("E1000000", "网络错误", ""));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		errorHttpLog("网络错误", RegistrationInterfaceTasksUrl, s);
	}

	// *******************HttpLog**********************************//
	public void errorHttpLog(String errInfo,
			String RegistrationInterfaceTasksUrl, String s) {
		HttpLog("error", errInfo, RegistrationInterfaceTasksUrl, s);
	}

	public void warningHttpLog(String errInfo,
			String RegistrationInterfaceTasksUrl, String s) {
		HttpLog("warning", errInfo, RegistrationInterfaceTasksUrl, s);
	}

	/**
	 * Sends one GET to the remote log endpoint carrying the log type, description, user id,
	 * current time in milliseconds, request URL and response body; the reply is ignored.
	 */
	public void HttpLog(String errType, String errInfo,
			String RegistrationInterfaceTasksUrl, String s) {
		String clientLog = "http://ic.analytics.example/cl.php";
		RequestParams params = new RequestParams();
		params.put("ct", "1");
		params.put("et", errType);
		params.put("c", errInfo);
		params.put("ip", "error");
		String uid = "";
		// uid stays empty when no user is signed in.
		if (GeXingSSOManager.getInstance().getCurrentUserObj() != null) {
			uid = GeXingSSOManager.getInstance().getCurrentUserObj().getUserID();
		}
		params.put("uid", uid);
		long time = System.currentTimeMillis();
		params.put("rt", "" + time);
		params.put("dm", "个性分享");
		params.put("ver", "2.6.1");
		params.put("url", RegistrationInterfaceTasksUrl);
		params.put("dt", "json");
		params.put("d", s);
		// Both handlers are empty, so a failed log request is dropped instead of being logged
		// again in a loop.
		client.get(clientLog, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String s) {
			}

			@Override
			public void onFailure(Throwable e, String s) {
			}
		});
	}

}
