package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.ChatGroupRecord;

import java.util.List;

/**
 * Storage of group chat records, keyed by owner uid and group key.
 */
public interface ChatGroupRecordDao {
	
	/**
	 * 添加一个 群组记录
	 * @param chatrecord
	 * @return
	 */
	public long insertChatGroupRecord(ChatGroupRecord chatrecord);
	
	/**
	 * 更新群聊记录信息
	 * @param chatrecord
	 * @return
	 */
	public boolean updateChatRecord(ChatGroupRecord chatrecord);
	
	public boolean updateChatRecordByMsgSeq(ChatGroupRecord chatGroupRecord);
	
	public boolean isExists(ChatGroupRecord chatrecord);
	
	/**
	 * A duplicate check on stored time, message id, sender and text together.
	 */
	public boolean isExists(int time, long msg_id, long uid_from, String msg);
	
	/**
	 * Sets extraflag on every record with this msgseq.
	 */
	public void updateChatGroupRecordBySeq(String msgseq);
	
	/**
	 *按用户删除所有群聊天记录
	 *@param uid
	 *@return
	 *
	 */
	public boolean deleteAllChatRecord(long uid);
	
	/**
	 * 删除持久化群聊记录
	 * @param groupKey
	 * @param uid
	 * @return
	 */
	public boolean deleteChatRecordByGroupKey(String groupKey, long uid);

	/**
	 * 通过消息的Seq删除记录
	 * @param seq
	 * @return
	 */
	public boolean deleteChatRecordByGroupId(String seq);

	/**
	 * 获得所有群聊的记录
	 * @return
	 */
	public List<ChatGroupRecord> findChatGroupRecord();

	/**
	 * 查找群组聊天记录
	 * @param groupKey
	 * @param uid
	 * @return
	 */
	public List<ChatGroupRecord> findChatGroupRecords(String groupKey, long uid);


	
	/**
	 * 获得群组分页记录
	 * @param pageID
	 * @param pageSize
	 * @param groupKey
	 * @param uid
	 * @param msgtype
	 * @param msgtype2
	 * @return
	 */
	public List<ChatGroupRecord> findpageCompoundChatRecord(int pageID, int pageSize, String groupKey, long uid,int msgtype,int msgtype2);

	/**
	 * 获取页数
	 * @param pageSize
	 * @param groupKey
	 * @param uid
	 * @param msgtype
	 * @param msgtype2
	 * @return
	 */
	public int getPageNum(int pageSize, String groupKey, long uid,int msgtype,int msgtype2);
	
	/**
	 * 获取群组最后一条信息
	 *
	 * @param uid 用户id
	 * @param gid 群组id
	 * @return ChatGroupRecord 如果存在返回该记录, 不存在返回null
	 */
	public ChatGroupRecord findLastMessage(long uid,String gid,int msgtype);
	
	/**
	 * 根据类型查询历史记录
	 * @param uid
	 * @param gid
	 * @param start
	 * @param end
	 * @return
	 */
	public  List<ChatGroupRecord> findGroupMsg(long uid,String gid,int start,int end);
	/**
	 * 根据类型查询记录数
	 * @param uid
	 * @param gid
	 * @return
	 */
	public int findCountGroupMsg(long uid,String gid);

}
