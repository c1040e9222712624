/*
 * A single instance made at class load and reached through getInstance; the private constructor
 * stops any other from being made.
 */
package com.nd.android.u.cloud.business.service;

/**
 * 通讯录树的单位加载服务：GlobalVariable 建树时已由 LoadUnitPro 加载单位，这里不排队，
 * 启动时创建，注销时清空
 */
public class SynLoadUnitNodeService
{
	private static final SynLoadUnitNodeService instance = new SynLoadUnitNodeService();

	private SynLoadUnitNodeService()
	{
	}

	public static SynLoadUnitNodeService getInstance()
	{
		return instance;
	}

	/** 没有排队的单位，注销时无可清空 */
	public synchronized void clear()
	{
	}
}
