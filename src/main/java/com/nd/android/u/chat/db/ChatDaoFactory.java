/*
 * Gives out one shared set of the four chat DAOs from a lazily created singleton. Its constructor
 * opens the chat database with ChatConfiguration.mContext, so that context must be set before the
 * first getInstance call.
 */
package com.nd.android.u.chat.db;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.db.dao.ChatGroupRecordDao;
import com.nd.android.u.chat.db.dao.ChatRecordDao;
import com.nd.android.u.chat.db.dao.CollectImageDao;
import com.nd.android.u.chat.db.dao.RecentContactDao;
import com.nd.android.u.chat.db.dao.impl.ChatGroupRecordDaoImpl;
import com.nd.android.u.chat.db.dao.impl.ChatRecordDaoImpl;
import com.nd.android.u.chat.db.dao.impl.CollectImageDaoImpl;
import com.nd.android.u.chat.db.dao.impl.RecentContactDaoImpl;

/**
 * The chat database's DAOs. The database is opened (with the chat module's context) before the
 * first of them is handed out.
 */
public class ChatDaoFactory {
	private static ChatDaoFactory instance;

	/**
	 * These field initializers run before the constructor body, so the DAOs are built before the
	 * database is opened, but still before any getter can return one.
	 */
	private final ChatRecordDao chatRecordDao = new ChatRecordDaoImpl();
	private final ChatGroupRecordDao chatGroupRecordDao = new ChatGroupRecordDaoImpl();
	private final RecentContactDao recentContactDao = new RecentContactDaoImpl();
	private final CollectImageDao collectImageDao = new CollectImageDaoImpl();

	private ChatDaoFactory() {
		UDatabase.getInstance(ChatConfiguration.mContext);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance and open the database
	 * once.
	 */
	public static synchronized ChatDaoFactory getInstance() {
		if (instance == null) {
			instance = new ChatDaoFactory();
		}
		return instance;
	}

	public ChatRecordDao getChatRecordDao() {
		return chatRecordDao;
	}

	public ChatGroupRecordDao getChatGroupRecordDao() {
		return chatGroupRecordDao;
	}

	public RecentContactDao getRcentContactDao() {
		return recentContactDao;
	}

	public CollectImageDao getCollectImageDao() {
		return collectImageDao;
	}
}
