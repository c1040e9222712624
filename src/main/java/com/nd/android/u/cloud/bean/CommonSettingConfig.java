/*
 * Holds a user's general settings as int switches plus a daily message-receiving window, with the
 * defaults set on the fields themselves. Each getter and setter reads or writes one field
 * directly. This class does no validation and stores nothing, so callers decide how values are
 * checked and kept.
 */
package com.nd.android.u.cloud.bean;

public class CommonSettingConfig {

    private static final String TAG = "CommonSettingConfig";
    
    /**
     * Starts at 1; like the other switch fields here, it is a plain int that the setter stores
     * unchanged.
     */
    private int newmsg_notification = 1;

    private int silent = 0;
    
    private int popup_reminder = 1;           /** //弹窗提醒   0--关闭    1--开启 */
    
    private int recmsg_background = 1;        /** //后台接收消息   0--关闭    1--开启*/
    
    private int auto_version_ck  = 1;         /** //自动检测版本   0--关闭    1--开启*/

    /**
     * The receiving window defaults to 8:00 to 23:00, since both minute fields start at 0. The
     * setters do no range check, so an hour of 25, or a start later than the end, is stored as
     * given.
     */
    private int receivestart_hour = 8; // 接收开始时间(小时)
    private int receivestart_minute;
    private int receiveend_hour = 23; // 接收截止时间
    private int receiveedn_minute;
    
    /**
     * touchVibrate and landscape_mode start at 0 because they have no initializer.
     */
    private int touchVibrate;// 触屏震动
    
    private int landscape_mode;// 横屏模式
    
    public int getReceivestart_hour() {
		return receivestart_hour;
	}

	public void setReceivestart_hour(int receivestart_hour) {
		this.receivestart_hour = receivestart_hour;
	}

	public int getReceivestart_minute() {
		return receivestart_minute;
	}

	public void setReceivestart_minute(int receivestart_minute) {
		this.receivestart_minute = receivestart_minute;
	}

	public int getReceiveend_hour() {
		return receiveend_hour;
	}

	public void setReceiveend_hour(int receiveend_hour) {
		this.receiveend_hour = receiveend_hour;
	}

	public int getReceiveedn_minute() {
		return receiveedn_minute;
	}

	public void setReceiveedn_minute(int receiveedn_minute) {
		this.receiveedn_minute = receiveedn_minute;
	}

	public int getSilent() {
        return silent;
    }

    public void setSilent(int silent) {
        this.silent = silent;
    }

    public int getTouchVibrate() {
		return touchVibrate;
	}

	public void setTouchVibrate(int touchVibrate) {
		this.touchVibrate = touchVibrate;
	}

	public int getLandscape_mode() {
		return landscape_mode;
	}

	public int getPopup_reminder() {
		return popup_reminder;
	}

	public void setPopup_reminder(int popup_reminder) {
		this.popup_reminder = popup_reminder;
	}

	public int getRecmsg_background() {
		return recmsg_background;
	}

	public void setRecmsg_background(int recmsg_background) {
		this.recmsg_background = recmsg_background;
	}

	public void setLandscape_mode(int landscape_mode) {
		this.landscape_mode = landscape_mode;
	}

	public int getNewmsg_notification() {
		return newmsg_notification;
	}

	public void setNewmsg_notification(int newmsg_notification) {
		this.newmsg_notification = newmsg_notification;
	}
}
