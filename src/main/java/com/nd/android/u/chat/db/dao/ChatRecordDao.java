package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.ChatRecord;

import java.util.List;

/**
 * Storage of one-to-one, app (type 100) and system messages (uu_chatrecord) by owner uid. An app
 * message's appid and code are those of its JSON body.
 */
public interface ChatRecordDao {

	public long insertChatRecord(ChatRecord chatRecord);

	/** A duplicate check on stored time, message id, sender and text together. */
	public boolean isExists(int time, long msgid, long uidFrom, String msg);

	/** Marks every record with this msgseq as failed to send (extraflag 32768). */
	public void updateChatRecordBySeq(String msgseq);

	/**
	 * The start-th latest chat message (text, audio) between uid and fid, 0 the last; null when
	 * there is none.
	 */
	public ChatRecord findLastMessage(long uid, long fid, int start);

	public ChatRecord findLastMessageByAPP(long uid, int type, int appid, String code);

	/** The last friend event or group system message. */
	public ChatRecord findLastSystemMessage(long uid);

	/** The app's messages but the start latest, at most len of them, oldest first. */
	public List<ChatRecord> findAppMsg(int appid, String code, long uid, int start, int len);

	public int findCountAppMsg(int appid, String code, long uid);

	public void updateReadByApp(long uid, int type, int appid, String code);

	public boolean deleteReadByApp(long uid, int type, int appid, String code);

	/** The user's friend events and group system messages, latest first. */
	public List<ChatRecord> findSystemMessages(long uid);

	/** Stores the user's answer to a join request (1 agreed, 2 refused) in its record. */
	public void updateApprovalResult(int id, int approvalResult);

	/** Deletes the one-to-one chat records between uid and fid. */
	public boolean deleteChatRecords(long uid, long fid);

	/** Deletes the record of the message with this generated id. */
	public boolean deleteChatRecordBySeq(String msgseq);
}
