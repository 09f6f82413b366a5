/*
 * Wraps a bottom-anchored Dialog whose content is an inflated root layout; a title header, a
 * divider and a ListView are added to the inner layout only when a title or data is set. Builder
 * stores settings in DialogParams, and apply() replays them on a new dialog in a fixed order:
 * listener, left-info mode, title, title styling, data, then cancel-on-touch-outside. The inner
 * adapter reads the outer fields mDataList, mIsLeftInfo and mSelectedPosition directly, so list
 * contents and the selection highlight are state shared between the dialog and its adapter. Row
 * clicks go to the OnItemClickListener and then update the highlighted row;
 * MenuOnItemClickCallBack is a listener that dismisses the dialog before forwarding the list and
 * position.
 */
package com.miui.miuibbs.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.DialogInfo;
import com.miui.miuibbs.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseCustomDialog extends FrameLayout implements DialogInterface {
	/**
	 * Upper bound on the number of rows the list is sized for; longer lists scroll inside that
	 * height.
	 */
	private static final int MAX_ITEM_SIZE = 6;
	
	private Context mContext;
	private Dialog mDialog;
	private View mRootView;
	private ViewGroup mDefaultLayout;
	private ListView mListView;
	private DialogInfoAdapter mDialogAdapter;
	private OnItemClickListener mOnClickListener;
	private List<DialogInfo> mDataList;
	private BaseCustomDialogHeadView mHeadView;
	private View mDividerLine;
	private boolean mIsLeftInfo;
	/**
	 * Row index drawn as selected in left-info mode; -1 means no row is highlighted until the
	 * adapter's range-checked setter accepts a position.
	 */
	private int mSelectedPosition = -1;

	public BaseCustomDialog(Context context) {
		super(context);
		mContext = context;
		initial();
	}

	public BaseCustomDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initial();
	}

	public BaseCustomDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initial();
	}

	private void initial() {
		// Every constructor runs this, so the Dialog, root layout, header, divider, list and
		// adapter exist before any setter can be called.
		mDialog = new Dialog(mContext, R.style.BaseCustom_Dialog);
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.base_custom_dialog_layout, null);
		mDefaultLayout = (ViewGroup) UiUtil.findViewById(mRootView, R.id.alert_dialog_layout);
		mHeadView = (BaseCustomDialogHeadView)LayoutInflater.from(mContext).inflate(R.layout.base_custom_dialog_head_view, null);
		mDividerLine = LayoutInflater.from(mContext).inflate(R.layout.dialog_divider_line, null);
		mListView = new ListView(mContext);
		mDataList = new ArrayList<DialogInfo>();
		mDialogAdapter = new DialogInfoAdapter();
		// Setting a listener makes the header clickable, so taps on it are consumed instead of
		// reaching views beneath it.
		mHeadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//don't respond to this event.
			}
		});
		
		setBottomLayout();
		
	}
	
	/**
	 * Pins the dialog window to the bottom edge at full width and content height, with equal
	 * padding on all sides; the root view becomes the content only when the dialog has a window.
	 */
	private void setBottomLayout() {
		Window tWindow = mDialog.getWindow();
		if (tWindow != null) {
			tWindow.setGravity(Gravity.BOTTOM);	
			int padding = (int)getResources().getDimension(R.dimen.dimenPx24);
			tWindow.getDecorView().setPadding(padding, padding, padding, padding);
			tWindow.setWindowAnimations(R.style.AlertDialogStyle);
			WindowManager.LayoutParams lp = tWindow.getAttributes();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			tWindow.setAttributes(lp);
			mDialog.setContentView(mRootView);
		}
	}
	
	public boolean isShowing() {
		return mDialog.isShowing();
	}
	
	public BaseCustomDialog setOnItemClickListener(OnItemClickListener listener) {
		mOnClickListener = listener;
		return this;
	}
	
	public BaseCustomDialog setInfoInLeft(boolean enable) {
		mIsLeftInfo = enable;
		return this;
	}
	
	/**
	 * Goes through the adapter, which ignores positions outside the current data list and redraws
	 * the rows otherwise.
	 */
	public BaseCustomDialog setSelectedPosition(int position) {
		mDialogAdapter.setSelectedPosition(position);
		return this;
	}
	
	public BaseCustomDialog setCanceledOnTouchOutside(boolean enable){
		mDialog.setCanceledOnTouchOutside(enable);
		return this;
	}
	
	/**
	 * Header and divider are appended in call order, so calling this before setDataList places the
	 * title above the list, which is the order DialogParams.apply uses.
	 */
	public BaseCustomDialog setTitleText(String title) {
		mDefaultLayout.addView(mHeadView);
		mDefaultLayout.addView(mDividerLine);
		mHeadView.setTitle(title);
		return this;
	}
	
	public BaseCustomDialog setTitleText(int resId) {
		setTitleText(getResources().getString(resId));
		return this;
	}
	
	public BaseCustomDialog setTitleColor(int resID) {
		mHeadView.setTitleColor(resID);
		return this;
	}
	
	public BaseCustomDialog setTitleSizeInPx(int resID) {
		mHeadView.setTitleSizeInPx(resID);
		return this;
	}
	
	/**
	 * Clicks are translated by the header count so the listener and the selection both receive
	 * indexes into the data list, not raw ListView positions.
	 */
	private void initialListViewAttributes() {
		mListView.setHeaderDividersEnabled(true);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_c6c6c6)));
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnClickListener != null) {
					mOnClickListener.OnItemClick(position - mListView.getHeaderViewsCount());
				}
				// The listener runs first, so a listener that dismisses the dialog still sees the
				// click before the highlight moves.
				mDialogAdapter.setSelectedPosition(position - mListView.getHeaderViewsCount());
			}
		}); 
		mListView.setAdapter(mDialogAdapter);
	}
	
	/**
	 * Sizes the list to fit up to six rows by measuring real row views; with more rows, half of a
	 * row is added so the cut-off row shows there is more to scroll. Example with eight rows of
	 * 100px and a 1px divider: six rows give 600, five dividers add 5, half a row adds 50, so the
	 * height is 655. The list must already be attached by setDataList, because its layout params
	 * are read and changed here.
	 */
	private void adjustListViewHeight() {
		boolean tBeyondMaxSize = false;
		int tSize = mDialogAdapter.getCount();
		if (tSize > MAX_ITEM_SIZE) {
			tSize = MAX_ITEM_SIZE;
			tBeyondMaxSize = true;
		}
		
		int tTotalHeight = 0;
		int tSingleHeight = 0;
		for (int i = 0; i < tSize; i++) {
			View tItem = mDialogAdapter.getView(i, null, mListView);
			// Zero specs are UNSPECIFIED in both dimensions, so each row reports its natural
			// height regardless of the dialog width.
			tItem.measure(0, 0);
			tSingleHeight = tItem.getMeasuredHeight();
			tTotalHeight += tSingleHeight;
		}
		tTotalHeight += mListView.getDividerHeight() * (tSize - 1);
		if (tBeyondMaxSize) {
			// tSingleHeight still holds the height of the last measured row, which stands in for
			// the row size.
			tTotalHeight += tSingleHeight / 2;
		}
		ViewGroup.LayoutParams tParams = mListView.getLayoutParams();
		tParams.height = tTotalHeight;
		mListView.setLayoutParams(tParams);
	}
	
	/**
	 * Null or empty lists leave the dialog unchanged; otherwise the list view is configured and
	 * attached each time, so this is meant to be called once and later changes go through
	 * updateDataList.
	 */
	public BaseCustomDialog setDataList(List<DialogInfo> list) {
		if (list != null && !list.isEmpty()) {
			mDataList = list;
			initialListViewAttributes();
			mDefaultLayout.setVisibility(View.VISIBLE);
			mDefaultLayout.addView(mListView);
			if (mDialogAdapter != null) {
				mDialogAdapter.notifyDataSetChanged();
			}
			adjustListViewHeight();
		}
		return this;
	}


    /**
     * Swaps the data without reattaching the list view, then refreshes rows and height; it relies
     * on an earlier setDataList having attached the list.
     */
    public BaseCustomDialog updateDataList(List<DialogInfo> list) {
        mDataList = list;
        if (mDialogAdapter != null) {
            mDialogAdapter.notifyDataSetChanged();
        }
        adjustListViewHeight();
        return this;
    }
	
	public void show() {
		mDialog.show();
	}

	@Override
	public void cancel() {
		mDialog.cancel();
	}

	@Override
	public void dismiss() {
		mDialog.dismiss();
	}
	
	/**
	 * Each row shows the item's info either in the left text with a right arrow marking the
	 * selected row, or in the plain text view with the arrow and left text hidden, depending on
	 * mIsLeftInfo.
	 */
	private class DialogInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (mDataList == null || mDataList.isEmpty()) ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return (mDataList == null || mDataList.isEmpty()) ? null : mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder tViewHolder = null;
			// New rows inflate the layout and cache their three child views in a ViewHolder tag;
			// recycled rows reuse the tag and skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_info_layout, parent, false);
				tViewHolder = new ViewHolder();
				tViewHolder.ivArrowRight = (ImageView)convertView.findViewById(R.id.ivArrowRight);
				tViewHolder.tvLeftInfo = (TextView)convertView.findViewById(R.id.tvLeftInfo);
				tViewHolder.tvInfo = (TextView)convertView.findViewById(R.id.tvInfo);
				convertView.setTag(tViewHolder);
			} else {
				tViewHolder = (ViewHolder) convertView.getTag();
			}
			
			DialogInfo tInfo = (DialogInfo) getItem(position);
			if (tInfo != null && tViewHolder != null) {
				if (mIsLeftInfo) {
					// Only in left-info mode does the selection matter: the selected row shows the
					// arrow and a highlight color, every other row keeps the arrow's space but
					// hides it.
					if (position == mSelectedPosition) {
						tViewHolder.ivArrowRight.setVisibility(View.VISIBLE);
						tViewHolder.tvLeftInfo.setTextColor(mContext.getResources().getColor(R.color.color_33b4ff));
					} else {
						tViewHolder.ivArrowRight.setVisibility(View.INVISIBLE);
						tViewHolder.tvLeftInfo.setTextColor(mContext.getResources().getColor(R.color.color_black_70));
					}
					tViewHolder.tvInfo.setVisibility(View.GONE);
					tViewHolder.tvLeftInfo.setVisibility(View.VISIBLE);
					tViewHolder.tvLeftInfo.setText(tInfo.getInfo());
				} else {
					tViewHolder.ivArrowRight.setVisibility(View.INVISIBLE);
					tViewHolder.tvLeftInfo.setVisibility(View.INVISIBLE);
					tViewHolder.tvInfo.setVisibility(View.VISIBLE);
					tViewHolder.tvInfo.setText(tInfo.getInfo());
				}
			}
			
			return convertView;
		}
		
		public void setSelectedPosition(int position) {
			if (position >= 0 && position < mDataList.size()) {
				mSelectedPosition = position;
				notifyDataSetChanged();
			}
		}
		
		private class ViewHolder {
			private TextView tvLeftInfo;
			private ImageView ivArrowRight;
			private TextView tvInfo;
		}
	}
	
	public interface OnItemClickListener{
		void OnItemClick(int position);
	}
	
	public interface OnItemSelectedListener {
		void onItemSelected(List<DialogInfo> list, int position);
	}
	
	/**
	 * Dismisses the dialog on every click, then reports the stored menu list and the clicked index
	 * to the selection listener if one was given; the ContextMenu passed to the four-argument
	 * constructor is only stored.
	 */
	public static class MenuOnItemClickCallBack implements BaseCustomDialog.OnItemClickListener {
		private List<DialogInfo> mMenuList;
		private ContextMenu mMenu;
		private OnItemSelectedListener mOnItemSelectedListener;
		private BaseCustomDialog mDialog;
		
		public MenuOnItemClickCallBack(List<DialogInfo> menuList, OnItemSelectedListener listener, BaseCustomDialog dialog) {
			mMenuList = menuList;
			mOnItemSelectedListener = listener;
			mDialog = dialog;
		}
		
		public MenuOnItemClickCallBack(List<DialogInfo> menuList, OnItemSelectedListener listener, ContextMenu menu, BaseCustomDialog dialog) {
			mMenuList = menuList;
			mOnItemSelectedListener = listener;
			mMenu = menu;
			mDialog = dialog;
		}

		@Override
		public void OnItemClick(int position) {
			mDialog.dismiss();
			if (mOnItemSelectedListener != null) {
				mOnItemSelectedListener.onItemSelected(mMenuList, position);
			}
		}
	}
	
	/**
	 * Holds every setting in a DialogParams until create(), so setters can be called in any order
	 * while apply() fixes the order in which they reach the dialog.
	 */
	public static class Builder {
		private DialogParams mDialogParams;
		
		public Builder(Context context) {
			mDialogParams = new DialogParams(context);
		}
		
		public Builder setOnItemClickListener(OnItemClickListener listener) {
			mDialogParams.mOnClickItemListener = listener;
			return this;
		}
		
		public Builder setInfoInLeft() {
			mDialogParams.mInfoInLeft = true;
			return this;
		}
		
		public Builder setTitleText(String title) {
			mDialogParams.mTitleText = title;
			return this;
		}
		
		public Builder setTitleText(int resId) {
			mDialogParams.mTitleTextResId = resId;
			return this;
		}
		
		public Builder setTitleColor(int resID) {
			mDialogParams.mTitleColorResId = resID;
			return this;
		}
		
		public Builder setTitleSizeInPx(int resID) {
			mDialogParams.mTitleSizeResId = resID;
			return this;
		}
		
		public Builder setDataList(List<DialogInfo> list) {
			mDialogParams.mDataList = list;
			return this;
		}
		
		public Builder setCanceledOnTouchOutside(boolean enable){
			mDialogParams.mCancelableOnTouchOutsider = enable;
			return this;
		}
		
		public BaseCustomDialog create() {
			BaseCustomDialog dialog = new BaseCustomDialog(mDialogParams.mContext);
			mDialogParams.apply(dialog);
			return dialog;
		}
		
		public BaseCustomDialog show() {
			BaseCustomDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
	
	/**
	 * Resource fields use -1 as "not set"; mCancelableOnTouchOutsider defaults to false, so built
	 * dialogs ignore outside touches unless the builder enables them.
	 */
	public static class DialogParams {
		private Context mContext;
		private OnItemClickListener mOnClickItemListener;
		private boolean mInfoInLeft;
		private String mTitleText;
		private int mTitleTextResId = -1;
		private int mTitleColorResId = -1;
		private int mTitleSizeResId = -1;
		private List<DialogInfo> mDataList;
		private boolean mCancelableOnTouchOutsider;
		
		public DialogParams(Context context) {
			mContext = context;
		}
		
		/**
		 * Title runs before data, so the header and divider end up above the list; empty or null
		 * data lists are skipped, leaving the list view unattached.
		 */
		public void apply(BaseCustomDialog dialog) {
			if (mOnClickItemListener != null) {
				dialog.setOnItemClickListener(mOnClickItemListener);
			}
			
			dialog.setInfoInLeft(mInfoInLeft);
			if (mTitleText != null) {
				dialog.setTitleText(mTitleText);
			}
			if (mTitleTextResId != -1) {
				dialog.setTitleText(mTitleTextResId);
			}
			if (mTitleColorResId != -1) {
				dialog.setTitleColor(mTitleColorResId);
			}
			if (mTitleSizeResId != -1) {
				dialog.setTitleSizeInPx(mTitleSizeResId);
			}
			if (mDataList != null && !mDataList.isEmpty()) {
				dialog.setDataList(mDataList);
			}
			dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutsider);
		}
	}
	
}
