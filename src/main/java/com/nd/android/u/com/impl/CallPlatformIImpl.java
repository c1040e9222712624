package com.nd.android.u.com.impl;

import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.proxy.LoginCallbackListener;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.http.HttpException;
import com.nd.rj.common.login.entity.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM transport: one TCP connection to the IM server (Configuration.IM_HOST/IM_PORT), over
 * which every command goes as one JSON object per line (UTF-8), its kind in "cmd". Commands are
 * written in order on a background thread, which connects when a login is sent; a reader thread
 * hands each packet that arrives to ReceiveMessageService. A dropped connection is made again
 * (with the last login) a few seconds later, until the user logs out or exits.
 */
public class CallPlatformIImpl {
	private static final String TAG = "CallPlatformIImpl";
	private static final int RECONNECT_SECONDS = 3;
	private static CallPlatformIImpl instance = new CallPlatformIImpl();

	private final ScheduledExecutorService io = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ims-io");
			t.setDaemon(true);
			return t;
		}
	});
	private volatile Socket socket;
	/** The status to log in with again after a dropped connection; -1 when logged out. */
	private volatile int loginStatus = -1;
	private volatile boolean exited;

	private CallPlatformIImpl() {
	}

	public static CallPlatformIImpl getInstance() {
		return instance;
	}

	/*------------------------------------ session ------------------------------------*/

	public void login_by_username(String username, String password, int statusId, int logintype) {
		JSONObject p = loginPacket(statusId, logintype);
		p.remove("sid");
		put(p, "user", username);
		put(p, "pwd", password);
		login(p);
	}

	/**
	 * type 1 logs in with a ticket; type 2 switches to another identity of the user (unit id and
	 * uid): the OAP session is made for it first, and the screen waiting on LoginCallbackListener
	 * hears the outcome.
	 */
	public void login_by_type(final String blowfish, final String ticket, final int statusId, final int type) {
		if (type != 2) {
			JSONObject p = loginPacket(statusId, type);
			put(p, "sid", ticket);
			login(p);
			return;
		}
		startLogin(statusId);
		io.execute(new Runnable() {
			@Override
			public void run() {
				StringBuilder first = new StringBuilder();
				try {
					UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
					LoginManager.loginauthentication(user, Integer.parseInt(blowfish), Long.parseLong(ticket), first);
					LoginManager.onLoginProcess(GlobalVariable.getInstance().getSysconfiguration());
				} catch (HttpException e) {
					IMSGlobalVariable.getInstance().setLoginingFlag(false);
					LoginCallbackListener.onLoginFailProcess(e.getStatusCode());
					return;
				}
				write(loginPacket(statusId, type));
				LoginCallbackListener.onLoginSucessProcess(first.toString());
			}
		});
	}

	/** Signs in to OAP again (the session has aged), then logs in to the IM server. */
	public void innerlogin(String user, String pwd, final int statusId) {
		startLogin(statusId);
		io.execute(new Runnable() {
			@Override
			public void run() {
				try {
					UserInfo sys = GlobalVariable.getInstance().getSysconfiguration();
					if (sys != null) {
						LoginManager.loginauthentication(sys, new StringBuilder());
					}
				} catch (HttpException e) {
					Log.w(TAG, "re-login failed: " + e.getStatusCode());
					IMSGlobalVariable.getInstance().setLoginingFlag(false);
					scheduleReconnect();
					return;
				}
				write(loginPacket(statusId, 0));
			}
		});
	}

	/** Logs in with the current OAP session. */
	public void imsLogin() {
		login(loginPacket(IMSGlobalVariable.getInstance().getNextStatusId(), 0));
	}

	/** After the sign-in: fetches the user's groups (the sync logs into them) and logs in to the IM server. */
	public void getupdateAndlogin() {
		SynObtainService.getInstance().obtainService(SynObtainService.OBTAINGROUPTYPE);
		imsLogin();
	}

	/** Logs out on the server and closes the connection. */
	public void wy_logout_cb() {
		loginStatus = -1;
		send(packet("logout"), true);
	}

	/** Tells the server the user is leaving, and closes the connection. */
	public void notifyLogoff() {
		wy_logout_cb();
	}

	/** Resets the local state of the session: offline, no groups, nothing waiting. */
	public void notifyLogout() {
		loginStatus = -1;
		IMSGlobalVariable.getInstance().setOnline(false);
		IMSGlobalVariable.getInstance().setLoginingFlag(false);
		IMSGlobalVariable.getInstance().getWsqMap().clear();
		ChatGlobalVariable.getInstance().getOmsMsgList().clear();
		ChatGlobalVariable.getInstance().setIsdaemon(false);
		GlobalVariable.getInstance().setStatusId(0);
	}

	/** The app exits: the connection is closed and not made again until the next login. */
	public void notifyExitout() {
		exited = true;
		loginStatus = -1;
		io.execute(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
	}

	/** Keeps the connection: a heartbeat while online, a new login when it was lost. */
	public void keepAlive() {
		if (IMSGlobalVariable.getInstance().isOnline()) {
			send(packet("ping"), false);
		} else if (loginStatus >= 0 && !exited && !IMSGlobalVariable.getInstance().isLoginingFlag()
				&& IMSUtils.JudgeNetWorkStatus()) {
			ImsSendCommand.getInstance().sendDoReconnectLogin();
		}
	}

	/*------------------------------------ presence ------------------------------------*/

	public void wy_change_status(int status, String statusdesc) {
		JSONObject p = packet("status");
		put(p, "status", status);
		put(p, "desc", statusdesc);
		send(p, false);
	}

	public void wy_multpoint_get_frds_online_list(int count, long[] friends) {
		onlineList(count, friends);
	}

	public void wy_search_condition_ims(int count, long[] fids) {
		onlineList(count, fids);
	}

	/** Tells the contacts that the user's picture changed. */
	public void imageChange2C(int type, int flag) {
		send(packet("image_change"), false);
	}

	/*------------------------------------ one-to-one ------------------------------------*/

	public void s_wy_msg(int msgtype, long uidto, String msg) {
		s_wy_msg(msgtype, uidto, msg, -1);
	}

	/** wseq comes back in the server's ack. */
	public void s_wy_msg(int msgtype, long uidto, String msg, int wseq) {
		JSONObject p = packet("msg");
		put(p, "to", uidto);
		put(p, "type", msgtype);
		put(p, "body", msg);
		put(p, "wseq", wseq);
		send(p, false);
	}

	/** duration in milliseconds, as text. */
	public void sendAudioMsg(long fid, String filename, long fileSize, String fkey, String fileOwner, String duration) {
		JSONObject p = packet("audio");
		put(p, "to", fid);
		audio(p, filename, fileSize, fkey, fileOwner, duration);
		send(p, false);
	}

	/*------------------------------------ groups ------------------------------------*/

	public void group_cmd_c2n_login(String groupKey, int type) {
		ArrayList<ChatGroup> list = new ArrayList<ChatGroup>();
		list.add(new ChatGroup(groupKey, type));
		group_cmd_c2n_login(list, 0);
	}

	/** len: the batch's estimated size, by which the caller keeps each batch small. */
	public void group_cmd_c2n_login(ArrayList<ChatGroup> groups, int len) {
		JSONArray list = new JSONArray();
		for (ChatGroup g : groups) {
			JSONObject item = new JSONObject();
			put(item, "key", g.getGroupKey());
			put(item, "type", g.getGroupType());
			list.put(item);
		}
		JSONObject p = packet("group_login");
		put(p, "groups", list);
		send(p, false);
	}

	public void group_cmd_c2n_logout(String groupKey, int type) {
		send(group("group_logout", groupKey, type), false);
	}

	/** count: how many of the group's latest messages to get again. */
	public void group_cmd_c2n_start_receiving_msgs(String groupKey, int type, int count) {
		JSONObject p = group("group_receive", groupKey, type);
		put(p, "count", count);
		send(p, false);
	}

	public void group_cmd_c2n_send_sysmsg(String groupKey, int type, int groupMsgType, int level, String msg) {
		group_cmd_c2n_send_sysmsg(groupKey, type, groupMsgType, level, msg, -1);
	}

	public void group_cmd_c2n_send_sysmsg(String groupKey, int type, int groupMsgType, int level, String msg, int wseq) {
		JSONObject p = group("group_msg", groupKey, type);
		put(p, "gmsgtype", groupMsgType);
		put(p, "level", level);
		put(p, "body", msg);
		put(p, "wseq", wseq);
		send(p, false);
	}

	public void sendGroupAudioMsg(String gid, int type, int msgType, String filename, long fileSize, String fkey,
			String fileOwner, String duration) {
		JSONObject p = group("group_audio", gid, type);
		put(p, "gmsgtype", msgType);
		audio(p, filename, fileSize, fkey, fileOwner, duration);
		send(p, false);
	}

	/** result 1 lets uid in, 0 refuses with the text. */
	public void group_cmd_c2n_approve(String groupKey, int type, long uid, int approvalType, int result, String text) {
		JSONObject p = group("group_approve", groupKey, type);
		put(p, "uid", uid);
		put(p, "approval_type", approvalType);
		put(p, "result", result);
		put(p, "text", text);
		send(p, false);
	}

	/** info: the changed fields as JSON text. */
	public void group_cmd_c2n_modify_group_info(String gid, int type, String info) {
		JSONObject p = group("group_modify", gid, type);
		put(p, "info", info);
		send(p, false);
	}

	public void group_cmd_c2n_modify_group_info(String gid, String info) {
		group_cmd_c2n_modify_group_info(gid, ChatGroup.getNormalGroupType(), info);
	}

	public void group_cmd_c2n_remove_member(String gid, int type, long fid, int wseq) {
		JSONObject p = group("group_remove_member", gid, type);
		put(p, "uid", fid);
		put(p, "wseq", wseq);
		send(p, false);
	}

	public void group_cmd_c2n_add_member(String groupKey, int type, long[] fids) {
		JSONArray uids = new JSONArray();
		for (long fid : fids) {
			uids.put(fid);
		}
		JSONObject p = group("group_add_member", groupKey, type);
		put(p, "uids", uids);
		send(p, false);
	}

	public void group_cmd_c2n_refresh_group_member_status(String groupKey, int type) {
		send(group("group_member_status", groupKey, type), false);
	}

	/** role 16 makes uid the group's owner. */
	public void group_cmd_c2n_change_member_role(String groupKey, int type, int role, long uid) {
		JSONObject p = group("group_change_role", groupKey, type);
		put(p, "role", role);
		put(p, "uid", uid);
		send(p, false);
	}

	public void group_cmd_c2n_join(String gid, int type, String authMsg) {
		JSONObject p = group("group_join", gid, type);
		put(p, "auth", authMsg);
		send(p, false);
	}

	public void group_cmd_c2n_quit(String groupKey, int type) {
		send(group("group_quit", groupKey, type), false);
	}

	public void group_cmd_c2n_dismiss(String groupKey, int type) {
		send(group("group_dismiss", groupKey, type), false);
	}

	/*------------------------------------ the connection ------------------------------------*/

	private void onlineList(int count, long[] uids) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < count && i < uids.length; i++) {
			list.put(uids[i]);
		}
		JSONObject p = packet("online_list");
		put(p, "uids", list);
		send(p, false);
	}

	private static void audio(JSONObject p, String filename, long fileSize, String fkey, String fileOwner, String duration) {
		put(p, "filename", filename);
		put(p, "size", fileSize);
		put(p, "fkey", fkey);
		put(p, "owner", fileOwner);
		put(p, "duration", duration);
	}

	private static JSONObject packet(String cmd) {
		JSONObject p = new JSONObject();
		put(p, "cmd", cmd);
		return p;
	}

	private static JSONObject group(String cmd, String groupKey, int type) {
		JSONObject p = packet(cmd);
		put(p, "key", groupKey);
		put(p, "type", type);
		return p;
	}

	private static void put(JSONObject p, String key, Object value) {
		try {
			p.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	/** The user the chat module was set up for, with the session of the sign-in. */
	private JSONObject loginPacket(int statusId, int kind) {
		JSONObject p = packet("login");
		put(p, "uid", ChatConfiguration.mUid);
		put(p, "unitid", ChatConfiguration.mUnitid);
		put(p, "sid", ChatConfiguration.mSid == null ? "" : ChatConfiguration.mSid);
		put(p, "status", statusId);
		put(p, "kind", kind);
		return p;
	}

	private void startLogin(int statusId) {
		exited = false;
		loginStatus = statusId;
		IMSGlobalVariable.getInstance().setLoginingFlag(true);
	}

	private void login(JSONObject p) {
		startLogin(p.optInt("status"));
		send(p, false);
	}

	private void send(final JSONObject p, final boolean thenClose) {
		io.execute(new Runnable() {
			@Override
			public void run() {
				write(p);
				if (thenClose) {
					close();
				}
			}
		});
	}

	/**
	 * Writes one command, connecting first when it is a login. A command that can't go out is
	 * answered here as the server would refuse it: a failed ack for its wseq.
	 */
	private void write(JSONObject p) {
		boolean isLogin = "login".equals(p.optString("cmd"));
		try {
			if (isLogin && socket == null) {
				connect();
			}
			if (socket == null) {
				throw new IOException("not connected");
			}
			OutputStream out = socket.getOutputStream();
			out.write((p.toString() + "\n").getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			Log.w(TAG, "send " + p.optString("cmd") + ": " + e);
			boolean dropped = !isLogin && socket != null;
			close();
			if (dropped) {
				scheduleReconnect();
			}
			if (isLogin) {
				IMSGlobalVariable.getInstance().setLoginingFlag(false);
				scheduleReconnect();
			} else if (p.optInt("wseq", -1) >= 0) {
				JSONObject ack = packet("ack");
				put(ack, "wseq", p.optInt("wseq"));
				put(ack, "result", -1);
				ReceiveMessageService.onPacket(ack);
			}
		}
	}

	private void connect() throws IOException {
		final Socket s = new Socket();
		s.connect(new InetSocketAddress(Configuration.IM_HOST, Configuration.IM_PORT), 10000);
		socket = s;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read(s);
			}
		}, "ims-read");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Hands on what the server sends on s while s is the connection: a replaced connection's last
	 * packets (the server kicks it when the new one logs in first) are dropped.
	 */
	private void read(final Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null && s == socket;) {
				try {
					ReceiveMessageService.onPacket(new JSONObject(line));
				} catch (Exception e) {
					Log.e(TAG, "packet " + line, e);
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "connection: " + e);
		}
		io.execute(new Runnable() {
			@Override
			public void run() {
				if (s == socket) {
					close();
					scheduleReconnect();
				}
			}
		});
	}

	/** Closes the connection (on the io thread): the user is offline until the next login. */
	private void close() {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
		socket = null;
		if (IMSGlobalVariable.getInstance().isOnline()) {
			IMSGlobalVariable.getInstance().setOnline(false);
			ChatGlobalVariable.getInstance().setIsdaemon(false);
			GlobalVariable.getInstance().setStatusId(0);
			ReceiveMessageService.onPacket(packet("offline"));
		}
	}

	private void scheduleReconnect() {
		if (exited || loginStatus < 0) {
			return;
		}
		io.schedule(new Runnable() {
			@Override
			public void run() {
				if (!exited && loginStatus >= 0 && socket == null && !IMSGlobalVariable.getInstance().isLoginingFlag()) {
					if (IMSUtils.JudgeNetWorkStatus()) {
						ImsSendCommand.getInstance().sendDoReconnectLogin();
					} else {
						scheduleReconnect();
					}
				}
			}
		}, RECONNECT_SECONDS, TimeUnit.SECONDS);
	}
}
