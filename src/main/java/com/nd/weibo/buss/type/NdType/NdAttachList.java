/*
 * An ArrayList of NdAttach that adds no behaviour of its own.
 */
package com.nd.weibo.buss.type.NdType;

import java.util.ArrayList;

public class NdAttachList extends ArrayList<NdAttach> {

	private static final long serialVersionUID = 6671694704104619204L;

}
