/*
 * Defines a single priority value, High.
 */
package gexing.ui.framework.foundation.prioritylevel;

/**
 * 请求的优先级
 */
public enum FPriorityLevelEnum {
	High
}
