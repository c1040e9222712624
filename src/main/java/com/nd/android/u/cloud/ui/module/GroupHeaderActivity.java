/*
 * Header screen for a group's settings or profile. It resolves the group from the intent extras,
 * then shows or hides the header's right button and sets the title. _onCreate checks the keys gid,
 * deptid, classid and group in that order, uses the first one present, and finishes the activity
 * when no group results. initComponent and initComponentValue then read the group and showType set
 * there.
 */
package com.nd.android.u.cloud.ui.module;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;

public class GroupHeaderActivity extends HeaderActivity {
	/** debug */
	protected static final String TAG = "GroupHeaderActivity";
	/** content */
	protected OapGroup group;
	
	/** 显示类型, 1 表示只显示群组资料 */
	protected int showType = 0;

	protected long gid;
	protected long depgid;// 组织架构id
	protected long classgid;

	protected int classType;
	protected int teacherType;

	protected TextView groupNameText;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("gid")) {
			this.gid = bundle.getLong("gid");
			group = GlobalVariable.getInstance().findGroupByGid(gid);
			if (group != null) {
				// Only the gid path fills in the group's member list; the other paths use the
				// group as found.
				group.setGroupMemberList(DaoFactory.getInstance()
						.getOapGroupRelationDao()
						.searchGroupRelations(GlobalVariable.getInstance().getUid(), gid, 0));
			}
		} else if (bundle.containsKey("deptid")) {
			this.depgid = bundle.getLong("deptid");
			group = GlobalVariable.getInstance().findGroupByDeptid(depgid);
		} else if (bundle.containsKey("classid")) {
			this.classgid = bundle.getLong("classid");
			group = GlobalVariable.getInstance().findGroupByClassGroup(classgid);
		} else if (bundle.containsKey("group")) {
			group = (OapGroup) bundle.getSerializable("group");
			// A group passed whole in the intent is shown as a profile: showType 1 later hides the
			// right button and sets the title to "群组资料" (group profile).
			showType = 1;
		}
		
		if (null == group) {
			// Finishing is requested but true is still returned, so the component setup can still
			// run with a null group. That is why the later methods check group for null.
			finish();
		}
		return true;
	}

	@Override
	public void initComponent() {
		super.initComponent();
		groupNameText = (TextView) findViewById(R.id.group_header_text_name);

		// Only groups of type 0 keep the right button.
		if (null != group && group.getGroupType() != 0) {
			rightBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		if (null != group) {
			groupNameText.setText(TextHelper.getFliteStr(group.getGroupName()));
		}

		if (showType == 1) {
			rightBtn.setVisibility(View.GONE);
			titleText.setText("群组资料");
		} else {
			if (null != group && group.getGroupType() == 0) {
				rightBtn.setVisibility(View.VISIBLE);
			}
			titleText.setText("群组设置");
		}
		
	}
}
