package com.nd.weibo.buss.type;

import java.io.Serializable;

/**
 * Marks the micro-blog's data types.
 */
public interface BaseType extends Serializable {
}
