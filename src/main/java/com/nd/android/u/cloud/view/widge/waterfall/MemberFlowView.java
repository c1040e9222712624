/*
 * A waterfall-grid cell that shows one user's head image, remark name, signature and gender icon,
 * all looked up in UserCacheManager by the uid of its FlowTag. setFlowTag makes the image a square
 * sized from the tag's item width and fills in the text. loadImage and reLoadImage start the
 * head-image load and set isRecyle to false. recycle puts back the default bitmap, clears the
 * cached head image and sets isRecyle to true. The refresh callback applies a bitmap only while
 * isRecyle is false, so bitmaps that arrive after recycle are dropped.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.ProfileUserShowImageCacheCallback;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

@SuppressLint("ViewConstructor")
public class MemberFlowView extends LinearLayout implements View.OnClickListener,ProfileUserShowImageCacheCallback {
	private Context mContext;
	private ImageView mImageView;
	private TextView mUserNameText;
	private TextView mSignText;
	private ImageView mSex;
	private FlowTag flowTag;
	private int columnIndex;
	private int rowIndex;
	private Handler viewHandler;
	
	private boolean addParentView = false;
    /**
     * Starts true, so reLoadImage also works on a fresh cell; refresh and recycle both check it.
     */
    private boolean isRecyle = true;

	public boolean isAddParentView() {
		return addParentView;
	}

	public void setAddParentView(boolean addParentView) {
		this.addParentView = addParentView;
	}
    private int PADDING_8 = 8;
    private int PADDING_16 = 16;
    private int DRAWABLE_PADDING = 4;
	public MemberFlowView(Context context,int itemWidth) {
		super(context);
		mContext = context;
		init(itemWidth);
	}

	private void init(int itemWidth) {
		LayoutInflater.from(mContext).inflate(R.layout.member_flowview_item, this, true);
		mUserNameText = (TextView) findViewById(R.id.flowview_item_text_name);
		mUserNameText.setTextColor(Color.rgb(22, 22, 22));
		
		mSignText = (TextView) findViewById(R.id.flowview_item_text_sign);
		// The signature width is the item width minus 16 padding on each side and 4 drawable
		// padding on each side; itemWidth 200 gives 200-32-8 = 160.
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(itemWidth-PADDING_16*2-DRAWABLE_PADDING*2,LayoutParams.WRAP_CONTENT);
		parms.setMargins(0, PADDING_16/2, 0, PADDING_16);
		mSignText.setLayoutParams(parms);
		mSignText.setTextColor(Color.rgb(73, 73, 73));
		mImageView = (ImageView) findViewById(R.id.flowview_item_image);
		mSex = (ImageView) findViewById(R.id.flowview_item_sex);
       
		
        mImageView.setOnClickListener(this);
		setFocusable(false);
		mImageView.setFocusable(false);
		
	}
	public void initValue(){
		if(flowTag!=null){
			 // If the user is not cached, the method returns without touching the views, so any
			 // earlier text stays in place.
			 OapUser tmpUser = UserCacheManager.getInstance().getUser(flowTag.getUid());
			if(tmpUser==null){
				return;
			}
			if(!TextUtils.isEmpty(tmpUser.getComment())){
				mUserNameText.setVisibility(VISIBLE);
				mUserNameText.setText(TextHelper.getFliteStr(tmpUser.getComment()));
			}else{
				mUserNameText.setVisibility(GONE);
			}
			String signStr = tmpUser.getSignature();
			if(TextUtils.isEmpty(signStr)){
				mSignText.setVisibility(GONE);
			}else{
				mSignText.setText(TextHelper.getFliteStr(signStr));
				mSignText.setVisibility(VISIBLE);
			}
			// Gender 2 shows the female icon; every other value, including an unset one, shows the
			// male icon.
			if(tmpUser.getGender()==2){
				mSex.setImageResource(R.drawable.female);
			}else{
				mSex.setImageResource(R.drawable.male);
			}
			
		}
	}
	public void onClick(View v) {
		PubFunction.toTweetProfileActivity(mContext,flowTag.getUid());
	}

	/**
	 * Unlike reLoadImage, this always starts a load when a tag is set, even if the cell is already
	 * showing.
	 */
	public void loadImage() {
		if(this.flowTag!=null){
			SimpleHeadImageLoader.display(mImageView, flowTag.getUid());
			initValue();
			isRecyle = false;
		}
    }
	/**
	 * Reloads only a recycled cell, so repeated calls on a visible cell do not restart the load.
	 */
	public void reLoadImage() {
		if(this.flowTag!=null&&isRecyle){
			SimpleHeadImageLoader.display(mImageView, flowTag.getUid());
			initValue();
			isRecyle = false;
		}
    }
	/**
	 * Acts only after a load has set the flag false; it resets the image and its view tag, then
	 * drops the cached head image stored under the current tag's uid.
	 */
	public void recycle() {
		if(!isRecyle){
			isRecyle = true;
			mImageView.setImageBitmap(HeadImageCache.mDefaultBitmap);
			mImageView.setTag(null);
			OapApplication.getmProfileHeadImageCacheManager().clear(flowTag.getUid());
		}
    }

	public FlowTag getFlowTag() {
		return flowTag;
	}

	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
		if(flowTag!=null){
			LinearLayout.LayoutParams lp = (LayoutParams) mImageView.getLayoutParams();
			if(lp!=null){
				// The image is square: its width is the item width minus 8 on each side and 4
				// drawable padding on each side, and its height equals that width; itemWidth 200
				// gives a 176 by 176 image.
				mImageView.getLayoutParams().width = flowTag.getItemWidth()-PADDING_8*2-DRAWABLE_PADDING*2;
				mImageView.getLayoutParams().height = mImageView.getLayoutParams().width;
				lp.setMargins(PADDING_8, PADDING_8, PADDING_8, PADDING_8);
				mImageView.setLayoutParams(lp);
			}
			
			initValue();
		}
		
	}


	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public Handler getViewHandler() {
		return viewHandler;
	}

	public MemberFlowView setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
		return this;
	}

	@Override
	public void refresh(String uid, Bitmap bitmap) {
		// Ignores null bitmaps and any bitmap that arrives after recycle; the uid argument is not
		// compared with the tag.
		if((bitmap!=null)&&!isRecyle){
			mImageView.setImageBitmap(bitmap);
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every branch returns false, so the cell itself never consumes a touch; taps on the image
		// still reach its own click listener.
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			return false;
		case MotionEvent.ACTION_MOVE:
			return false;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
         	return false;
			
		}
	
		return false;
	}

	/**
	 * Builds "column,row 用户名：name,uid", for example "1,3 用户名：…,42"; returns an empty string when
	 * no tag is set or the user is not cached.
	 */
	public String getUserName(){
		StringBuffer strBuf = new StringBuffer();
		if(flowTag==null){
			return "";
		}
		 OapUser tmpUser = UserCacheManager.getInstance().getUser(flowTag.getUid());
		if(tmpUser!=null){
			strBuf.append(columnIndex+","+rowIndex).append(" 用户名："+tmpUser.getUserName()).append(","+flowTag.getUid());
		}
		
		return strBuf.toString();
	}

}
