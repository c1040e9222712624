/*
 * Edit dialog for one text value of the user's details. getView builds an EditText prefilled with
 * the value and an optional length limit, and setListener wires up cancel and confirm. On confirm,
 * the trimmed text is checked as a mobile number or an email depending on viewId. Only accepted
 * text reaches the handler, as message 1 with the text in obj and viewId in arg1. Both buttons set
 * the dialog's mShowing field by reflection, so a bad input can keep the dialog open.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.oap.zxedu.R;

import java.lang.reflect.Field;

public class MyDetailDialog extends MyDialog {

	@SuppressWarnings("unused")
	private static final String TAG = "MyDetailDialog";
	private EditText edit;
	private int viewId;
	private Handler handler;
	private int maxlen;

	/**
	 * Fields are assigned before getView and setListener run, because getView reads maxlen and the
	 * confirm handler reads viewId and handler.
	 */
	public MyDetailDialog(Context context, Handler handler, String title,
			String value, int viewId, int maxlen) {
		super(context, title, value);
		this.handler = handler;
		this.viewId = viewId;
		this.maxlen = maxlen;
		getView();
		setListener();
	}
	
	/**
	 * Leaves viewId at 0, which matches no resource id, so confirm accepts any text without a
	 * format check.
	 */
	public MyDetailDialog(Context context, Handler handler, String title,
			String value, int maxlen) {
		super(context, title, value);
		this.handler = handler;
		this.maxlen = maxlen;
		getView();
		setListener();
	}

	@Override
	public void setListener() {
		setNegativeButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// 允许对话框关闭
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				});

		setPositiveButton("\u786e\u5b9a",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Starts empty, so a null Editable still yields a string for
							// validation and for the message.
							String txtvalue = "";
							if(edit.getText()!=null){
								txtvalue = edit.getText().toString().trim();
							}
							boolean isRight = false;
							// 输入有误时保持对话框不关闭
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);

							// Example: on the mobile row, an invalid number shows a toast, sets
							// mShowing to false and sends nothing, so the dialog stays open for
							// correction; a valid number sets true and goes on to the message.
							switch (viewId) {
							case R.id.my_contact_rl_mobilephone:
								isRight = CommUtil.isMobile(txtvalue);
								if (!isRight) {
									ToastUtils
											.display(context, "\u624b\u673a\u53f7\u7801\u8f93\u5165\u683c\u5f0f\u6709\u8bef");
									field.set(dialog, false);
								}else{
									field.set(dialog, true);
								}
								break;
							case R.id.my_contact_rl_email:
								isRight = CommUtil.isEmail(txtvalue);
								if (!isRight) {
									ToastUtils.display(
											context,"\u90ae\u7bb1\u8f93\u5165\u683c\u5f0f\u6709\u8bef");
									field.set(dialog, false);
								}else{
									field.set(dialog, true);
								}
								break;
							default:
								isRight = true;
								field.set(dialog, true);
							}
							if (isRight) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = txtvalue;
								// arg1 tells the receiver which row was edited.
								msg.arg1 = viewId;
								handler.sendMessage(msg);
							}
							// Closes only when mShowing was left true; after a rejection it is
							// false and the window stays.
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				});
	}

	@Override
	public void getView() {
		setTitle(title);
		View view = LayoutInflater.from(context).inflate(
				R.layout.mydetail_modify, null);
		edit = (EditText) view.findViewById(R.id.mydetail_modify_edit);
		edit.setText(value);
		if (!TextHelper.isEmpty(value)) // 光标定位到文本末尾
			edit.setSelection(value.length());
		// A maxlen of 0 or less leaves the field unlimited; otherwise setFilters replaces any
		// existing filters with this single length filter.
		if (maxlen > 0) {
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(maxlen); // 限制输入框长度
			edit.setFilters(filters);
		}
		setView(view);
		PubFunction.showKeyboard(context, edit);
	}

}
