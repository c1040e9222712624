package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.MessageInfo;

import java.util.List;

/**
 * 已发短消息表 (uu_messageinfo).
 */
public interface MessageInfoDao {
    long insertMessageInfo(MessageInfo info);

    boolean updateMessageInfo(MessageInfo info);

    /** The messages the user sent, newest first. */
    List<MessageInfo> searchMessageInfo(long selfuid);
}
