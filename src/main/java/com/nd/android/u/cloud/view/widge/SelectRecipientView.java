/*
 * Shows one contact row with a name, a signature, a head image and a check box that tracks
 * membership in a recipient list shared with the caller. Tapping the row or the box adds or
 * removes the bound SearchContract and caps the list at 20. A contact whose fid appears in the
 * group member list is refused with a toast. initComponentValue must bind a contact before any
 * tap, since both listeners read it, and it swaps in the list's own instance so selection survives
 * row reuse.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

public class SelectRecipientView extends LinearLayout {
	private Context mcontext;
	/**
	 * size() > 19 blocks adding, so 20 recipients is the most the list reaches.
	 */
	private static final int maxnum=19;
	private LinearLayout userLayout;
	private TextView usernameText;
	private ImageView faceImg;
	private TextView phoneText;
	private CheckBox recipient_cb;
	private SearchContract user;
	private ArrayList<SearchContract> selectcontractlist;
	/**
	 * May be null; then isGroupContainUser treats no contact as a member.
	 */
	private List<OapGroupRelation> grouplist;
	private ProfileHeadImageCacheCallback callback;
	 public SelectRecipientView(Context context,ProfileHeadImageCacheCallback callback,ArrayList<SearchContract> selectcontractlist,List<OapGroupRelation> grouplist){
		 super(context);
		 this.grouplist=grouplist;
		 this.selectcontractlist=selectcontractlist;
		 this.mcontext=context;
		 this.callback=callback;
		 getView();
	 }
	public void getView() {
		LayoutInflater.from(mcontext).inflate(R.layout.select_recipient_item,this, true);
		userLayout = (LinearLayout)findViewById(com.nd.weibo.R.id.user_item_layout);
		usernameText = (TextView)findViewById(R.id.phonecontact_item_tx_name);
		faceImg = (ImageView)findViewById(com.nd.weibo.R.id.user_item_img_face);
		phoneText = (TextView)findViewById(R.id.phonecontact_item_tx_phoneNumber);
		recipient_cb = (CheckBox)findViewById(R.id.recipient_cb);
		userLayout.setOnClickListener(myonclicklistener);
		recipient_cb.setOnCheckedChangeListener(myCheckedListener);
	}

	/**
	 * 点击联系人中不同部分的响应监听
	 */
	 
	protected View.OnClickListener myonclicklistener=new View.OnClickListener() {
		 @Override
		 public void onClick(View view) {
		 
			// The checked listener stays attached in this handler, so each setChecked below also
			// runs myCheckedListener. By then the list already holds the change, so that pass adds
			// or removes nothing.
			if(recipient_cb.isChecked() ){
				user.setChecked(false);
				if(selectcontractlist.contains(user)){
					selectcontractlist.remove(user);//从选中列表中删除
				}
				recipient_cb.setChecked(false);
			}else{
			 // 已是群组成员的联系人不能再选
			 if(isGroupContainUser(user)){
				 // The box is still unchecked here, so this call fires no event; it only keeps the
				 // box off.
				 recipient_cb.setChecked(false);
				 ToastUtils.display(mcontext, "当前联系人已是群组成员");
					return;
			 }
			   
				if(!selectcontractlist.contains(user)){
					if(selectcontractlist.size()>maxnum){
						recipient_cb.setChecked(false);
						ToastUtils.display(mcontext, "选择人数不能超过20");
						return;
					}
					user.setChecked(true);
					selectcontractlist.add(user);
					
				}
				recipient_cb.setChecked(true);

			}
			
 
		 }
	 };
		 // CheckBox绑定点击事件
		CompoundButton.OnCheckedChangeListener myCheckedListener=new CompoundButton.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					 // The box has just turned checked, so setChecked(false) re-enters this
					 // listener with false. That pass clears the user's flag and finds nothing to
					 // remove.
					 if(isGroupContainUser(user)){
						 recipient_cb.setChecked(false);
						 ToastUtils.display(mcontext, "当前联系人已是群组成员");
					 }else{
							if(!selectcontractlist.contains(user)){
								// Example: with 20 recipients, 20 > 19, so the box is turned back
								// off and the user is not added.
								if(selectcontractlist.size()>maxnum){
									recipient_cb.setChecked(false);
									ToastUtils.display(mcontext, "选择人数不能超过20");
								}else{
									user.setChecked(true);
									selectcontractlist.add(user);
								}
								
								
							}
					 }
			
				}else{
						user.setChecked(false);
						if(selectcontractlist.contains(user)){
							selectcontractlist.remove(user);//从选中列表中删除
						}
			}
			}
		};
	
		/**
		 * 判断联系人是否已是群组成员
		 */
		private boolean isGroupContainUser(SearchContract tempuser){
			if(grouplist==null)return false;
			for (OapGroupRelation groupdetail : grouplist) {
				// Members are matched by fid alone, and the first match ends the search.
				if(tempuser.getFid() ==groupdetail.getFid()){
					return true;
				}
			}
			return false;
		}
		public void initComponentValue(SearchContract user) {
			if(user!=null){
				// The fid finds the list's own instance, so the checked flag read below is the one
				// the list keeps.
				long tempuid=user.getFid();
				for(SearchContract searchcontract:this.selectcontractlist){
					if(tempuid==searchcontract.getFid()){
						user=searchcontract;
						break;
					}
				}
				this.user = user;
				usernameText.setText(TextHelper.getFliteStr(user.getUsername()));
				phoneText.setText(TextHelper.getFliteStr(user.getSignature()));
				// A fid of 0 skips the head-image cache and shows the default bitmap.
				if(tempuid != 0){
					faceImg.setImageBitmap(OapApplication.getmProfileHeadImageCacheManager().get(tempuid, user.getSysavatar(), OapImageSupportCom.getFaceurl(tempuid), false, callback));
				}else{
					faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
					
				}
				// The checked listener is attached, so a change of state here runs it. A listed
				// contact is already in the list and adds nothing. A contact found in the group
				// member list is turned back off.
				if(user.isChecked()){
					recipient_cb.setChecked(true);
				}else{
					recipient_cb.setChecked(false);
				}
			}
		}
	 
	 
}
