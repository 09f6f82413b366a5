/*
 * Base class for the app's fragments. It wraps each subclass's content view in a shared shell
 * holding a custom action bar, a yellow notification bar, an empty/error layout and a progress
 * overlay. It implements the IBBSView callbacks by switching which of these parts is visible, and
 * it forwards Android lifecycle callbacks to overridable bbs* hooks. It also ties message
 * listeners to the fragment's life: the network-status listener is registered in
 * onActivityCreated, listeners added through registerListener are tracked, and all of them are
 * unregistered in onDetach.
 */
package com.miui.miuibbs.base.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.base.IBBSView;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.base.eventbus.intent.MessageType;
import com.miui.miuibbs.base.notification.NotificationType;
import com.miui.miuibbs.base.notification.YellowBar;
import com.miui.miuibbs.business.advertisement.AdView;
import com.miui.miuibbs.business.maintab.CustomActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BBSBaseFragment extends Fragment implements IBBSView{
	private FrameLayout flContainer;
	private FrameLayout flBelowActionBarContainer;
	protected CustomActionBar customActionBar; 
	private FrameLayout flProgressBar;
	
	private RelativeLayout rlEmpty;
	private TextView tvEmptyHint;
	
	private YellowBar yellowBar;
	
	//存放fragment中需要注册的消息
	private List<IntentResultEventListener> mListeners = new ArrayList<IntentResultEventListener>();
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A non-null state means the fragment is being recreated, so the saved state is parsed
		// instead of the arguments; getArguments returns null when no arguments were set.
		if(savedInstanceState != null){
			ParseRecoverData(savedInstanceState);
		}else{
			Bundle tArguments = getArguments();
			parseDeliverData(tArguments);
		}
	}
	
	//sub class should override this method
	protected void ParseRecoverData(@Nullable Bundle savedInstanceState) {
		
	}
	
	//if a fragment needs parse components data, which are delivered from other components,
	//it should override this method;
	protected void parseDeliverData(Bundle arguments) {
		
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			Bundle savedInstanceState) {
		View tRootView = inflater.inflate(R.layout.bbs_base_fragment_layout, container, false);
		customActionBar = (CustomActionBar) tRootView.findViewById(R.id.customActionBar);
		flContainer = (FrameLayout) tRootView.findViewById(R.id.flContainer);
		flBelowActionBarContainer = (FrameLayout) tRootView.findViewById(R.id.flBelowActionBarContainer);
		rlEmpty = (RelativeLayout) tRootView.findViewById(R.id.list_empty);
		tvEmptyHint = (TextView) tRootView.findViewById(R.id.empty_hint);
		flProgressBar = (FrameLayout) tRootView.findViewById(R.id.flProgressBar);

		yellowBar = new YellowBar(getActivity());
		((FrameLayout)tRootView.findViewById(R.id.flYellowBar)).addView(yellowBar);
		
		// The content goes into exactly one of the two containers and the other is hidden.
		// isFullContentScreen must give the same answer for the fragment's whole life, because
		// onDestroyView and openBusinessPage ask it again to pick the container.
		if(isFullContentScreen()){
			flContainer.addView(createView(inflater, flContainer, savedInstanceState));
			flContainer.setVisibility(View.VISIBLE);
			flBelowActionBarContainer.setVisibility(View.GONE);
		}else{
			flBelowActionBarContainer.addView(createView(inflater, flBelowActionBarContainer, savedInstanceState));
			flBelowActionBarContainer.setVisibility(View.VISIBLE);
			flContainer.setVisibility(View.GONE);
		}
		
		rlEmpty.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onClickEmptyLayout();
			}
			
		});
		
		return tRootView;
	}
	
	//sub class should implement this method to create view which is the content of the fragment  
	protected abstract View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The subclass hook runs after initCustomActionBar, so bbsViewCreated can use the action
		// bar as that method left it.
		initCustomActionBar();
		bbsViewCreated(view, savedInstanceState);
	}
	
	//sub class should implement this method to init custom action bar
	protected abstract void initCustomActionBar();
	
	protected void bbsViewCreated(View view, @Nullable Bundle savedInstanceState) {}

	
	public void initYellowBarTypes(NotificationType[] types) {
		yellowBar.initYellowBarTypes(types);
	}

	public void updateYellowBar() {
		yellowBar.update();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerNetStatusChangeEvent();
		bbsActivityCreated(savedInstanceState);
	}
	
	protected void bbsActivityCreated(@Nullable Bundle savedInstanceState) {}
	
	private void registerNetStatusChangeEvent() {
		IntentMessageManager.getInstance().registerEvent(mNetStatusChangeListener);
	}
	/**
	 * The no-arg constructor leaves the key field null; overriding getKeyIdentifier supplies the
	 * net-status key, so registerEvent's non-empty check passes. A "connected" status calls
	 * onNetworkConnected only while the empty layout is visible, for example after networkError.
	 * "disconnected" always calls onNetworkDisconnected, and any other value, or a missing one, is
	 * ignored.
	 */
	private IntentResultEventListener mNetStatusChangeListener = new IntentResultEventListener(){
		@Override
		public void handleIntentResult(HashMap<String, String> params) {
			String tNetStatus = params.get("net_status");
			if("connected".equals(tNetStatus)) {
				if((null != rlEmpty && rlEmpty.getVisibility()==View.VISIBLE)) {
					onNetworkConnected();
				}
			} else if ("disconnected".equals(tNetStatus)){
				onNetworkDisconnected();
			}
		}
		public String getKeyIdentifier() {
			return MessageType.MSG_TYPE_NET_STATUS_CHANGE;
		}
	};
	
	protected void onNetworkConnected() {}
	
	protected void onNetworkDisconnected() {}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// 这个方法是Fragment隐藏状态有变化时，系统通知调用的
		super.onHiddenChanged(hidden);
		// Calling onResume and onPause directly makes bbsResume and bbsPause also run when the
		// fragment is shown or hidden. Those hooks can therefore run several times without the
		// fragment being stopped.
		if (!hidden) {
			// fragment恢复显示时会调用此方法
			onResume();
		} else {
			// fragment隐藏时调用此方法
			onPause();
		}
	} 

	@Override
	public void onStart() {
		super.onStart();
		bbsStart();
	}
	
	protected void bbsStart() {}

	@Override
	public void onResume() {
		super.onResume();
		bbsResume();
	}
	
	protected void bbsResume() {}

	@Override
	public void onPause() {
		super.onPause();
		bbsPause();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	protected void bbsPause() {}
	
	@Override
	public void onStop() {
		super.onStop();
		bbsStop();
	}
	
	protected void bbsStop() {}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(isFullContentScreen()){
			unbindDrawables(flContainer);
		}else{
			unbindDrawables(flBelowActionBarContainer);
		}
		
		bbsDestroyView();
	}
	
	protected void bbsDestroyView() {}
	
	/**
	 * Clears each background drawable's callback and removes the children, depth first.
	 * AdapterView subclasses are not descended into, because their removeAllViews throws
	 * UnsupportedOperationException; only their own background is cleared.
	 */
	public void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
     	for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			  unbindDrawables(((ViewGroup) view).getChildAt(i));
        }
        ((ViewGroup) view).removeAllViews();
     }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		bbsDestroy();
	}
	
	protected void bbsDestroy() {}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Tracked listeners are unregistered and the list is cleared, so a later re-attach starts
		// empty. The network listener is removed on its own because it is never put in mListeners.
		IntentMessageManager.getInstance().unRegisterEventAll(mListeners);
		mListeners.clear();
		IntentMessageManager.getInstance().unRegisterEvent(mNetStatusChangeListener);
		bbsDetach();
	}
	
	protected void bbsDetach() {}

	@Override
	public Context getContext() {
		return getActivity();
	}
	
	@Override
	public boolean isDestroy() {
		// True whenever no activity hosts the fragment, such as before attach or after detach.
		return (getActivity() == null);
	}
	
	@Override
	public void dataParseError(String pathKey, String msg) {
		// Shows the message in the empty layout and hides both containers; a click on that layout
		// calls onClickEmptyLayout, and openBusinessPage restores the content.
		rlEmpty.setVisibility(View.VISIBLE);
		tvEmptyHint.setText(msg);
		flContainer.setVisibility(View.GONE);
		flBelowActionBarContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void networkError(String pathKey, String msg) {
		rlEmpty.setVisibility(View.VISIBLE);
		tvEmptyHint.setText(msg);
		flContainer.setVisibility(View.GONE);
		flBelowActionBarContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void openBusinessPage() {
		// Shows only the container chosen in onCreateView and hides the empty layout; the progress
		// overlay is left as it is.
		if(isFullContentScreen()){
			flContainer.setVisibility(View.VISIBLE);
		}else{
			flBelowActionBarContainer.setVisibility(View.VISIBLE);
		}
		rlEmpty.setVisibility(View.GONE);
	}
	
	@Override
	public boolean needProgress(String pathKey, boolean isRefresh) {
		return false;
	}
	
	@Override
	public void showProgress(String pathKey) {
		// Hides the content and the empty layout. hideProgress hides only the overlay, so the
		// content stays hidden until openBusinessPage or an error callback runs.
		flProgressBar.setVisibility(View.VISIBLE);
		rlEmpty.setVisibility(View.GONE);
		flContainer.setVisibility(View.GONE);
		flBelowActionBarContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void hideProgress(String pathKey) {
		flProgressBar.setVisibility(View.GONE);
	}
	
	protected boolean isFullContentScreen(){
		return false;
	}
	
	protected abstract void onClickEmptyLayout();
	
	//发消息
	public void sendMessage(IntentResultEvent intentResultEvent){
		if(null != intentResultEvent){
			IntentMessageManager.getInstance().postMessage(intentResultEvent);
		}
	}
	
	//注册消息
	public void registerListener(IntentResultEventListener eventListener){
		// A null listener, or one already tracked, is skipped. A listener with an empty key is
		// still tracked here even though the manager refuses it.
		if(null != eventListener && !mListeners.contains(eventListener)){
			mListeners.add(eventListener);
			IntentMessageManager.getInstance().registerEvent(eventListener);
		}
	}
	
	public View getViewCanScrollTop() {
		return null;
	}
	
	/**
	 * try to scroll top 
	 */
	public void scrollTop() {
		View vScrollTopViews = getViewCanScrollTop();
		if (vScrollTopViews != null) {
			if(vScrollTopViews instanceof ListView) {
				ListView listView = (ListView)vScrollTopViews;
				// A zero-distance smooth scroll ends any fling in progress, so the fling cannot
				// carry the list away from position 0 after setSelection.
				listView.smoothScrollBy(0, 0);
				listView.setSelection(0);
			}else if (vScrollTopViews instanceof WebView){
				WebView webView = (WebView)vScrollTopViews;
				webView.flingScroll(0, 0);
				webView.scrollTo(0, 0);
			}
		}
	}

	/**
	 * when click the selected item on main tab(first level tab)
	 */
	public void clickHasSelectedItem() {
		scrollTop();
	}
	
	public void statisticsAdExposure() {
		statisticsAdExposure(null);
	}
	
	public void statisticsAdExposure(AdView adView) {
		// Does nothing unless a subclass returns its list from getAdParentListView. When adView is
		// null, each AdView among the list's current child views gets setAdExposure(false) and
		// then track; otherwise only the given adView is tracked, without the reset.
		ListView listView = getAdParentListView();
		if(null != listView) {
			// if ad is not null,just track adview's exposure
			if (adView != null) {
				adView.track(listView);
			} else {
				int tChildCount = listView.getChildCount();
				for (int i = 0; i < tChildCount; i++) {
					View vChildView = listView.getChildAt(i);
					if(vChildView instanceof AdView) {
						((AdView) vChildView).setAdExposure(false);
						((AdView) vChildView).track(listView);
					}
				}
			}
		}
	}
	
	public ListView getAdParentListView() {
		//when ad in the list, need to do something
		return null;
	}

	public void updateWhenActivityResume() {
		//when click main tab, need to do something
	}
	
	public void updateWhenActivityPause() {
		//when user click other tab, need to do something
	}
}
