/*
 * Routes string-keyed messages to listeners inside the app through BBSEventBus. postMessage puts
 * an IntentResultEvent on the bus, and the bus calls onMessageEvent on the main thread.
 * onMessageEvent then hands the event's params to every registered listener whose key identifier
 * equals the event's key. A single shared instance owns the listener list and subscribes itself to
 * the bus when it is built.
 */
package com.miui.miuibbs.base.eventbus.intent;

import com.miui.miuibbs.base.eventbus.BBSEventBus;
import com.miui.miuibbs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntentMessageManager {
	private static volatile IntentMessageManager instance = null;
	private ArrayList<IntentResultEventListener> listeners;
	
	private IntentMessageManager(){
		listeners = new ArrayList<IntentResultEventListener>();
		// A failed registration is printed and swallowed; postMessage then sees isRegistered
		// return false and drops every message.
		try{
			//register the subscriber .Fail safe
			if (!BBSEventBus.getDefault().isRegistered(this)) {
				BBSEventBus.getDefault().register(this);    
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static IntentMessageManager getInstance(){
		// Double-checked locking: the volatile field keeps another thread from seeing an instance
		// that is only partly built.
		if(instance == null){
			synchronized (IntentMessageManager.class) {
				if(instance == null)
					instance = new IntentMessageManager();
			}
		}
		return instance;
	}
	
	//增加Message监听者
	public synchronized void registerEvent(IntentResultEventListener event){
		// A listener with an empty key, or one already present by equals, is ignored, so each
		// listener is held at most once.
		if(!listeners.contains(event) && StringUtils.notEmpty(event.getKeyIdentifier())){
			listeners.add(event);
		}
	}
	
	//去掉Message监听者
	public synchronized void unRegisterEvent(IntentResultEventListener event){
		// Removes every entry equal to the argument; counting down keeps the indices of entries
		// not yet visited stable after a removal.
		for(int i=listeners.size()-1; i>-1; i--){
			if(listeners.get(i).equals(event)){
				listeners.remove(i);
			}
		}
	}
	
	//去掉全部监听者
	public synchronized void unRegisterEventAll(List<IntentResultEventListener> list){
		if(list == null || list.isEmpty()){
			return;
		}
		for(IntentResultEventListener event:list){
			unRegisterEvent(event);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(IntentResultEvent evt) {
		if(evt!=null){
			// Counting down lets a handler remove its own entry without the next listener being
			// skipped; every listener sharing the key receives the same params.
			for(int i=listeners.size()-1; i>-1; i--){
				if(listeners.get(i).getKeyIdentifier().equals(evt.mKeyIdentifier)){
					listeners.get(i).handleIntentResult(evt.getParams());
				}
			}
		}
	}
	
	//发消息
	public void postMessage(IntentResultEvent evt){
		try{
			if(true == BBSEventBus.getDefault().isRegistered(this)){
				BBSEventBus.getDefault().post(evt);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//发送消息类型，不需要参数
	public static void postMessageWithNoParam(String msgType){
		if(StringUtils.isEmpty(msgType)){
			return;
		}
		IntentResultEvent tIntentResultEvent = new IntentResultEvent(msgType);
		IntentMessageManager.getInstance().postMessage(tIntentResultEvent);
	}
}
