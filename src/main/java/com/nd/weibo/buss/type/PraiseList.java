/*
 * Named ArrayList of praise entries with only a no-argument constructor.
 */
package com.nd.weibo.buss.type;

import com.nd.weibo.buss.type.NdType.Praise;

import java.util.ArrayList;

public class PraiseList extends ArrayList<Praise> {

	private static final long serialVersionUID = -3717488647266152725L;

	public PraiseList() {
		super();
	}
}
