/*
 * Declares an empty public class with no fields or methods.
 */
package com.nd.android.u.weibo.buss;

public class FileCache {
}
