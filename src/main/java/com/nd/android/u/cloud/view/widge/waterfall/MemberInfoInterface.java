/*
 * Declares initData, which returns all user ids as a list.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import java.util.ArrayList;

public interface MemberInfoInterface {
          //返回所有的UID
          public ArrayList<Long> initData();
}
