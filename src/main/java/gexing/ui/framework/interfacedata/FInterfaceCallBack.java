/*
 * Callback for one request with three outcomes: a timeout with the request size, success with the
 * parsed packet, or an error. Each method may throw.
 */
package gexing.ui.framework.interfacedata;

import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

/**
 * 接口请求的结果回调
 */
public interface FInterfaceCallBack {

	void RequestTimedOut(long requestsize) throws Exception;

	void RequestSuccessful(FDataPacket pack) throws Exception;

	void RequestError(FInterfaceDataError Error) throws Exception;
}
