/*
 * Builds a multipart body for an upload: one file part under the given name, then one text part
 * for each parameter, in argument order.
 */
package gexing.ui.framework.download;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class FDownloadTools {

	/**
	 * 文件放在 name 下，参数各为一个文本部分
	 */
	public static MultipartEntity ParameterToMultiPartEntity(String name, File file, FParameter... parameters) {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart(name, new FileBody(file));
		for (FParameter p : parameters) {
			// Text parts are declared text/plain in UTF-8, so non-ASCII values keep their
			// characters.
			entity.addPart(p.name, new StringBody(p.value, ContentType.create("text/plain", "UTF-8")));
		}
		return entity;
	}
}
