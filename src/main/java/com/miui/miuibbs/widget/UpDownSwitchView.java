/*
 * Shows a list of items one line at a time and slides vertically to the next item every four
 * seconds. A background Timer fires a TimerTask that only posts a message. The Handler then runs
 * updateTextSwitcher on its looper, which advances mCurrentShowStrIndex, fills the hidden TextView
 * and calls showNext. Callers pass the list with setScrollList, start scrolling with
 * updateUpScrollView, and may pause and resume with cancelScroll and restartScroll; isScrolling
 * keeps a second schedule from starting. getCurrentKeyWord and getCurrentUrl read the item at the
 * shown index.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.miui.miuibbs.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UpDownSwitchView extends TextSwitcher implements ViewSwitcher.ViewFactory
{
    private static final int UPDATE_TEXT_SWITCHER = 1;
    private static final int DEFAULT_INTERVAL = 4000;
    /**
     * Created together with mTimerTask so the first updateUpScrollView can schedule without
     * rebuilding them; cancelScroll and detaching set both to null.
     */
    private Timer mTimer = new Timer();
    private ArrayList<UpDownSwitchBean> mRepeatList = new ArrayList<UpDownSwitchBean>();
    private Drawable mDrawable;
    private int mCurrentShowStrIndex = 0;
    private boolean isScrolling = false;
    private int mTextSizeResId = R.dimen.dimenPx36;
    private int mTextColorResId = R.color.color_black_40;
    
    private TimerTask mTimerTask = new TimerTask()
    {
        @Override
        public void run()
        {
            Message msg = new Message();
            msg.what = UPDATE_TEXT_SWITCHER;
            mHandler.sendMessage(msg);
        }
    };
    
    /**
     * Timer threads must not touch views, so the task only sends a message here; this Handler is
     * bound to the looper of the thread that builds the view.
     */
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case UPDATE_TEXT_SWITCHER:
                {
                    updateTextSwitcher();
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });
    
    public UpDownSwitchView(Context context)
    {
        super(context);
        
        init();
    }
    
    public UpDownSwitchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        init();
    }
    
    private void init()
    {
        setInAnimation(getContext(), R.anim.vertical_in);
        setOutAnimation(getContext(), R.anim.vertical_out);
        mDrawable = this.getResources().getDrawable(R.drawable.hot_line);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are fixed once
        // here for every item flagged as hot.
        mDrawable.setBounds(0, 3, 63, 39);
    }
    
    public static class UpDownSwitchBean
    {
        public String mTitle;
        public String mKeyWords;
        public String mUrl;
        public boolean mHasHot;
        
        public UpDownSwitchBean(String title, String keyWords, String url, boolean hasHot)
        {
            this.mTitle = title;
            this.mKeyWords = keyWords;
            this.mUrl = url;
            this.mHasHot = hasHot;
        }
        
    }
    
    /**
     * A null list is ignored, and the given list is kept by reference rather than copied; an empty
     * list makes updateUpScrollView do nothing.
     */
    public void setScrollList(ArrayList<UpDownSwitchBean> repeatList)
    {
        if (null != repeatList)
        {
            this.mRepeatList = repeatList;
        }
    }
    
    public void updateUpScrollView()
    {
        if (!mRepeatList.isEmpty())
        {
            if (!isScrolling)
            {
                // A ViewSwitcher allows only two children and setFactory adds two, so the old
                // children are cleared first; makeView then reads the current text size and color
                // resources.
                removeAllViews();
                setFactory(this);
                setCurrentText(mRepeatList.get(0).mTitle);
                mCurrentShowStrIndex = 0;
                // A Timer cannot be rescheduled after it is cancelled, so both objects are rebuilt
                // whenever cancelScroll or detaching has cleared them.
                if (mTimer == null)
                {
                    mTimer = new Timer();
                }
                if (mTimerTask == null)
                {
                    mTimerTask = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            Message msg = new Message();
                            msg.what = UPDATE_TEXT_SWITCHER;
                            mHandler.sendMessage(msg);
                        }
                    };
                }
                // The first switch comes after 2000 ms, then one every 4000 ms.
                mTimer.scheduleAtFixedRate(mTimerTask, 2000, DEFAULT_INTERVAL);
                isScrolling = true;
            }

        }

    }
    
    /**
     * Always builds a fresh Timer and task and keeps mCurrentShowStrIndex, so scrolling resumes
     * from the item last shown.
     */
    public void restartScroll()
    {
        if (!isScrolling)
        {
            mTimer = new Timer();
            mTimerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.what = UPDATE_TEXT_SWITCHER;
                    mHandler.sendMessage(msg);
                }
            };
            mTimer.scheduleAtFixedRate(mTimerTask, 2000, DEFAULT_INTERVAL);
            isScrolling = true;
        }
    }
    
    public void cancelScroll()
    {
        if (isScrolling)
        {
            isScrolling = false;
        }
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
    
    private void updateTextSwitcher()
    {
        // With zero or one item there is nothing to rotate, so the timer is stopped on its first
        // tick.
        if (mRepeatList.size() <= 1)
        {
            cancelScroll();
        }
        else
        {
            // The index wraps around: with three items and index 2, the next index is 3 % 3 = 0.
            mCurrentShowStrIndex = ++mCurrentShowStrIndex % mRepeatList.size();
            // getNextView returns the hidden child that showNext animates in.
            TextView tNextTextView = (TextView) getNextView();
            if (tNextTextView != null)
            {
                setHotLineDrawable(tNextTextView, mCurrentShowStrIndex);
                tNextTextView.setText(mRepeatList.get(mCurrentShowStrIndex).mTitle);
                showNext();
                tNextTextView.setContentDescription(getContext().getResources().getString(
                        R.string.accessibility_button_index_search, tNextTextView.getText()));
            }
        }
    }
    
    private void setHotLineDrawable(TextView textView, int position)
    {
        if (mRepeatList.get(position).mHasHot)
        {
            textView.setCompoundDrawables(null, null, mDrawable, null);
        }
        else
        {
            // the switcher reuses its views, so clear a drawable left by an earlier item
            textView.setCompoundDrawables(null, null, null, null);
        }
    }
    
    /**
     * Returns the keyword of the item now shown, or an empty string before any list is set.
     */
    public String getCurrentKeyWord()
    {
        String keyWord = "";
        if (!mRepeatList.isEmpty())
        {
            keyWord = mRepeatList.get(mCurrentShowStrIndex).mKeyWords;
        }
        return keyWord;
    }
    
    public String getCurrentUrl()
    {
        String url = "";
        if (!mRepeatList.isEmpty())
        {
            url = mRepeatList.get(mCurrentShowStrIndex).mUrl;
        }
        return url;
    }
    
    public void setTextSize(int sizeResId)
    {
        mTextSizeResId = sizeResId;
    }
    
    public void setTextColor(int colorResId)
    {
        mTextColorResId = colorResId;
    }
    
    /**
     * Called by setFactory for each of the two children, so a text size or color set later takes
     * effect only on the next updateUpScrollView.
     */
    @Override
    public View makeView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView tTextView = (TextView) inflater.inflate(R.layout.up_down_switch_textview, this, false);
        tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(mTextSizeResId));
        tTextView.setTextColor(getResources().getColor(mTextColorResId));
        setHotLineDrawable(tTextView, 0);
        return tTextView;
        
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Clearing isScrolling lets restartScroll start again after the view is reattached, and
        // dropping queued messages keeps a late tick from updating a detached view.
        isScrolling = false;
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if(mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }
    
}
