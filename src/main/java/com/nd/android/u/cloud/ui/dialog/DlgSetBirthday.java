/*
 * Shows a day-month-year picker dialog made of three numeric wheels and reports the chosen
 * birthday to a listener. The constructor parses an optional date string; onCreate then binds the
 * buttons and runs initData, which seeds m_curDateInfo and copies it into m_iYear/m_iMonth/m_iDay,
 * the last committed date. Each finished wheel scroll writes into m_curDateInfo. A year or month
 * change rebuilds the day wheel for that month's length. Set commits m_curDateInfo and calls the
 * listener; reset moves the wheels back to the committed date.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.wheel.DateInfo;
import com.nd.android.u.wheel.NumericWheelAdapter;
import com.nd.android.u.wheel.OnWheelScrollListener;
import com.nd.android.u.wheel.WheelView;

import java.util.Date;
import java.util.regex.Pattern;

public class DlgSetBirthday extends Dialog implements OnWheelScrollListener 
{
	public interface OnDlgBirthDismissListener
	{
		public void GetDate(int year,int month,int day);
	}
	
	private OnDlgBirthDismissListener m_DismissListener;
	public void setOnAfterDismissListener(OnDlgBirthDismissListener DismissListener) {
		this.m_DismissListener = DismissListener;
	}
	
	private Context mContext;
	
	private DateInfo m_curDateInfo;
	private Date m_dateBirth;
	
	private Button m_btnCancel;
	private Button m_btnSet;
	private Button m_btnReset;
	private WheelView wheelYear;
	private WheelView wheelMonth;
	private WheelView wheelDay;
	
	private static final int m_ciDefaultYear = 1990;
	private static final int m_ciDefaultMonth = 1;
	private static final int m_ciDefaultDay = 1;
	
	private int m_iYear = m_ciDefaultYear;
	private int m_iMonth = m_ciDefaultMonth;
	private int m_iDay = m_ciDefaultDay;
	
	public DlgSetBirthday(Context context,String strDate, int Resid) 
    {
        super(context, Resid);
        this.mContext = context;
        
        // Runs before onCreate so that initData can see whether a birthday was parsed.
        getDateByString(strDate);
    }
	
	private void getDateByString(String strDate){
		// Null or empty input leaves m_dateBirth null, so initData falls back to a DateInfo built
		// with true.
		if(strDate==null || strDate.length()==0){
			return;
		}
		
		Pattern pttrn = Pattern.compile("//^[\\d]{4}[-\\ ][\\d]{1,2}[-\\ ][\\d]{1,2}$//");
		// Only strings this pattern rejects reach the Date parser, with dashes turned into
		// slashes; any parse exception resets m_dateBirth to null.
		if(!pttrn.matcher(strDate).matches()){

			try {
				m_dateBirth = new Date(strDate.replace("-","/"));
			} catch (Exception e) {
				m_dateBirth = null;
				e.printStackTrace();
			}
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.birthday_set);
        
        m_btnCancel = (Button)findViewById(R.id.button_cancel); 
		m_btnReset = (Button)findViewById(R.id.button_reset);
		m_btnSet = (Button)findViewById(R.id.button_set);
        wheelYear = (WheelView) findViewById(R.id.wheel_year);
    	wheelMonth = (WheelView) findViewById(R.id.wheel_month);
    	wheelDay = (WheelView) findViewById(R.id.wheel_day);
    	
    	m_btnCancel.setOnClickListener(clickListener);
		m_btnReset.setOnClickListener(clickListener);
		m_btnSet.setOnClickListener(clickListener);
		
		initData();
    }
	
	private void initData(){
		if(m_dateBirth!=null){
			m_curDateInfo=new DateInfo(false);
			// Date stores year minus 1900 and a zero-based month, so 1985-03-07 gives getYear 85
			// and getMonth 2, restored here to 1985 and 3.
			m_curDateInfo.year=m_dateBirth.getYear()+1900;
			m_curDateInfo.month=m_dateBirth.getMonth()+1;
			m_curDateInfo.day=m_dateBirth.getDate();
		}
		else{
			m_curDateInfo =new DateInfo(true);
	    }
        
		// Must run before initDefault, which positions the wheels from m_iYear, m_iMonth and
		// m_iDay rather than from m_curDateInfo.
		setDate();
		initYear();
    	initMonth();
    	initDay();
    	
    	initDefault();
	}
	
	private void initDefault(){
		if(wheelYear!=null){
			// Wheel items are zero-based offsets from each wheel's first value, so 1990 is year
			// item 90 and March is month item 2.
			wheelYear.setCurrentItem(m_iYear-1900, false);
		}
		if(wheelMonth!=null){
			wheelMonth.setCurrentItem(m_iMonth-1,false);
		}
		if(wheelDay!=null){
			// Rebuilds the day range for m_curDateInfo's month before selecting the day, so the
			// selected index lies within that month's length.
			initDay();

			wheelDay.setCurrentItem(m_iDay-1,false);
		}
	}
	
	private void initMonth()
	{
		initWheel(wheelMonth,1,12,true);
	}
	
	private void initYear()
	{
		initWheel(wheelYear,1900,2049,false);
	}
	
	/**
     * Initializes day wheel
     */
    private void initDay() 
    {
    	int nCount=getMonthData(m_curDateInfo.year,m_curDateInfo.month);
    	initWheel(wheelDay,1,nCount,true);
    	
    	// Clamps a selection that no longer exists: if day 31 (item 30) is shown and February 2023
    	// is picked, the count is 28 and item 27 is selected.
    	if(wheelDay.getCurrentItem() > nCount - 1){
    	    wheelDay.setCurrentItem(nCount - 1, true);
    	}
    		
    }
    
    private int getMonthData(int year,int month)
    {
    	// Any month other than the seven long and four short months takes the February branch.
    	int nCount=31;
    	
    	if(month==1||month==3||month==5||month==7||month==8||month==10||month==12){
    		nCount=31;
    	}
    	else if(month==4||month==6||month==9||month==11){
    		nCount=30;
    	}
    	else{
    		// Gregorian leap rule: 2024 and 2000 give 29, while 1900 and 2023 give 28.
    		if((year%4==0&&year%100!=0)||(year%400==0)){
    			nCount=29;
    		}
    		else{
    			nCount=28;
    		}
    	}
    	
    	return nCount;
    }
    
    private NumericWheelAdapter initWheel(WheelView wheelView,int iStart,int iEnd,boolean bCyclic){
        NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(mContext,iStart,iEnd, "%02d");
        wheelAdapter.setTextColor(Color.BLACK);
        wheelView.setViewAdapter(wheelAdapter);
        wheelView.setCyclic(bCyclic);
        wheelView.setVisibleItems(3);
        // Dropping this listener before adding it again lets initWheel run repeatedly on one
        // wheel, as initDay does after each year or month scroll.
        wheelView.removeScrollingListener(this);
        wheelView.addScrollingListener(this);
        
        return wheelAdapter;
    }
	
	protected View.OnClickListener clickListener=new View.OnClickListener(){
		public void onClick(View v) {
			int id=v.getId();
			switch (id) {
			case R.id.button_cancel:
				DlgSetBirthday.this.dismiss();
				break;
			case R.id.button_reset:
				// The date read from the wheels goes back to the last set date, then the wheels follow it.
				m_curDateInfo.year = m_iYear;
				m_curDateInfo.month = m_iMonth;
				m_curDateInfo.day = m_iDay;
				initDefault();
				break;
			case R.id.button_set:
				// Commits the date read from the wheels before reporting it, so the listener gets
				// the values currently displayed.
				setDate();
				if(m_DismissListener!=null){
		        	  m_DismissListener.GetDate(m_iYear,m_iMonth,m_iDay);
		        }
				
				DlgSetBirthday.this.dismiss();
				break;
			}
		}
	};
	
	public void setDate(){
		m_iYear=m_curDateInfo.year;
		m_iMonth=m_curDateInfo.month;
		m_iDay=m_curDateInfo.day;
	}
	
	public void onScrollingStarted(WheelView wheel) {
		
	}
	
	public void onScrollingFinished(WheelView wheel) 
    {
        switch(wheel.getId()){
        case R.id.wheel_year:
        	// Turns wheel indices back into date values, the inverse of initDefault's offsets:
        	// year item 90 is 1990 and month item 0 is January.
        	m_curDateInfo.year = wheel.getCurrentItem()+1900;
        	// Changing the year can change February's length, so the day range is recomputed.
        	initDay();
        	break;
        case R.id.wheel_month:
        	m_curDateInfo.month = wheel.getCurrentItem() + 1;
        	initDay();
        	break;
        case R.id.wheel_day:
        	m_curDateInfo.day = wheel.getCurrentItem() + 1;
        	break;
        }
    }
	
}
