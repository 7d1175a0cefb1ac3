/*
 * Pairs a name with a value; both fields are public and can be changed.
 */
package gexing.ui.framework.download;

/**
 * 一个请求参数
 */
public class FParameter {

	public String name;
	public String value;

	public FParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
