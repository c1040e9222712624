/*
 * Shows the six common-setting switches from the stored config and saves them back on every
 * change. Each change writes the states of all six switches into the one config object as 1 or 0,
 * stores it through its DAO and hands it to GlobalVariable as the settings in use.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nd.android.u.cloud.bean.CommonSettingConfig;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;

/**
 * 通用设置: the switches of the common settings (new-message notice, silent, pop-up reminder,
 * receiving in the background, touch vibration, landscape). Each change is stored at once and
 * becomes the settings in use.
 */
public class CommonSettingActivity extends HeaderActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Loaded in initComponentValue; this one object is changed and stored on each switch.
	 */
	private CommonSettingConfig config;
	private CheckBox cbNotify, cbSilent, cbPopup, cbBackground, cbVibrate, cbLandscape;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}
		setContentView(R.layout.common_setting);
		initComponent();
		// Values come before listeners: checking the boxes with listeners attached would save the
		// config each time, reading the boxes not yet set as off.
		initComponentValue();
		initEvent();
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		setActivityTitle(getString(R.string.common_settings));
		rightBtn.setVisibility(android.view.View.GONE);
		cbNotify = (CheckBox) findViewById(R.id.commonsetting_cb_notify);
		cbSilent = (CheckBox) findViewById(R.id.commonsetting_cb_silent);
		cbPopup = (CheckBox) findViewById(R.id.commonsetting_cb_popup);
		cbBackground = (CheckBox) findViewById(R.id.commonsetting_cb_background);
		cbVibrate = (CheckBox) findViewById(R.id.commonsetting_cb_vibrate);
		cbLandscape = (CheckBox) findViewById(R.id.commonsetting_cb_landscape);
	}

	@Override
	protected void initComponentValue() {
		config = DaoFactory.getInstance().getCommonSettingConfigDao().findinitCommonSettingConfig();
		// A stored 1 means on; any other value shows the switch off.
		cbNotify.setChecked(config.getNewmsg_notification() == 1);
		cbSilent.setChecked(config.getSilent() == 1);
		cbPopup.setChecked(config.getPopup_reminder() == 1);
		cbBackground.setChecked(config.getRecmsg_background() == 1);
		cbVibrate.setChecked(config.getTouchVibrate() == 1);
		cbLandscape.setChecked(config.getLandscape_mode() == 1);
	}

	@Override
	protected void initEvent() {
		for (CheckBox cb : new CheckBox[] { cbNotify, cbSilent, cbPopup, cbBackground, cbVibrate, cbLandscape }) {
			cb.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Each change rewrites every flag from the boxes, not only the one that changed, so the
		// stored config matches all six boxes.
		config.setNewmsg_notification(cbNotify.isChecked() ? 1 : 0);
		config.setSilent(cbSilent.isChecked() ? 1 : 0);
		config.setPopup_reminder(cbPopup.isChecked() ? 1 : 0);
		config.setRecmsg_background(cbBackground.isChecked() ? 1 : 0);
		config.setTouchVibrate(cbVibrate.isChecked() ? 1 : 0);
		config.setLandscape_mode(cbLandscape.isChecked() ? 1 : 0);
		DaoFactory.getInstance().getCommonSettingConfigDao().updateCommonSettingConfig(config);
		// Stored first, then made the settings in use.
		GlobalVariable.getInstance().setCommonconfig(config);
	}
}
