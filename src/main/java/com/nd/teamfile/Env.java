package com.nd.teamfile;

/**
 * The group whose shared files are shown: set by FileListActivity from its extras and read by its
 * tasks and service intents.
 */
public class Env {
	public static long gid;
	public static int category;
	/** The group's circle, where shared files are posted as tweets. */
	public static long qid;
	public static long founderUid;
}
