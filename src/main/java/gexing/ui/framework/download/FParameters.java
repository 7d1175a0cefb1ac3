/*
 * Wraps a parameter array and joins it into a query tail; for a=1 and b=2, getParameters gives
 * &a=1&b=2, without URL encoding.
 */
package gexing.ui.framework.download;

public class FParameters {

	private FParameter[] parameters;

	public FParameters(FParameter[] parameters) {
		this.parameters = parameters;
	}

	/**
	 * 拼成 "&name=value" 的形式，接在已有查询串的 URL 后；没有参数时为空串
	 */
	public String getParameters() {
		StringBuilder sb = new StringBuilder();
		for (FParameter p : parameters) {
			sb.append('&').append(p.name).append('=').append(p.value);
		}
		return sb.toString();
	}
}
