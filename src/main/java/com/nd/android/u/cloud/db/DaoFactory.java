/*
 * Creates one instance of each DAO implementation when the class is initialized and hands out that
 * same object on every call. Callers first call getInstance() and then a getter, and they see only
 * the DAO interface types, so swapping an implementation means changing just its field initializer
 * here. Because every caller and thread shares each DAO, any DAO that keeps fields shares that
 * state too.
 */
package com.nd.android.u.cloud.db;

import com.nd.android.u.cloud.dao.AlbumDao;
import com.nd.android.u.cloud.dao.CommonSettingConfigDao;
import com.nd.android.u.cloud.dao.FriendRelationDao;
import com.nd.android.u.cloud.dao.GroupAlbumDao;
import com.nd.android.u.cloud.dao.HeadImageDao;
import com.nd.android.u.cloud.dao.MessageInfoDao;
import com.nd.android.u.cloud.dao.MyAppDao;
import com.nd.android.u.cloud.dao.OapAppDao;
import com.nd.android.u.cloud.dao.OapAppTypeDao;
import com.nd.android.u.cloud.dao.OapClassDao;
import com.nd.android.u.cloud.dao.OapClassRelationDao;
import com.nd.android.u.cloud.dao.OapDepartDao;
import com.nd.android.u.cloud.dao.OapFriendGroupDao;
import com.nd.android.u.cloud.dao.OapGroupDao;
import com.nd.android.u.cloud.dao.OapGroupRelationDao;
import com.nd.android.u.cloud.dao.OapUnitDao;
import com.nd.android.u.cloud.dao.OapUnitRelationDao;
import com.nd.android.u.cloud.dao.OapUserDao;
import com.nd.android.u.cloud.dao.TagDao;
import com.nd.android.u.cloud.dao.UserInfoDao;
import com.nd.android.u.cloud.dao.VisitorDao;
import com.nd.android.u.cloud.dao.impl.AlbumDAOImpl;
import com.nd.android.u.cloud.dao.impl.CommonSettingConfigDAOImpl;
import com.nd.android.u.cloud.dao.impl.FriendRelationDaoImpl;
import com.nd.android.u.cloud.dao.impl.GroupAlbumDaoImpl;
import com.nd.android.u.cloud.dao.impl.HeadImageDaoImpl;
import com.nd.android.u.cloud.dao.impl.MessageInfoDaoImpl;
import com.nd.android.u.cloud.dao.impl.MyAppDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapAppDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapAppTypeDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapClassDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapClassRelationDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapDepartDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapFriendGroupDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapGroupDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapGroupRelationDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapUnitDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapUnitRelationDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapUserDaoImpl;
import com.nd.android.u.cloud.dao.impl.TagDaoImpl;
import com.nd.android.u.cloud.dao.impl.UserInfoDAOImpl;
import com.nd.android.u.cloud.dao.impl.VisitorDaoImpl;

/**
 * Hands out one DAO of each kind over the tables of UDatabase.
 */
public class DaoFactory {
	/**
	 * Class initialization runs once and is thread-safe in the JVM, so getInstance needs no
	 * locking. If any DAO constructor below throws, initialization fails and DaoFactory becomes
	 * unusable for the rest of the process.
	 */
	private static final DaoFactory instance = new DaoFactory();

	/**
	 * All 21 DAOs are final and built together with the factory, so each getter returns one fixed
	 * object for the life of the app.
	 */
	private final AlbumDao albumDao = new AlbumDAOImpl();
	private final CommonSettingConfigDao commonSettingConfigDao = new CommonSettingConfigDAOImpl();
	private final FriendRelationDao friendRelationDao = new FriendRelationDaoImpl();
	private final GroupAlbumDao groupAlbumDao = new GroupAlbumDaoImpl();
	private final HeadImageDao headImageDao = new HeadImageDaoImpl();
	private final MessageInfoDao messageInfoDao = new MessageInfoDaoImpl();
	private final MyAppDao myAppDao = new MyAppDaoImpl();
	private final OapAppDao oapAppDao = new OapAppDaoImpl();
	private final OapAppTypeDao oapAppTypeDao = new OapAppTypeDaoImpl();
	private final OapClassDao oapClassDao = new OapClassDaoImpl();
	private final OapClassRelationDao oapClassRelationDao = new OapClassRelationDaoImpl();
	private final OapDepartDao oapDepartDao = new OapDepartDaoImpl();
	private final OapFriendGroupDao oapFriendGroupDao = new OapFriendGroupDaoImpl();
	private final OapGroupDao oapGroupDao = new OapGroupDaoImpl();
	private final OapGroupRelationDao oapGroupRelationDao = new OapGroupRelationDaoImpl();
	private final OapUnitDao oapUnitDao = new OapUnitDaoImpl();
	private final OapUnitRelationDao oapUnitRelationDao = new OapUnitRelationDaoImpl();
	private final OapUserDao oapUserDao = new OapUserDaoImpl();
	/**
	 * TagDaoImpl and VisitorDaoImpl each create their own SqliteTemplate, which looks up the
	 * database on each call rather than holding it.
	 */
	private final TagDao tagDao = new TagDaoImpl();
	private final UserInfoDao userInfoDao = new UserInfoDAOImpl();
	private final VisitorDao visitorDao = new VisitorDaoImpl();

	/**
	 * The constructor is private so the instance above is the only one; a second factory would
	 * build a second, separate set of DAOs.
	 */
	private DaoFactory() {
	}

	public static DaoFactory getInstance() {
		return instance;
	}

	public AlbumDao getAlbumDao() {
		return albumDao;
	}

	public CommonSettingConfigDao getCommonSettingConfigDao() {
		return commonSettingConfigDao;
	}

	public FriendRelationDao getFriendRelationDao() {
		return friendRelationDao;
	}

	public GroupAlbumDao getGroupAlbumDao() {
		return groupAlbumDao;
	}

	public HeadImageDao getHeadImageDao() {
		return headImageDao;
	}

	/**
	 * This getter is spelled getMessageInfodao, unlike its neighbours, and callers must use that
	 * exact spelling.
	 */
	public MessageInfoDao getMessageInfodao() {
		return messageInfoDao;
	}

	public MyAppDao getMyAppDao() {
		return myAppDao;
	}

	public OapAppDao getOapAppDao() {
		return oapAppDao;
	}

	public OapAppTypeDao getOapAppTypeDao() {
		return oapAppTypeDao;
	}

	public OapClassDao getOapClassDao() {
		return oapClassDao;
	}

	public OapClassRelationDao getOapClassRelationDao() {
		return oapClassRelationDao;
	}

	public OapDepartDao getOapDepartDao() {
		return oapDepartDao;
	}

	public OapFriendGroupDao getOapFriendGroupDao() {
		return oapFriendGroupDao;
	}

	public OapGroupDao getOapGroupDao() {
		return oapGroupDao;
	}

	public OapGroupRelationDao getOapGroupRelationDao() {
		return oapGroupRelationDao;
	}

	public OapUnitDao getOapUnitDao() {
		return oapUnitDao;
	}

	public OapUnitRelationDao getOapUnitRelationDao() {
		return oapUnitRelationDao;
	}

	public OapUserDao getOapUserDao() {
		return oapUserDao;
	}

	public TagDao getTagDao() {
		return tagDao;
	}

	/**
	 * This getter ends in upper-case DAO, unlike most of the others here.
	 */
	public UserInfoDao getUserInfoDAO() {
		return userInfoDao;
	}

	public VisitorDao getVisitorDao() {
		return visitorDao;
	}
}
