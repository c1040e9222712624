/*
 * Shows a popup list where the user picks a group to read or post in, built from the caller's
 * group list plus header rows and a school or unit row. init rebuilds the row list mData, and the
 * inner adapter draws those rows. init also checks the current selection against the rows and
 * falls back to a default. A tap updates the selection and the anchor text, notifies the listener
 * and closes the popup. init uses mCycleList, which only onCreate assigns, so onCreate has to have
 * run before init or setWeiqunList.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.widget.BetterPopupWindow;
import com.nd.weibo.buss.nd.sdk.RequireUrl;
import com.nd.weibo.buss.type.WeiQunInfo;
import com.nd.weibo.buss.type.WeiQunList;

/**
 * 组合我的群组和学校，实现群体切换的弹窗
 *
 */
public class CycleSelectionView  extends BetterPopupWindow implements AdapterView.OnItemClickListener {

    public enum Mode {
        MODE_SEND,
        MODE_READ;
    }

    public enum Industry {
        EDU,
        COM;
    }

    /**
     * Row ids below zero mark header rows, which the adapter draws as images; id 0 marks the
     * school or unit row, which is drawn as text like a real group.
     */
    public final static int PSUDO_ALL_CYCLE_ID = -1;
    private static final int PSUDO_DIVIDER_ID_CLASS = -2;
    private static final int PSUDO_DIVIDER_ID_SCHOOL = -3;
    public static final int PSUDO_ORGANIZATION_CYCLE_ID = 0;

    private static final Industry DEFAULT_INDUSTRY = Industry.EDU;

    private Mode mMode;
    private Industry mIndustry = DEFAULT_INDUSTRY;

    /**
     * The caller's group list. mData, below, is the full row list built from it by init and read
     * by the adapter.
     */
    private WeiQunList mWeiqunList;
    private WeiQunList mData;

    /**
     * The selected row. After init it is never null, and getView relies on that when it compares
     * qids.
     */
    private WeiQunInfo mCurrentWeiqun;

    private OnCycleItemClickListener mOnCycleItemClickListener;

    private CycleAdapter mAdapter = new CycleAdapter();
    private ListView mCycleList;

    private View mAnchor;

    /**
     * 构造函数
     */
    public CycleSelectionView(View anchor,WeiQunList weiqunList,Mode mode) {
        this(anchor,weiqunList,mode,DEFAULT_INDUSTRY);
    }

    /**
     *  构造函数
     */
    public CycleSelectionView(View anchor,WeiQunList weiqunList,Mode mode,Industry industry) {
        super(anchor);
        this.mMode = mode;
        this.mAnchor = anchor;
        mData = new WeiQunList();
        // setWeiqunList runs init before mIndustry is assigned. This order works because init
        // never reads mIndustry; only setCurrentWeiqun and getView do.
        setWeiqunList(weiqunList);
        mIndustry = industry;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        LayoutInflater inflator = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View parent = inflator.inflate(R.layout.cycle_selection_popup_view, null);
        mCycleList = (ListView) parent.findViewById(R.id.cycle_list_view);
        mCycleList.setOnItemClickListener(this);
        setContentView(parent);
    }

    public void init() {
        // Rebuilds from scratch, so calling init again replaces the rows instead of appending. For
        // example, MODE_SEND with two groups gives six rows with ids -1, -2, g1, g2, -3, 0, while
        // MODE_READ with an empty list gives only -3 and 0.
        mData.clear();

        //注意顺序，第一项：“我的”
        if(this.mMode == Mode.MODE_SEND) {
            WeiQunInfo psudoAllQun = new WeiQunInfo();
            psudoAllQun.setQid(PSUDO_ALL_CYCLE_ID);

            mData.add(psudoAllQun);
        }

        if (mWeiqunList != null && mWeiqunList.size() > 0) {
            //顺序，第二项：班级
            WeiQunInfo psudoClassDividerQun = new WeiQunInfo();
            psudoClassDividerQun.setQid(PSUDO_DIVIDER_ID_CLASS);
            mData.add(psudoClassDividerQun);
            mData.addAll(mWeiqunList);
        }

        // 顺序，第三项，学校
        WeiQunInfo psudoSchoolDividerQun = new WeiQunInfo();
        psudoSchoolDividerQun.setQid(PSUDO_DIVIDER_ID_SCHOOL);
        mData.add(psudoSchoolDividerQun);
        WeiQunInfo psudoSchoolQun = createPsudoSchoolQun();

        mData.add(psudoSchoolQun);

        // A selection kept from an earlier list is dropped unless some row still has its qid.
        if (mCurrentWeiqun != null) {
            boolean isFound = false;

            for (WeiQunInfo weiqun : mData) {
                if (weiqun.getQid() == mCurrentWeiqun.getQid()) {
                    isFound = true;
                    break;
                }
            }

            //如果不在合法的选择区域内，就认为没有设置
            if (!isFound) {
                mCurrentWeiqun = null;
            }
        }

        // The default is the first real group, or the school row when there are no groups.
        if (mCurrentWeiqun == null) {
            if (mWeiqunList != null && mWeiqunList.size() > 0) {
                this.mCurrentWeiqun = mWeiqunList.get(0);
            } else {
                this.mCurrentWeiqun = psudoSchoolQun;
            }
        }

        // The adapter is set again on every init; it reads mData directly, so the notify shows the
        // rebuilt rows.
        mCycleList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnCycleItemClickListener(OnCycleItemClickListener l) {
        this.mOnCycleItemClickListener = l;
    }

    /**
     * Ignores negative ids, so the "all" row and the dividers cannot be chosen through this
     * method. An id with no matching row leaves the selection as it was, but the anchor text is
     * still refreshed.
     */
    public void setCurrentWeiqun(long id) {
        if (id < 0) {
            return;
        }

        for (WeiQunInfo weiqun : mData) {
            if (weiqun.getQid() == id) {
                mCurrentWeiqun = weiqun;
                break;
            }
        }

        //根据当前选中的群修改锚点文字显示
        if(mCurrentWeiqun != null && mAnchor instanceof TextView) {
            // Row 0 shows school text for EDU or unit text for COM. Any other selection, including
            // the "all" row set directly by onItemClick, gets the class text.
            if(mCurrentWeiqun.getQid() == PSUDO_ORGANIZATION_CYCLE_ID && this.mIndustry == Industry.EDU) {
                ((TextView)mAnchor).setText("我的学校");
            }else if(mCurrentWeiqun.getQid() == PSUDO_ORGANIZATION_CYCLE_ID && this.mIndustry == Industry.COM) {
                ((TextView)mAnchor).setText("我的单位");
            }else {
                ((TextView)mAnchor).setText("我的班级");
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * When nothing is selected, falls back to the row with qid 0; it returns null only if mData
     * has no such row.
     */
    public WeiQunInfo getCurrentWeiqun() {
        if (this.mCurrentWeiqun == null) {
            //默认返回学校
            for (WeiQunInfo weiqun : this.mData) {
                if (weiqun.getQid() == PSUDO_ORGANIZATION_CYCLE_ID) {
                    return weiqun;
                }
            }
            return null;
        }

        return this.mCurrentWeiqun;
    }

    public void setWeiqunList(WeiQunList weiqunList) {
        this.mWeiqunList = weiqunList;
        init();
    }

    public WeiQunList getWeiqunList() {
        return this.mWeiqunList;
    }

    /**
     * 创建筛选列表中最后一行“学校”的占位行
     */
    private WeiQunInfo createPsudoSchoolQun() {
        WeiQunInfo psudoSchoolQun = new WeiQunInfo();
        psudoSchoolQun.setQid(PSUDO_ORGANIZATION_CYCLE_ID);
        // The row's name is the current user's unit name, so GlobalVariable must already hold a
        // current user when init runs.
        psudoSchoolQun.setName(GlobalVariable.getInstance().getCurrentUser().getUnitname());
        psudoSchoolQun.setIcon(RequireUrl.SCHOOL_CIRCLE_DEFAULT_AVATAR);

        return psudoSchoolQun;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are looked up by position; getItemId always returns 0 and is not used.
        long qid=mAdapter.getItem(position).getQid();

        //两种分隔类型的不响应点击
        if(qid != PSUDO_DIVIDER_ID_CLASS && qid != PSUDO_DIVIDER_ID_SCHOOL){
            WeiQunInfo weiqun=mAdapter.getItem(position);
            // For the "all" row (-1), setCurrentWeiqun returns early, so the next line is what
            // actually selects it.
            setCurrentWeiqun(qid);
            mCurrentWeiqun=weiqun;
            if ( mOnCycleItemClickListener != null ) {
                mOnCycleItemClickListener.onCycleItemClick(weiqun);
            }
        }

        // The popup closes on every tap, divider taps included, even though taps on dividers
        // change nothing else.
        dismiss();//弹窗退出
    }
    /**
     * 点击事件响应接口
     *
     */
    public interface OnCycleItemClickListener {
        public abstract void onCycleItemClick(WeiQunInfo weiqun);
    }

    private class CycleAdapter extends BaseAdapter {

        private static final int TYPE_PSUDO_ITEM = 0;
        private static final int TYPE_ENTITY_ITEM = 1;

        public CycleAdapter() {
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public WeiQunInfo getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Any row with qid below zero gets the image type. The school row has qid 0, so it falls
         * through to the text type.
         */
        @Override
        public int getItemViewType(int position) {
            WeiQunInfo weiqun = getItem(position);

            if (weiqun.getQid() < 0) {
                return TYPE_PSUDO_ITEM;
            }

            return TYPE_ENTITY_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let ListView hand each row back only a recycled view of its own kind,
            // which makes the ImageView and TextView casts below hold.
            return 2;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int type = getItemViewType(position);
            Context context = anchor.getContext();

            WeiQunInfo weiqun = getItem(position);
            if (type == TYPE_PSUDO_ITEM) {
                if (view == null) {

                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setPadding(15, 10, 10, 10);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.FILL_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));

                    view = imageView;
                }

                // A -3 divider shows the school image for EDU and the company image for COM.
                if (weiqun.getQid() ==  PSUDO_ALL_CYCLE_ID) {
                    ((ImageView)view).setImageResource(R.drawable.all_cycle_title);
                } else if (weiqun.getQid() ==  PSUDO_DIVIDER_ID_CLASS) {
                    ((ImageView)view).setImageResource(R.drawable.class_cycle_title);
                } else if (weiqun.getQid() ==  PSUDO_DIVIDER_ID_SCHOOL && mIndustry == Industry.EDU) {
                    ((ImageView)view).setImageResource(R.drawable.school_cycle_title);
                } else if (weiqun.getQid() ==  PSUDO_DIVIDER_ID_SCHOOL && mIndustry == Industry.COM) {
                    ((ImageView)view).setImageResource(R.drawable.company_cycle_title);
                }
            } else if (type == TYPE_ENTITY_ITEM) {
                if (view == null) {

                    TextView textView = new TextView(context);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.large_text_size));
                    textView.setTextColor(0xff222222);
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    textView.setPadding(15, 10, 10, 10);
                    textView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.FILL_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));

                    view = textView;
                }

                String cycleType = "";
                // Category 6 and category 5 each add their own circle suffix to the name; any
                // other category shows the name alone.
                if(weiqun.getCategory()==6){
                    cycleType = "-家长圈";
                }else if(weiqun.getCategory()==5){
                    cycleType= "-学生圈";
                }

                ((TextView)view).setText(weiqun.getName()+cycleType);

                // The selected row gets a solid blue background, and every other text row gets the
                // selector background.
                if (weiqun.getQid() ==  mCurrentWeiqun.getQid()) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.main_blue));
                } else {

                    //用2种状态的selector作为背景
                    view.setBackgroundResource(R.drawable.cycle_selection_list_item_background);
                }

            }

            return view;
        }
    }

}
