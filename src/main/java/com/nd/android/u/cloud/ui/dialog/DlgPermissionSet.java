/*
 * Lets the user pick one of three options from a list and reports the choice to a listener when
 * Set is pressed. The constructor's value picks the row that starts highlighted. Tapping a row
 * stores its position in m_iPermission and redraws the list, so the chosen row turns black and the
 * others gray. Set converts the row position to the reported value as 2 - position and closes the
 * dialog, and Cancel closes without reporting.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DlgPermissionSet extends Dialog {
	private int m_iPermission;

	private Button m_btnCancel;
	private Button m_btnSet;
	private ListView m_lvPermission;
	/**
	 * Three rows, each a map holding only the display string under ItemTitle; their order fixes
	 * the row positions 0 to 2.
	 */
	ArrayList<HashMap<String, Object>> m_listItem;
	private MyAdapter m_Adapter;

	public interface OnDlgPmsDismissListener {
		void getPermission(int iPermission);
	}

	private OnDlgPmsDismissListener mDismissListener;

	public void setOnAfterDismissListener(
			OnDlgPmsDismissListener dismissListener) {
		mDismissListener = dismissListener;
	}

	private Context m_context;

	/**
	 * iPermission is compared directly with row positions to choose the highlighted row.
	 */
	public DlgPermissionSet(Context context, int iPermission, int Resid) {
		super(context, Resid);
		m_iPermission = iPermission;
		m_context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.permission_set);

		m_btnCancel = (Button) findViewById(R.id.button_cancel);
		m_btnSet = (Button) findViewById(R.id.button_set);

		m_lvPermission = (ListView) findViewById(R.id.list_view_permission);
		// The items must exist before the adapter is attached, since getCount and getView read
		// m_listItem.
		initListItems();

		m_Adapter = new MyAdapter(m_context);

		m_lvPermission.setAdapter(m_Adapter);
		m_lvPermission.setOnItemClickListener(itemClickListener);

		m_btnCancel.setOnClickListener(clickListener);
		m_btnSet.setOnClickListener(clickListener);
	}

	/**
	 * The insertion order below sets each option's row position, which the Set button turns into
	 * the reported value.
	 */
	private void initListItems() {
		m_listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemTitle",
				m_context.getResources().getString(
						R.string.permission_to_all_xy));
		m_listItem.add(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemTitle",
				m_context.getResources().getString(
						R.string.permission_to_friends));
		m_listItem.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemTitle",
				m_context.getResources().getString(R.string.permission_hide));
		m_listItem.add(map2);
	}
	
	

	private android.widget.AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Selection is stored as the row position; notifyDataSetChanged makes getView recolor
			// every visible row.
			m_iPermission = position;
			m_Adapter.notifyDataSetChanged();
		}
	};

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater; 

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			
			return m_listItem.size();
		}

		/**
		 * Rows carry no item object or id, so selection depends only on positions.
		 */
		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		      // Recycled row views are reused, so the color is set in both branches below to clear
		      // any earlier highlight.
		      if (convertView == null)    
		         convertView = mInflater.inflate(R.layout.permission_list_item, null);    
		      
		      TextView tvPermission = (TextView) convertView.findViewById(R.id.permission_list_item);
		      tvPermission.setText(m_listItem.get(position).get("ItemTitle")
						.toString());

		      if (position == m_iPermission) {
		    	  tvPermission.setTextColor(Color.BLACK);
		      } else {
		    	  tvPermission.setTextColor(Color.GRAY);
		      }
		      
		      return convertView;
		}
	}

	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_cancel:
				dismiss();
				break;
			case R.id.button_set:
				if (null != mDismissListener) {
					// The row position is reversed before reporting: row 0 gives 2, row 1 gives 1,
					// row 2 gives 0.
					mDismissListener.getPermission(2-m_iPermission);
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};
}
