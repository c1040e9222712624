/*
 * Holds the process-wide network environment selector, which defaults to the outside network and
 * can be reassigned at runtime.
 */
package com.nd.rj.common.login;

/**
 * 全局设置 包括环境设置等
 * 
 * 
 */
public class GlobalSetting {

	/** APP访问外网 */
	public static final int NETWORK_OUT = 2;
	/** APP访问模拟网 */
	public static final int NETWORK_SIMULATE = 1;
	/** APP访问内网 */
	public static final int NETWORK_IN = 0;

	public static int sNetworkEnv = NETWORK_OUT;

}
