/*
 * Shared key strings for the user's coin and flower values.
 */
package com.nd.android.u.cloud.helper;

/**
 * 共享的常量
 */
public class ConstDefine {
	public final static String KEYMYCOIN = "KEYMYCOIN";				// 我的微币
	public final static String KEYMYFLOWER = "KEYMYFLOWER";			//我的微花
}
