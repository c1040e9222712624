package com.nd.weibo.buss.type.NdType;

import java.util.ArrayList;

/**
 * The pictures of an image tweet, in posting order.
 */
public class NdImageList extends ArrayList<NdImage> {

	private static final long serialVersionUID = -4979592096427226066L;
}
