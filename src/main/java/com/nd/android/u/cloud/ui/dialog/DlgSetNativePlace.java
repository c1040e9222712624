/*
 * Lets the user pick a native place on two wheels over the fixed PLACES table. The province wheel
 * lists column 0 of every row, and the city wheel lists the rest of the row that the province
 * wheel points at. When the province wheel stops scrolling, the city wheel is rebuilt and reset to
 * its first entry. Pressing set passes the chosen names to the listener, if one is set, and either
 * button closes the dialog.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.wheel.ArrayWheelAdapter;
import com.nd.android.u.wheel.OnWheelScrollListener;
import com.nd.android.u.wheel.WheelView;

/**
 * Picks a native place on two wheels, province and city; the city wheel follows the province.
 * "Set" hands both names to the listener.
 */
public class DlgSetNativePlace extends Dialog implements OnWheelScrollListener {

	/**
	 * Called once per press of set, with the row's first entry and the chosen city.
	 */
	public interface OnDlgNativePlaceDismissListener {
		public void GetNativePlace(String strProvince, String strCity);
	}

	/** Each province, then its cities. */
	private static final String[][] PLACES = {
			{ "北京", "东城", "西城", "朝阳", "海淀", "丰台", "通州" },
			{ "天津", "和平", "河西", "南开", "滨海新区" },
			{ "上海", "黄浦", "徐汇", "长宁", "浦东新区", "闵行" },
			{ "重庆", "渝中", "江北", "沙坪坝", "万州" },
			{ "河北", "石家庄", "唐山", "保定", "邯郸", "秦皇岛" },
			{ "山西", "太原", "大同", "运城", "长治" },
			{ "内蒙古", "呼和浩特", "包头", "鄂尔多斯", "赤峰" },
			{ "辽宁", "沈阳", "大连", "鞍山", "锦州" },
			{ "吉林", "长春", "吉林", "延边", "四平" },
			{ "黑龙江", "哈尔滨", "齐齐哈尔", "大庆", "牡丹江" },
			{ "江苏", "南京", "苏州", "无锡", "常州", "南通", "徐州" },
			{ "浙江", "杭州", "宁波", "温州", "绍兴", "金华" },
			{ "安徽", "合肥", "芜湖", "蚌埠", "安庆" },
			{ "福建", "福州", "厦门", "泉州", "漳州", "莆田", "龙岩", "三明", "南平", "宁德" },
			{ "江西", "南昌", "九江", "赣州", "上饶" },
			{ "山东", "济南", "青岛", "烟台", "潍坊", "临沂" },
			{ "河南", "郑州", "洛阳", "开封", "南阳" },
			{ "湖北", "武汉", "宜昌", "襄阳", "荆州" },
			{ "湖南", "长沙", "株洲", "湘潭", "岳阳", "衡阳" },
			{ "广东", "广州", "深圳", "珠海", "汕头", "佛山", "东莞" },
			{ "广西", "南宁", "柳州", "桂林", "北海" },
			{ "海南", "海口", "三亚", "儋州" },
			{ "四川", "成都", "绵阳", "德阳", "宜宾", "南充" },
			{ "贵州", "贵阳", "遵义", "六盘水", "安顺" },
			{ "云南", "昆明", "曲靖", "大理", "丽江" },
			{ "西藏", "拉萨", "日喀则", "林芝" },
			{ "陕西", "西安", "宝鸡", "咸阳", "延安" },
			{ "甘肃", "兰州", "天水", "酒泉", "嘉峪关" },
			{ "青海", "西宁", "海东", "格尔木" },
			{ "宁夏", "银川", "石嘴山", "吴忠" },
			{ "新疆", "乌鲁木齐", "克拉玛依", "喀什", "伊犁" },
			{ "香港", "香港岛", "九龙", "新界" },
			{ "澳门", "澳门半岛", "氹仔" },
			{ "台湾", "台北", "高雄", "台中", "台南" } };

	private final Context mContext;
	private OnDlgNativePlaceDismissListener m_DismissListener;
	private WheelView wheelProvince;
	private WheelView wheelCity;

	/**
	 * Resid is the theme passed on to Dialog.
	 */
	public DlgSetNativePlace(Context context, int Resid) {
		super(context, Resid);
		mContext = context;
	}

	public void setOnAfterDismissListener(OnDlgNativePlaceDismissListener DismissListener) {
		m_DismissListener = DismissListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_set_native_place);
		findViewById(R.id.button_cancel).setOnClickListener(clickListener);
		findViewById(R.id.button_set).setOnClickListener(clickListener);
		wheelProvince = (WheelView) findViewById(R.id.wheel_province);
		wheelCity = (WheelView) findViewById(R.id.wheel_city);
		// Province i on the wheel is row i of PLACES, and initCity and the click handler rely on
		// that to index the table.
		String[] provinces = new String[PLACES.length];
		for (int i = 0; i < PLACES.length; i++) {
			provinces[i] = PLACES[i][0];
		}
		wheelProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, provinces));
		wheelProvince.setVisibleItems(3);
		// Only the province wheel gets this listener, so onScrollingFinished always refers to it.
		wheelProvince.addScrollingListener(this);
		wheelCity.setVisibleItems(3);
		// Fills the city wheel for the wheel's current item, which is row 0 when the dialog first
		// opens.
		initCity();
	}

	private void initCity() {
		String[] place = PLACES[wheelProvince.getCurrentItem()];
		// Drops column 0; for example, a row of 7 entries gives 6 cities, indexed 0 to 5. Every
		// row has at least two cities, so the list is never empty.
		String[] cities = new String[place.length - 1];
		System.arraycopy(place, 1, cities, 0, cities.length);
		wheelCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
		// The reset keeps the index inside the new list; for example, leaving a row with 9 cities
		// at index 8 for a row with 3 would otherwise point past its end.
		wheelCity.setCurrentItem(0);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.button_set && m_DismissListener != null) {
				String[] place = PLACES[wheelProvince.getCurrentItem()];
				// The city index is shifted by one to skip the province in column 0; for example,
				// city item 2 reads place[3].
				m_DismissListener.GetNativePlace(place[0], place[wheelCity.getCurrentItem() + 1]);
			}
			// Both buttons dismiss the dialog, and set does so after the listener returns.
			dismiss();
		}
	};

	public void onScrollingStarted(WheelView wheel) {
	}

	/**
	 * The city list follows the province only once scrolling ends, so while the wheel is moving it
	 * still shows the previous row.
	 */
	public void onScrollingFinished(WheelView wheel) {
		initCity();
	}
}
