/*
 * Singleton that turns one-to-one chat actions into calls on CallPlatformIImpl: online-list
 * queries, status changes, searches, direct messages, login and logout notices, reconnects and
 * audio messages. The message senders that carry a generated id first take a new wseq and store it
 * against that id in the shared wseq map of IMSGlobalVariable. The ImsMessage sender also handles
 * the offline case. It queues the message on ChatGlobalVariable's OMS list and starts a reconnect,
 * or marks the message failed when there is no network. In every case it then saves a ChatRecord
 * and updates recent contacts or the last-message cache.
 */
package com.nd.android.u.chat.ims;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;

import java.util.List;

/*
 * im 发送指令
 */
public class ImsSendCommand {
	/**
	 * 记录类名 TAG
	 */
	private final static String TAG = "ImsSendCommand";

	private ImsSendCommand()
	{}

	/**
	 * Eager instance built at class load; with the private constructor this is the only instance
	 * getInstance ever returns.
	 */
	private static ImsSendCommand instance = new ImsSendCommand();

	public static ImsSendCommand getInstance()
	{
		return  instance;
	}

	/**------------------------------------wy_msg-------------------------------------------*/

	//发送wy_srv_multi_online协议
	public void wy_srv_multi_online(int friends_count, List<Integer> friends_list)
	{
		// The array is sized from the list, not from friends_count, which is forwarded unchanged.
		long[] friends  = new long[friends_list.size()];
		int index = 0;
		for(int friendid: friends_list){
			friends[index++] = (long)friendid ;
		}
		CallPlatformIImpl.getInstance().wy_multpoint_get_frds_online_list(
				friends_count, friends);
	}
	//发送wy_srv_multi_online协议
		public void wy_srv_multi_online(int friends_count, long[] friends)
		{
			CallPlatformIImpl.getInstance().wy_multpoint_get_frds_online_list(
					friends_count, friends);
		}
	//修改在线状态
	public void wy_change_status(int status, String statusdesc)
	{
		CallPlatformIImpl.getInstance().wy_change_status(status, statusdesc);
	}
	
	/*
	 * 根据条件查询IMS
	 */
	private static final int ARRAYLENGTH = 100;
	/**
	 * Splits fids into batches of at most ARRAYLENGTH; for example count 250 sends 100 (fids
	 * 0–99), 100 (100–199), then 250 − 200 = 50, and the loop stops at i = 3 because 300 ≥ 250.
	 * fids must hold at least count entries or the copy throws ArrayIndexOutOfBoundsException.
	 */
	public void wy_search_condition_ims(int count, long[] fids)
	{
		if (count > ARRAYLENGTH) {
			for (int i = 0; i * ARRAYLENGTH < count; i++) // 循环发送数据
			{
				int max = 0;
				if (count > (i + 1) * ARRAYLENGTH) {
					max = ARRAYLENGTH;
				} else {
					max = count - i * ARRAYLENGTH;
				}
				long[] fidarray = new long[max];
				for (int j = 0; j < max; j++) // 循环给fidarray赋值
				{
					fidarray[j] = fids[i * ARRAYLENGTH + j];
				}
				CallPlatformIImpl.getInstance().wy_search_condition_ims(
						max, fidarray);
			}
			// Returning here keeps the full array from being sent again after the batches.
			return;
		}
		CallPlatformIImpl.getInstance().wy_search_condition_ims(count, fids);
	}
	
	/**
	 * 发送文本消息，再wy_msg协议中扩展了wseq字段
	 * @param msgtype   消息类型
	 * @param uidto		发送给哪个uid
	 * @param msg		消息内容
	 * @param generateId 消息id
	 */
	public void s_wy_msg(int msgtype, long uidto, String msg,String generateId)
	{
		// The wseq → generateId entry is stored before the send, so it exists by the time the
		// platform call runs.
		int wseq = AssemblyIMSCmdImpl.getInstance().getWseq();
		IMSGlobalVariable.getInstance().getWsqMap().put(wseq, generateId);
		CallPlatformIImpl.getInstance().s_wy_msg(msgtype, uidto, msg, wseq);
	}
	//发送wy_msg消息
	public void s_wy_msg(int msgtype, long uidto, String msg)
	{
		// Sends without a wseq, so no map entry and no local record are made.
		CallPlatformIImpl.getInstance().s_wy_msg(msgtype, uidto, msg);

	}
	//发送wy_msg消息
	public boolean s_wy_msg(int msgtype, long uidto, ImsMessage msg)
	{
		// Defaults to adding the peer to recent contacts.
		return s_wy_msg(msgtype,uidto,msg,true);
	}

	/**
	 * 发送消息 保存聊天记录，判断最近联系人，及读取聊天记录是否加入最近联系人
	 * @param isAddRecentContact 是否加入最近联系人列表
	 */
	public boolean s_wy_msg(int msgtype, long uidto, ImsMessage msg,boolean isAddRecentContact){
		// Stays true when sent or queued; only the offline, no-network case returns false.
		boolean flag = true;
		if (!IMSGlobalVariable.getInstance().isOnline()) { // 下线消息，等待重发
			if(CommUtil.JudgeNetWorkStatus()){ //网络连接判断
				// The message waits on the OMS list; if a login is already running, only the
				// dealMsglist flag is set instead of starting a second reconnect.
				ChatGlobalVariable.getInstance().getOmsMsgList().add(msg);
				if (!IMSGlobalVariable.getInstance().isLoginingFlag()) {
					sendDoReconnectLogin(); //重新登录发送消息
				} else {
					IMSGlobalVariable.getInstance().setDealMsglist(true);						
				}
			} else{
				// The value 32768 is copied into the saved record's extraflag below.
				msg.setExtraflag(32768);
				flag = false;
			}
		} else {
			int wseq = AssemblyIMSCmdImpl.getInstance().getWseq();
			IMSGlobalVariable.getInstance().getWsqMap()
					.put(wseq, msg.getGenerateId());
			CallPlatformIImpl.getInstance().s_wy_msg(msgtype, uidto,
					msg.toString(), wseq);
		}
		
		// The record is saved in all three branches (sent, queued or failed); ifRead is 1 for
		// one's own message, and msgseq holds the same generateId that was put in the wseq map.
		ChatRecord chat = new ChatRecord();
		chat.setCreatedAt(System.currentTimeMillis());
		chat.setUidFrom(ChatConfiguration.mUid);
		chat.setUidTo(uidto);
		chat.setMessage(msg.toString());
		chat.setType(msgtype);
		chat.setIfRead(1);
		chat.setUid(ChatConfiguration.mUid);
		chat.setMsgseq(msg.getGenerateId());
		chat.setExtraflag(msg.getExtraflag());
		ChatDaoFactory.getInstance().getChatRecordDao()
				.insertChatRecord(chat);
		
		// Either refreshes the recent-contact entry with this record or only caches the message as
		// the last one for uidto.
		if(isAddRecentContact)
		   RecentContacts.getInstance().updateRecentContactByUser(uidto, chat);
		else 
		   LastMessageCache.getInstance().putMessageByFid(uidto, msg);
		return flag;
	}
	
	public void sendDoExitCode(){
		CallPlatformIImpl.getInstance().notifyExitout();
	}
	
	public void sendInitLogOffCode() {
		CallPlatformIImpl.getInstance().notifyLogout();
	}
	public void sendTellLogoutCode() {
		CallPlatformIImpl.getInstance().notifyLogoff();
	}
	public void sendDoLogoutCode() {
		CallPlatformIImpl.getInstance().wy_logout_cb();
	}
	/**
	 * Returns true whatever the login call does; the same holds for the two ticket logins below.
	 */
	public boolean sendDoLoginCodeByPawssWord(String username, String password,
			int statusId,int logintype) {
		CallPlatformIImpl.getInstance().login_by_username(username, password, statusId,logintype);
		return true;
	}
	public boolean sendDoLoginCodeByTicket(String blowfish, String ticket,
			int statusId) {
		// The ticket and identity logins differ only in the last argument, 1 or 2.
		CallPlatformIImpl.getInstance().login_by_type(blowfish, ticket, statusId, 1);
		return true;
	}
	public boolean sendDoLoginCodeByIdentity(String blowfish, String ticket,
			int statusId) {
		CallPlatformIImpl.getInstance().login_by_type(blowfish, ticket, statusId, 2);
		return true;
	}
	/**
	 * 重新登录发消息
	 */
	public void sendDoReconnectLogin(){
		// If getMinutesTween gives more than 25 minutes from the sid start time to now, a full
		// innerlogin runs with empty strings and type 1; otherwise imsLogin is used (for example
		// 30 minutes → innerlogin, 10 → imsLogin).
		if(CommUtil.getMinutesTween(System.currentTimeMillis(),IMSGlobalVariable.getInstance().getSidStartValidTime())>25){
			CallPlatformIImpl.getInstance().innerlogin("", "", 1);
		}else{
			CallPlatformIImpl.getInstance().imsLogin();
		}
	}
	public void sendAudioMsg(long fid,String filename,long fileSize,String fkey,int duration){
		// Duration is multiplied by 1000 and sent as a string, like mUapUid; 5 becomes "5000".
		CallPlatformIImpl.getInstance().sendAudioMsg(fid, filename, fileSize, fkey, ChatConfiguration.mUapUid+"", duration*1000+"");
	}
}
