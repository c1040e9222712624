/*
 * Once an audio upload ends, a background thread stores a chat record for every uid in the
 * recipient list and, on success, sends the audio to each recipient. Result 1 flags the message as
 * failed (extraflag -1) and broadcasts a notify. Result 0 points the message at the uploaded url
 * and a local file named from that url's MD5, then sends to each recipient and broadcasts once.
 * Other results do nothing.
 */
package com.nd.android.u.chat.audio;

import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.MD5Arithmetic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 本类主要处理上传一条录音发给多个人时，上传结束后为每个接收者保存记录并发送录音消息
 * 发送一条录音到多个人：1.IM由于不能同时发送消息给多个消息接收者，所以我们需要在上传成功后发给多个人
 */
class AudioUploadToMoreUserCallbackImpl implements AudioUploadCallback {
	private ImsMessage message;
	/**
	 * Recipient uids; when null, no record is stored and nothing is sent.
	 */
	private ArrayList<Long>	mList;

	/**
	 * 构造器
	 * 
	 * @param message
	 * @param list 接收者uid列表
	 */
	public AudioUploadToMoreUserCallbackImpl(ImsMessage message, ArrayList<Long> list) {
		this.message = message;
		mList = list;
	}

	@Override
	public void callback(final int result, final String fileName, final long fileSize, final String fkey, final String url) {
		new Thread() {
			@Override
			public void run() {
				ChatRecord cr = MessageHelper.messageTOChatRecord(message);
				int duration = 0;
				try {
					// If reading the duration throws, it stays 0, and that 0 goes into every audio
					// message sent below.
					duration = message.getDuration();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == 1) {// 失败
					message.setUploadFault(true);
					message.setExtraflag(-1);
					SendBroadcastMsg.getInstance().sendNotifyMsg();
					cr.setExtraflag(-1);
					// A null list saves nothing, but the failure path still broadcasts the notify.
					// Nothing was uploaded, so nothing is sent.
					if(mList!=null){
						for(Long fid :mList){
							// The same record object is reused; only uidTo changes before each
							// insert.
							cr.setUidTo(fid);
							ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
						}
					}

				} else if (result == 0) {// 成功
					// On success a null list skips everything, including the url, the type change
					// and the broadcast.
					if(mList!=null){
						message.setData(url);
						try {
							File filePath = FileHelper.getBasePath("Audio");
							// The local path is the Audio base dir plus androidVoice, the url's
							// MD5 and .amr; on IOException the audio file name stays unchanged.
							String filename = "androidVoice" + MD5Arithmetic.getMd5(message.getData()) + ".amr";
							File file = new File(filePath, filename);
							message.setAudioFileName(file.getPath());
						} catch (IOException e) {
							e.printStackTrace();
						}
						// 20480: 音频消息类型
						message.setType(20480);
						message.setExtraflag(0);
						// the record carries the uploaded url and the audio type
						cr = MessageHelper.messageTOChatRecord(message);
						cr.setExtraflag(0);
						for(Long fid :mList){
							cr.setUidTo(fid);
							ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
							ImsSendCommand.getInstance().sendAudioMsg(fid, fileName, fileSize, fkey, duration);
						}
						SendBroadcastMsg.getInstance().sendNotifyMsg();
					}
				}
			}
		}.start();
	}
}
