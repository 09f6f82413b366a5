/*
 * Shows a poll and lets the user vote on it, inside a RelativeLayout whose child views must
 * already exist. init(vote) finds those children, totals the option votes and adds one row per
 * option to the option group. Checking a row updates mSelectedIdState, which keeps either one
 * choice or up to the vote's maximum. postVoteResult adds the selection to the local counts,
 * switches the rows to results through update(true, ids), and posts the chosen option ids through
 * the application's Volley queue; the reply only shows a toast. Row child index, holder index,
 * checkbox tag and mOptions position all name the same option.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.Vote;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;

import java.util.HashMap;
import java.util.Map;

public class VoteView extends RelativeLayout
						implements 	CompoundButton.OnCheckedChangeListener,
									View.OnClickListener {
	/**
	 * Set by init: single when the vote allows at most one choice, multiple when it allows more.
	 */
	public static final int CHOICE_MODE_SINGLE = 1;
	public static final int CHOICE_MODE_MULTIPLE = 2;
	
	private ViewGroup mVoteOptionGroup;
	private TextView mVoteTitle;
	private TextView mVoteSumText;
	private Button mSubmit;
	private TextView mMaxChoicesText;
	private TextView mInfo;
	
	private int mVoteSum;
	
	private Vote.Option[] mOptions;
	private int mChoiceMode = CHOICE_MODE_SINGLE;
	private Vote mVote;
	
	/**
	 * Maps a row index (the checkbox tag) to that option's id; the keys also serve as child
	 * indexes into mVoteOptionGroup.
	 */
	private HashMap<Integer, Long> mSelectedIdState = new HashMap<Integer, Long>();

	public VoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public VoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VoteView(Context context) {
		super(context);
	}
	
	/**
	 * Must run before update, postVoteResult or setOnSubmitListener, because it assigns the view
	 * fields they use. For example, a max of 3 gives multiple mode and shows the limit text, while
	 * a max of 1 keeps that text as the layout set it.
	 */
	public void init(Vote vote) {
		mVote = vote;
		
		mVoteOptionGroup = (ViewGroup) findViewById(R.id.vote_option_group);
		mVoteTitle = (TextView)findViewById(R.id.vote_title);
		mVoteSumText = (TextView) findViewById(R.id.topic_vote_number);
		mMaxChoicesText = (TextView) findViewById(R.id.max_choices_num);
		mSubmit = (Button) findViewById(R.id.submit);
		mInfo = (TextView)findViewById(R.id.vote_info);
		
		int maxChoices = mVote.getMaxChoices();
		if (maxChoices > 1) {
			mChoiceMode = CHOICE_MODE_MULTIPLE;
			mMaxChoicesText.setVisibility(View.VISIBLE);
			mMaxChoicesText.setText(getContext().getString(R.string.vote_max_choices, maxChoices));
		} else {
			mChoiceMode = CHOICE_MODE_SINGLE;
		}
		String voteTitle = getContext().getString(R.string.vote_type, FormatUtil.formateChoiceMode(getContext(), maxChoices));
		mVoteTitle.setText(voteTitle);
		
		mOptions = mVote.getOptions();
		
		// The total feeds the percentages and progress bars; for example, counts 4 and 6 give 10,
		// so the first row shows 40%.
		for (Vote.Option mOption : mOptions) {
			this.mVoteSum += mOption.getVotes();
		}
		mVoteSumText.setText(getContext().getString(R.string.vote_sum_number, mVoteSum));
		
		for(int i = 0; i < mOptions.length; i++) {
			inflateOption(i, mOptions[i], mVoteOptionGroup);
		}
	}
	
	private void inflateOption(int i, Vote.Option option, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The row is inflated without being attached, so that its holder and listeners are set up
		// first; the add at the end of this method attaches it.
		View layout = inflater.inflate(R.layout.vote_bar_layout, parent, false);
		
		OptionHolder holder = new OptionHolder(layout);
		layout.setTag(holder);
		layout.setOnClickListener(this);
		holder.index = i;
		holder.title.setText(option.getName());
		holder.votes.setText(FormatUtil.formatNumberal(getContext(), option.getVotes()));
		holder.percent.setText(getPercent(option));
		holder.progress.setProgress(0);
		// The index tag is how onCheckedChanged knows which option a checkbox belongs to.
		holder.checkBox.setTag(i);
		holder.checkBox.setOnCheckedChangeListener(this);
		
		mVoteOptionGroup.addView(layout);
	}
	
	public void update(boolean voted) {
		// The row with the most votes gets the highlight drawables, and every other row gets back
		// its original drawables from the holder.
		int maxId = getMaxOption();
		View layout;
		OptionHolder holder;
		for(int i = 0; i < mVoteOptionGroup.getChildCount(); i++) {
			layout = mVoteOptionGroup.getChildAt(i);
			holder = (OptionHolder) layout.getTag();
			
			if (i == maxId) {
				holder.votes.setBackgroundDrawable(getResources().getDrawable(R.drawable.vote_max_number_style));
				holder.progress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_vote_max));
			} else {
				holder.votes.setBackgroundDrawable(holder.defaultVotesBackground);
				holder.progress.setProgressDrawable(holder.defaultProgressDrawable);
			}
			
			holder.checkBox.setVisibility(voted?View.GONE:View.VISIBLE);
			holder.votes.setVisibility(voted?View.VISIBLE:View.GONE);
			holder.votes.setText(String.valueOf(mOptions[i].getVotes()));
			holder.percent.setVisibility(voted?View.VISIBLE:View.GONE);
			holder.percent.setText(getPercent(mOptions[i]));
			// Integer math truncates, so 1 vote out of 3 fills the bar to 33.
			holder.progress.setProgress(voted?(mOptions[i].getVotes() * 100) / mVoteSum : 0);
		}
		
		mVoteSumText.setText(getContext().getString(R.string.vote_sum_number, mVoteSum));
		mSubmit.setVisibility(voted?View.GONE:View.VISIBLE);
		mInfo.setVisibility(voted?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Adds the voted hint to the title of each row whose option id is in selectedIds, then applies
	 * the general refresh.
	 */
	public void update(boolean voted, long[] selectedIds) {
		OptionHolder holder;
		if(voted && selectedIds != null) {
			for(int j = 0; j < selectedIds.length; j++) {
				for(int i = 0; i < mVoteOptionGroup.getChildCount(); i++) {
					holder = (OptionHolder)mVoteOptionGroup.getChildAt(i).getTag();
					if (mOptions[i].getId() == selectedIds[j]) {
						holder.title.setText(mOptions[i].getName() + getContext().getString(R.string.voted_hint));
					}
				}
			}
		}
		update(voted);
	}
	
	private String getPercent(Vote.Option option) {
		// The cast to double avoids integer division: 4 of 10 votes gives 0.4 rather than 0.
		return FormatUtil.formatPercent((double)option.getVotes() / mVoteSum);
	}
	
	private Response.Listener<String> mPostVoteResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// An empty reply is ignored, and a parse failure is only printed, so no toast appears
			// in either case.
			if (!TextUtils.isEmpty(response)) {
				try {
					Gson gson = new Gson();
					BaseResponse r = gson.fromJson(response, BaseResponse.class);
					
					if (r.isSuccess()) {
						UiUtil.showToast(getContext(), R.string.vote_success_info);
					} else {
						UiUtil.showToast(getContext(), R.string.vote_failed_info);
					}
					
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Does nothing when cookie is null. Otherwise each selected option's count and the total go up
	 * by one locally, and the view shows results before the server replies.
	 */
	public void postVoteResult(String tid, Map<String, String> cookie) {
		if (cookie != null) {
			String[] ids = new String[mSelectedIdState.size()]; 
			long[] ls = new long[mSelectedIdState.size()]; 
			
			int i = 0;
			// ls and ids are filled in the same HashMap key order, so they stay parallel.
			for(Integer index:mSelectedIdState.keySet()) {
				ls[i] = mSelectedIdState.get(index);
				ids[i++] = String.valueOf(mSelectedIdState.get(index));
				mOptions[index].setvotes(mOptions[index].getVotes() + 1);
				mVoteSum += 1;
			}
			update(true, ls);
			
			BbsApplication app = (BbsApplication) getContext().getApplicationContext();
			// The request sends the thread id and the option ids as an array, with the cookie, to
			// the vote-join path.
			app.getQueue().add(
					new CookieRequest(Request.Method.POST, 
							UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_VOTE_JOIN)).toString(),
							UriUtil.queryBuilder()
								.put("tid", 	tid)
								.putArray("options", ids)
									.build(), 
								cookie, mPostVoteResponseListener, 
								null));
		}
	}
	
	/**
	 * A vote can be cast while the submit button shows, i.e. until update(true) marks it voted.
	 */
	public boolean canVote() {
		return mSubmit != null && mSubmit.getVisibility() == View.VISIBLE;
	}

	public int getSelectedCount() {
		return mSelectedIdState.size();
	}
	
	/**
	 * mSubmit is only assigned in init, so this must be called after it.
	 */
	public void setOnSubmitListener(OnClickListener l) {
		mSubmit.setOnClickListener(l);
	}
	
	/**
	 * Because the test is strictly greater-than, the first of any tied rows wins; for example,
	 * votes 5, 7, 7 give index 1. When all counts are zero, the result is index 0.
	 */
	private int getMaxOption() {
		int maxValue = 0;
		int maxIndex = 0;
		
		for(int i = 0; i < mOptions.length; i++) {
			if (mOptions[i].getVotes() > maxValue) {
				maxValue = mOptions[i].getVotes();
				maxIndex = i;
			}
		}
		
		return maxIndex;
	}
	
	/**
	 * Caches a row's child views and their original drawables, so that update can restore rows
	 * that are not the highlighted one.
	 */
	private class OptionHolder {
		public int index;
		public final TextView title;
		public final TextView votes;
		public final TextView percent;
		public final ProgressBar progress;
		public final CheckBox checkBox;
		public final Drawable defaultVotesBackground;
		public final Drawable defaultProgressDrawable;
		
		public OptionHolder(View v) {
			title = (TextView) v.findViewById(android.R.id.title);
			votes = (TextView) v.findViewById(android.R.id.text1);
			percent = (TextView) v.findViewById(android.R.id.text2);
			progress = (ProgressBar) v.findViewById(android.R.id.progress);
			checkBox = (CheckBox) v.findViewById(android.R.id.checkbox);
			// Captured at inflation, before update can swap in the highlight drawables.
			defaultVotesBackground = votes.getBackground();
			defaultProgressDrawable = progress.getProgressDrawable();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Integer tag = (Integer) buttonView.getTag();
		
		// In single mode, checking a box first unchecks any box already selected, so only the new
		// choice stays checked and recorded.
		if (mChoiceMode == CHOICE_MODE_SINGLE) {
			if (isChecked == false) {
				mSelectedIdState.remove(tag);
			} else {
				if(mSelectedIdState.size() > 0) {
					for(int i:mSelectedIdState.keySet()) {
						CheckBox cb = (CheckBox) mVoteOptionGroup.getChildAt(i)
							  .findViewById(android.R.id.checkbox);
						cb.setChecked(false);
					}
				}

				mSelectedIdState.put(tag, mOptions[tag].getId());
			}
		} else {
			// In multiple mode, a check beyond the limit is undone right away. For example, with a
			// max of 2 and two already chosen, a third check reaches the last branch and unchecks
			// itself; that callback then only removes a key that was never added.
			final int MAX_NUM = mVote.getMaxChoices();
			final int SIZE = mSelectedIdState.size();
			if (SIZE < MAX_NUM && isChecked) {
				mSelectedIdState.put(tag, mOptions[tag].getId());
			} else if (SIZE <= MAX_NUM && isChecked == false) {
				mSelectedIdState.remove(buttonView.getTag());
			} else {
				buttonView.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping anywhere on a row toggles its checkbox, and the selection rules are then applied
		// through onCheckedChanged.
		OptionHolder holder = (OptionHolder) v.getTag();
		CheckBox cb = (CheckBox) mVoteOptionGroup.getChildAt(holder.index)
									.findViewById(android.R.id.checkbox);
		cb.setChecked(!cb.isChecked());
	}
	
	
}
