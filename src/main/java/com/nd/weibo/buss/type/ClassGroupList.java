/*
 * Named ArrayList of class group entries, adding no behavior of its own.
 */
package com.nd.weibo.buss.type;

import java.util.ArrayList;

public class ClassGroupList extends ArrayList<ClassGroupInfo> {


	private static final long serialVersionUID = -3611569606293099643L;

	
	public ClassGroupList() {
		super();
	}

}
