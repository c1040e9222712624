package com.nd.android.u.cloud.helper.utils;

/** Names shown in a user's details. */
public class DatailUtils {

	/** The name of an identity type: 0 staff, 1 teacher, 2 student, 3 parent. */
	public static String getNameFormType(int type) {
		switch (type) {
		case 0:
			return "职工";
		case 1:
			return "老师";
		case 2:
			return "学生";
		case 3:
			return "家长";
		default:
			return "";
		}
	}
}
