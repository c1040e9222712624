package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.view.Display;
import android.view.View;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.business.DepartGroupPro;
import com.nd.android.u.cloud.dao.impl.OapUserDaoImpl;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.view.widge.waterfall.CommonWaterFallLayout;
import com.nd.android.u.cloud.view.widge.waterfall.ConditionUserList;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Waterfall of member ids: classid 0 means school members of the current user's unit, otherwise
 * class group members.
 */
public class MemberWaterFallActivity extends BaseFragmentActivity implements ConditionUserList{
	
	/**大群老师查看类型**/
	public static final int	PRIVATE_TEACHER_MEMBER_FILTER	= 1;
	/**班级学生**/
	public static final int PRIVATE_STUDENT_MEMBER_FILTER	= 2;
	/**班级家长**/
	public static final int PRIVATE_PARENT_MEMBER_FILTER	= 3;
	
	private int classid;
	private int classType;
	
	private ArrayList<Long> infoList;
	
	private CommonWaterFallLayout waterFall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras are read only on first creation; after recreation the values come from
		// onSaveInstanceState.
		if( savedInstanceState == null )
		{
			classid 		= getIntent().getIntExtra("classid", 0);
			classType		= getIntent().getIntExtra("classType", 0);
		}
		else
		{
			classid = savedInstanceState.getInt("classid");
			classType = savedInstanceState.getInt("classType");
		}
		
		int columnCount = 2;
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth	= display.getWidth();
		int screenHeight= display.getHeight();
		
		// The shorter screen side is used, so the column count does not change on rotation:
		// 1280x720 gives 720 and 3 columns, 480x800 gives 480 and 2.
		int columsWidth = screenWidth;

		if( screenWidth > screenHeight )
		{
			columsWidth = screenHeight;
		}
		
		if( columsWidth > 700 )
    	{
			columnCount = 3;
    	}
    	else
    	{
    		columnCount = 2;
    	}
		
		waterFall = new CommonWaterFallLayout(this, columsWidth, columnCount, "暂无成员~", this);
		
		setContentView(waterFall);

		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0)
					{
						finish();
					}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("classid", classid);
		outState.putInt("classType", classType);
	}
	
	
	
	@Override
	public void onNextPageExecute(int curPage)
	{
	}
	
	@Override
	public ArrayList<Long> initData()
	{
		return (classid!=0 ? getClassMember() : getSchoolMember());
	}
	
	private ArrayList<Long> getClassMember()
	{
		DepartGroupPro groupPro = DepartGroupPro.getInstance();
		int groupType = 0;
		// classType 5 maps to groupType 0, 6 to 1; any other value keeps 0.
		if( classType == 5 )
			groupType = 0;
		else if( classType == 6 )
			groupType = 1;

		List<OapGroupRelation> list1 = new ArrayList<OapGroupRelation>();

		groupPro.getClassGroupMember(classid, 1, groupType, list1);
		
		// Replaced on every call, never appended to.
		infoList	= new ArrayList<Long>();

		for (OapGroupRelation or : list1)
		{
			infoList.add(or.getFid());
		}

		return infoList;
	}
	
	private ArrayList<Long> getSchoolMember()
	{
		OapUserDaoImpl userDao = new OapUserDaoImpl();
		return userDao.searchSchoolUserByUnitid(
										GlobalVariable.getInstance().getUid(),
										GlobalVariable.getInstance().getCurrentUser().getUnitid(),
										GlobalVariable.getInstance().getCurrentUser().getType());
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if( waterFall != null )
			waterFall.onDestroy();
	}

	
}
