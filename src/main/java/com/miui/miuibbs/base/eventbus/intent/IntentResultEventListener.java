/*
 * Base class for message receivers: the key identifier picks which events reach
 * handleIntentResult.
 */
package com.miui.miuibbs.base.eventbus.intent;

import java.util.HashMap;

public abstract class IntentResultEventListener {
	private String mKeyIdentifier;
	
	/**
	 * Leaves the key null, so registerEvent refuses it unless getKeyIdentifier is overridden.
	 */
	public IntentResultEventListener() {}
	
	public IntentResultEventListener(String keyIdentifier) {
		this.mKeyIdentifier = keyIdentifier;
	}
	
	public String getKeyIdentifier() {
		return mKeyIdentifier;
	}
	
	public abstract void handleIntentResult(HashMap<String, String> params);
}
