package com.nd.android.u.ims.utils.impl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers the IM commands that wait for an ack: each call gives the next sequence (wseq), which
 * the server's ack for that command carries back.
 */
public class AssemblyIMSCmdImpl {
	private static AssemblyIMSCmdImpl instance = new AssemblyIMSCmdImpl();
	private final AtomicInteger wseq = new AtomicInteger();

	private AssemblyIMSCmdImpl() {
	}

	public static AssemblyIMSCmdImpl getInstance() {
		return instance;
	}

	public int getWseq() {
		return wseq.incrementAndGet();
	}
}
