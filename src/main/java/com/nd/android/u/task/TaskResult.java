package com.nd.android.u.task;

/** How a GenericTask ended. */
public enum TaskResult {
	OK, FAILED, CANCELLED
}
