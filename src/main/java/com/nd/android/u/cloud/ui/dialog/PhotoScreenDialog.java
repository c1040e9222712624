/*
 * Builds a filter dialog for user photos: a sort order (random or most popular), a gender filter
 * (all, male, female) and, unless type is 0, a unit. Each tap writes a pending value into the
 * shared PhotoScreenCondition singleton through its setNew* methods and re-highlights the buttons.
 * The button labelled with the ok string calls validateionChanage and sends message 100 to the
 * handler, while the one labelled cancel only sends 101. Choosing a unit hands off to
 * PhotoScreenUnitActivity through the hosting Activity.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.PhotoScreenUnitActivity;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.oap.zxedu.R;

public class PhotoScreenDialog extends AlertDialog.Builder implements View.OnClickListener {
	private Context mContext;
	private Handler mHandler;
	/**
	 * Request code for the unit picker; the host Activity sees it again in onActivityResult.
	 */
	private final int REQUEST_DEPTID = 0;
	
	/**
	 * Mode given by the caller: 0 hides the unit picker, and any other value shows it.
	 */
	private int mType;
	
	private Button m_btnMostPopular;
	private Button m_btnRadom;
	private Button schoolmateBtn;
	private Button schoolmateMateBtn;
	private Button schoolmateFemateBtn;
	private RelativeLayout selectUnitlayout;
	private TextView selectedUnitText;
	private Button m_btnReset;
	
	public PhotoScreenDialog(Context context, int type, Handler handler) {
		super(context);
		mContext = context;
		mType = type;
		mHandler = handler;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View photoscreenView = inflater.inflate(R.layout.photoscreen, null);
		//按钮
		m_btnMostPopular = (Button)photoscreenView.findViewById(R.id.photoscreen_btn_most_popular);
		m_btnRadom = (Button)photoscreenView.findViewById(R.id.photoscreen_btn_radom);
		schoolmateBtn = (Button)photoscreenView.findViewById(R.id.photoscreen_btn_schoolmate);
		schoolmateMateBtn = (Button)photoscreenView.findViewById(R.id.photoscreen_btn_schoolmate_male);
		schoolmateFemateBtn = (Button)photoscreenView.findViewById(R.id.photoscreen_btn_schoolmate_female);
		selectUnitlayout = (RelativeLayout)photoscreenView.findViewById(R.id.photoscreen_unit_layout);
		selectedUnitText = (TextView)photoscreenView.findViewById(R.id.photoscreen_unit_text);
		m_btnReset = (Button)photoscreenView.findViewById(R.id.photoscreen_btn_reset);
		
		if (type == 0){
			selectUnitlayout.setVisibility(View.GONE);
		}
		
		setGenderSelectedBtn(PhotoScreenCondition.getInstance().getGender());
		
		// Prepares the pending values and clears the pending unit status before anything is drawn,
		// so initComponentValue below starts from getSelectedNodeName.
		PhotoScreenCondition.getInstance().copyNewValue();
		PhotoScreenCondition.getInstance().setNewStatus(null);
		// Highlights come from the committed getOrder and getGender, not from the pending getters
		// that clicks use later.
		setOrderSelectedBtn(PhotoScreenCondition.getInstance().getOrder());
		setGenderSelectedBtn(PhotoScreenCondition.getInstance().getGender());
		initEvent();
		setView(photoscreenView);
		setTitle("筛选您想看到的用户");
		initComponentValue();
	}
	
	//组件赋值
	public void initComponentValue(){
		// Prefers the pending unit's node name when a pending status exists, and otherwise falls
		// back to the committed name; it runs from the constructor and again after a reset.
		if(PhotoScreenCondition.getInstance().getNewStatus() != null){
			selectedUnitText.setText(PhotoScreenCondition.getInstance().getNewStatusSelectedNodeName());
		}else{
			selectedUnitText.setText(PhotoScreenCondition.getInstance().getSelectedNodeName());
		}
	}
	
	protected void initEvent() {
		m_btnMostPopular.setOnClickListener(this);
		m_btnRadom.setOnClickListener(this);
		schoolmateBtn.setOnClickListener(this);
		schoolmateMateBtn.setOnClickListener(this);
		schoolmateFemateBtn.setOnClickListener(this);
		selectUnitlayout.setOnClickListener(this);
		selectedUnitText.setOnClickListener(this);
		m_btnReset.setOnClickListener(this);
		
		// The negative slot carries the ok label and commits: the dialog is dismissed, the
		// singleton is updated, and then message 100 tells the handler to apply the choice.
		setNegativeButton(com.nd.weibo.R.string.ok, new DialogInterface.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PhotoScreenCondition.getInstance().validateionChanage();
				if(mHandler != null){
					mHandler.sendEmptyMessage(100);
				}
			}
		});
		
		// The positive slot carries the cancel label; pending values are left as they are, and
		// only message 101 reaches the handler.
		setPositiveButton(com.nd.weibo.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//如果取消	 转发消息处理
				if(mHandler != null){
					mHandler.sendEmptyMessage(101);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Random maps to 0 and most popular to 1; all, male and female map to -1, 1 and 2,
		// matching the cases in the two highlight methods.
		switch (v.getId()){
		case R.id.photoscreen_btn_radom:
			PhotoScreenCondition.getInstance().setNewOrder(0);
			setOrderSelectedBtn(PhotoScreenCondition.getInstance().getNewOrder());
			break;
		case R.id.photoscreen_btn_most_popular:
			PhotoScreenCondition.getInstance().setNewOrder(1);
			setOrderSelectedBtn(PhotoScreenCondition.getInstance().getNewOrder());
			break;
		case R.id.photoscreen_btn_schoolmate:
			PhotoScreenCondition.getInstance().setNewGender(-1);
			setGenderSelectedBtn(-1);
			break;
		case R.id.photoscreen_btn_schoolmate_male:
			PhotoScreenCondition.getInstance().setNewGender(1);
			setGenderSelectedBtn(1);
			break;
		case R.id.photoscreen_btn_schoolmate_female:
			PhotoScreenCondition.getInstance().setNewGender(2);
			setGenderSelectedBtn(2);
			break;
		case R.id.photoscreen_unit_layout:
		case R.id.photoscreen_unit_text:
			// Sends the pending unit and department ids when a pending status exists, else the
			// committed ones, using the same branch as initComponentValue. mContext must be an
			// Activity, or the cast below throws ClassCastException.
			Intent intent=new Intent();
			intent.setClass(mContext, PhotoScreenUnitActivity.class);
			if(PhotoScreenCondition.getInstance().getNewStatus() != null){
				intent.putExtra("unitid", PhotoScreenCondition.getInstance().getNewStatusUnitid());
				intent.putExtra("deptid", PhotoScreenCondition.getInstance().getNewStatusDeitid());
			}else{
				intent.putExtra("unitid", PhotoScreenCondition.getInstance().getUnitid());
				intent.putExtra("deptid", PhotoScreenCondition.getInstance().getDeptid());
			}
			((Activity) mContext).startActivityForResult(intent, REQUEST_DEPTID);
			break;
		case R.id.photoscreen_btn_reset:
			ResetCondition();
			break;
		default:
			break;
		}
	}
	
	private void ResetCondition() {
		// After the pending values are reset, all three controls are redrawn from the pending
		// getters.
		PhotoScreenCondition.getInstance().initNewValue();
		setOrderSelectedBtn(PhotoScreenCondition.getInstance().getNewOrder());
		setGenderSelectedBtn(PhotoScreenCondition.getInstance().getNewGender());
		initComponentValue();
	}

	/**
	 * Blanks both order buttons, then highlights one: 0 gives random the left style, 1 gives most
	 * popular the right style, and any other value leaves both blank.
	 */
	public void setOrderSelectedBtn(int iOrder) {
		m_btnMostPopular.setBackgroundResource(R.drawable.bt_blank);
		m_btnRadom.setBackgroundResource(R.drawable.bt_blank);
		
		switch (iOrder) {
		case 0:
			m_btnRadom.setBackgroundResource(R.drawable.bt_left_over);
			break;
		case 1:
			m_btnMostPopular.setBackgroundResource(R.drawable.bt_right_over);
			break;
		default:
			break;
		}
	}
	
	/**
	 * For example, gender 2 blanks all three buttons, then gives female the right style; -1 lights
	 * all schoolmates, 1 lights male in the centre style.
	 */
	public void setGenderSelectedBtn(int gender) {
		schoolmateBtn.setBackgroundResource(R.drawable.bt_blank);
		schoolmateMateBtn.setBackgroundResource(R.drawable.bt_blank);
		schoolmateFemateBtn.setBackgroundResource(R.drawable.bt_blank);
		
		switch (gender) {
		case -1:
			schoolmateBtn.setBackgroundResource(R.drawable.bt_left_over);
			break;
		case 1:
			schoolmateMateBtn.setBackgroundResource(R.drawable.bt_center_over);
			break;
		case 2:
			schoolmateFemateBtn.setBackgroundResource(R.drawable.bt_right_over);
			break;
		default:
			break;
		}
	}

}
