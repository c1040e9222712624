/*
 * Wraps a title TextView, an EditText and an optional Button, inflated from item_input into this
 * LinearLayout, as one labelled input row. Both constructors inflate the layout before calling
 * initView, which stores the title and edit views. The button is looked up only when showButton
 * runs. getValue reads the current text back as a String.
 */
package com.nd.android.u.weibo.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.oap.zxedu.R;

/**
 * 输入项目组件
 */
public class Item_Input extends LinearLayout {

	private TextView tvName;
	private EditText etValue;
	private Button btFunction;

	public Item_Input(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_input, this);
		initView(context);
	}

	/**
	 * Like the one-argument constructor, this one inflates item_input before finding tvName and
	 * etValue.
	 */
	public Item_Input(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_input, this);
		initView(context);
	}
	
	/**
	 * Must run after inflation, because findViewById only searches views already added under this
	 * layout.
	 */
	protected void initView(Context context)
	{
		tvName = (TextView) findViewById(R.id.tvName);
		etValue = (EditText) findViewById(R.id.etValue);
	}

	/**
	 * 设置标题
	 */
	public void setText(int resid) {
		tvName.setText(resid);
	}

	/**
	 * 设置标题
	 */
	public void setText(String s) {
		tvName.setText(s);
	}

	/**
	 * 设置etValue中提示信息resid：0则不显示提示
	 */
	public void setHint(int resid) {
		// A zero id is skipped, so any hint already on the edit field stays as it was.
		if(resid != 0){
			etValue.setHint(resid);
		}
	}
	/**
	 * 设置etValue中数值
	 */
	public void setValue(String s){
		etValue.setText(s);
	}

	/**
	 * 隐藏标题栏
	 */
	public void hideName() {
		tvName.setVisibility(View.GONE);
	}

	/**
	 * 禁用编辑框
	 */
	public void diableEditText(){
		etValue.setEnabled(false);
	}
	
	public void  setBackgrounds(int parentBackground, int etBackground){
		// Takes the first child added when item_input was inflated into this initially empty
		// layout.
		getChildAt(0).setBackgroundResource(parentBackground); 
		 setEtBackground( etBackground); 
	}

	public void  setEtBackground(int etBackground){
		  etValue.setBackgroundResource( etBackground); 
	}
	
	public Button showButton(int resid, View.OnClickListener ocl) {
		// Until this runs, btFunction stays null.
		btFunction = (Button) findViewById(R.id.btFunction);
		btFunction.setText(resid);
		btFunction.setVisibility(View.VISIBLE);
		btFunction.setOnClickListener(ocl);
		return btFunction;
	}

	public void setInputType(int type) {
		etValue.setInputType(type);
	}
	
	public void setPasswordType() {
		// The two flags occupy different bits, so adding them gives the same value as combining
		// them with bitwise OR.
		etValue.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	
	public String getValue()
	{
		return etValue.getText().toString();
	}
}
