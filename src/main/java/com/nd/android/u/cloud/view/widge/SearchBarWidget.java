/*
 * A reusable search bar that switches between a view state and an edit state. In the view state
 * the cancel area is hidden and the text box cannot take focus. In the edit state the cancel area
 * is shown and the text box holds focus. Touching the text box moves the bar into the edit state.
 * The cancel button empties the text, returns to the view state, hides the soft keyboard and
 * reports onSearchCancel, while the clear button only empties the text. Every text change shows or
 * hides the clear button and forwards the text through onSearchChange. The visibility of the
 * cancel layout acts as the stored state, and viewInit must run before logicInit so that the
 * listeners have inflated views to attach to.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nd.android.u.oap.zxedu.R;

/**
 * 公共搜索组件
 */
public class SearchBarWidget extends LinearLayout
{
    /**
     * Values accepted by setSearchBarState; any other value falls to the default branch and
     * changes nothing.
     */
    public final static int LAYOUT_STATE_VIEW = 1;
    public final static int LAYOUT_STATE_EDIT = 2;
    private LinearLayout mSearchCancelLayout;
    private EditText mSearchEditText;
    private Button mSearchCancelButton;
    private Button clearinput;

    private InputMethodManager imm;

    /**
     * Stays null until setOnSearchListener receives a non-null listener, so every callback site
     * checks it before calling.
     */
    private OnSearchListener mOnSearchListener = null;

    /** 取消布局的默认宽度 **/
    private final int DEFAULTWIDTH = 90;

    /** 搜索回调事件 **/
    public interface OnSearchListener
    {
        /**
         * Receives the whole current text on every edit, including an empty string when the box is
         * cleared.
         */
        void onSearchChange(String strSearch);

        void onSearchCancel();
    }

    public SearchBarWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        viewInit(context);
        logicInit();

        // Looked up through the text box's context, so mSearchEditText must already be inflated by
        // viewInit.
        imm = (InputMethodManager) mSearchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEditText, 0);
    }

    public SearchBarWidget(Context context)
    {
        super(context);
        viewInit(context);
        logicInit();
        imm = (InputMethodManager) mSearchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEditText, 0);
    }

    private void viewInit(Context context)
    {
        // Attaches the layout as children of this widget, which is why the findViewById calls
        // below can find the inner views.
        inflate(context, R.layout.search_bar_layout, this);
        mSearchCancelLayout = (LinearLayout) findViewById(R.id.search_cancel_layout);
        mSearchCancelButton = (Button) findViewById(R.id.search_cancel_button);
        clearinput = (Button) findViewById(R.id.btn_clear_input);
        mSearchEditText = (EditText) findViewById(R.id.search_text);
    }

    /**
     * Both buttons share one click listener that branches on the view id. The method ends in the
     * non-focusable view state, so the first touch reaches the touch listener instead of editing
     * text directly.
     */
    private void logicInit()
    {
        if (null != mSearchCancelButton)
        {
            mSearchCancelButton.setOnClickListener(mSearchCancelClickListener);
        }
        if (null != clearinput)
        {
            clearinput.setOnClickListener(mSearchCancelClickListener);
        }
        if (null != mSearchEditText)
        {
            mSearchEditText.setOnTouchListener(mSearchEditTextOnClickListener);
            mSearchEditText.addTextChangedListener(mSearchTextWatcher);
        }
        setTextEditable(false);
    }

    /** 控制输入框是否可编辑 */
    private void setTextEditable(boolean isEdiable)
    {
        if (isEdiable)
        {
            // Focusable-in-touch-mode must be restored before requestFocus, because a view that
            // cannot take focus in touch mode would refuse the request.
            mSearchEditText.setFocusableInTouchMode(true);
            mSearchEditText.setFocusable(true);
            mSearchEditText.requestFocus();
        }
        else
        {
            // Focus is cleared before focusability is removed, so the box does not keep focus
            // while being non-focusable.
            mSearchEditText.clearFocus();
            mSearchEditText.setFocusable(false);
        }
    }

    /**
     * 设置搜索控件的状态
     * 
     * @param state
     */
    public void setSearchBarState(int state)
    {
        // Width is resolved in three steps: the laid-out width, then an unconstrained measure when
        // the layout has not been drawn yet, then the 90 px default.
        int layoutWidht = mSearchCancelLayout.getWidth();
        if (0 == layoutWidht)
        {
            mSearchCancelLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
                    .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layoutWidht = mSearchCancelLayout.getMeasuredWidth();
            if (0 == layoutWidht)
            {
                layoutWidht = DEFAULTWIDTH;
            }
        }

        switch (state)
        {
            case LAYOUT_STATE_VIEW:
            {
                // Acts only when the cancel layout is not already GONE, so repeated calls do
                // nothing. setText("") runs the text watcher, which means the listener also
                // receives onSearchChange with an empty string.
                if (mSearchCancelLayout.getVisibility() != View.GONE)
                {
                    mSearchEditText.setText("");
                    setTextEditable(false);
                    mSearchCancelLayout.setVisibility(View.GONE);

                }

                break;
            }

            case LAYOUT_STATE_EDIT:
            {
                // Acts only when not already VISIBLE, so touches made while editing do not request
                // focus again.
                if (mSearchCancelLayout.getVisibility() != View.VISIBLE)
                {
                    setTextEditable(true);

                    mSearchCancelLayout.setVisibility(View.VISIBLE);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * 隐藏输入法
     */
    public void hideInputStatus()
    {
        // The window token is null while the view is detached, so hiding is skipped then.
        // HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
        if (null != imm && null != mSearchEditText.getWindowToken())
        {
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * 取消按钮移动动画
     * 
     * @param isLayoutIn 动画移动方向：进入&出去
     * @param distance 移动距离
     * @return 平移动画
     */
    private TranslateAnimation getButtonTranslateAnimation(boolean isLayoutIn, int distance)
    {
        // When isLayoutIn is true the view slides from +distance back to its place, otherwise it
        // slides out to +distance. For distance 90, "in" starts 90 px to the right and ends at 0.
        // setFillAfter keeps the end position after the 300 ms run.
        TranslateAnimation mBtnTitleTranslateAnimation = null;
        if (isLayoutIn)
        {
            mBtnTitleTranslateAnimation = new TranslateAnimation(distance, 0, 0, 0);
        }
        else
        {
            mBtnTitleTranslateAnimation = new TranslateAnimation(0, distance, 0, 0);
        }
        mBtnTitleTranslateAnimation.setDuration(300);
        mBtnTitleTranslateAnimation.setFillAfter(true);

        return mBtnTitleTranslateAnimation;
    }

    /**
     * 编辑框向左移动动画
     * 
     * @param isTextLeft
     * @return 平移动画
     */
    @SuppressWarnings("unused")
    private TranslateAnimation getImageTranslateAnimation(boolean isTextLeft, int distance)
    {
        // The mirror of the button animation along the negative axis: with isTextLeft true, a
        // distance of 90 moves the view from 0 to -90, and with false it moves from -90 back to 0.
        TranslateAnimation mImageTranslateAnimation = null;
        if (isTextLeft)
        {
            mImageTranslateAnimation = new TranslateAnimation(0, -distance, 0, 0);
        }
        else
        {
            mImageTranslateAnimation = new TranslateAnimation(-distance, 0, 0, 0);
        }
        mImageTranslateAnimation.setDuration(300);
        mImageTranslateAnimation.setFillAfter(true);

        return mImageTranslateAnimation;
    }

    /**
     * 设定搜索时的监听器，回传相关事件
     * 
     * @param listener
     */
    public void setOnSearchListener(OnSearchListener listener)
    {
        // A null argument is ignored, so an installed listener cannot be removed through this
        // method.
        if (null != listener)
        {
            mOnSearchListener = listener;
        }
    }

    /**
     * 文本框取消点击事件
     */
    private OnClickListener mSearchCancelClickListener = new OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // The clear button only empties the text. Any other clicked view is treated as the
            // cancel button.
            if (v.getId() == R.id.btn_clear_input)
            {
                mSearchEditText.setText("");
            }
            else
            {
                // The state reset runs first. Its setText("") means the listener sees
                // onSearchChange before onSearchCancel.
                if (null != mSearchCancelLayout && mSearchCancelLayout.getVisibility() == View.VISIBLE)
                {
                    setSearchBarState(SearchBarWidget.LAYOUT_STATE_VIEW);
                }
                if (null != imm && null != mSearchEditText.getWindowToken())
                {
                    // Uses flag 0 here, unlike hideInputStatus, which passes HIDE_NOT_ALWAYS.
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                }
                if (null != mOnSearchListener)
                {
                    mOnSearchListener.onSearchCancel();
                }
            }

        }
    };

    /**
     * 文本框点击事件
     */
    private OnTouchListener mSearchEditTextOnClickListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Returns false so the EditText still handles the touch itself, for example to place
            // the cursor.
            if (null != mSearchCancelLayout && mSearchCancelLayout.getVisibility() != View.VISIBLE)
            {
                setSearchBarState(SearchBarWidget.LAYOUT_STATE_EDIT);
            }
            return false;
        }
    };

    /**
     * 设置文本输入框内容变化
     */
    private TextWatcher mSearchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The clear button is shown only while there is text, and the listener is told about
            // every change, including the change to empty.
            String filter = s.toString();
            if (filter != null && filter.length() > 0)
            {
                clearinput.setVisibility(View.VISIBLE);
            }
            else
            {
                clearinput.setVisibility(View.GONE);
            }
            if (null != mOnSearchListener)
            {
                mOnSearchListener.onSearchChange(filter);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    /**
     * 清空文本框
     */
    public void clearEditText()
    {
        // Unlike setSearchBarState(LAYOUT_STATE_VIEW), this hides the cancel area without changing
        // the text box's focus state.
        if (null != mSearchEditText)
        {
            mSearchEditText.setText("");
        }
        if (mSearchCancelLayout.getVisibility() != View.GONE)
        {
            mSearchCancelLayout.setVisibility(View.GONE);
        }
    }
}
