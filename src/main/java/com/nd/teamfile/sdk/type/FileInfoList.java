package com.nd.teamfile.sdk.type;

import java.util.ArrayList;

/**
 * A group's shared files, newest first.
 */
public class FileInfoList extends ArrayList<FileInfo> {
	private static final long serialVersionUID = 1L;
}
