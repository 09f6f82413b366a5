/*
 * Reacts to push notifications from the MiPush SDK in two ways. When a notification is tapped, its
 * content is parsed as a JSON Response and the notify id picks the screen to open. Id 1 opens the
 * response URL as an ad-capable forum view. Ids 2 and 3 open a message or notification page in
 * MySpaceActivity, chosen by the response's type string. When a notification arrives, ids 2 and 3
 * instead ask SyncService to fetch fresh messages or notifications, so the data is ready before
 * the user taps.
 */
package com.miui.miuibbs.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.myspace.MySpaceActivity;
import com.miui.miuibbs.provider.Response;
import com.miui.miuibbs.util.ActionUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class GetMessageReceiver extends PushMessageReceiver {
	
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    	int messageType = message.getMessageType();
    	Gson gson = new Gson();
    	Response response;
    	try {
    		response = gson.fromJson(message.getContent(), Response.class);
    	} catch (JsonParseException e) {
    		return;
    	}
    	// Gson returns null for null or empty content, so there is nothing to route on.
    	if (response == null) {
    		return;
    	}
    	String type = response.getType();
    	// Only message types 0, 2 and 3 are routed on click; any other type is ignored.
    	if(0 == messageType ||
    			3 == messageType ||
    			 2 == messageType) {
    	switch (message.getNotifyId()) {
		case 1: {
			 Bundle extras = new Bundle();
             // These extras go to ActionUtil.viewUrl along with the URL, naming ForumViewActivity
             // under "show_ad_activity" and setting "force_show_adv".
             extras.putString("show_ad_activity", ForumViewActivity.class.getName());
             extras.putBoolean("force_show_adv", true);
             ActionUtil.viewUrl(
		 					 				context,
		 					 				response.getUrl(),
		 					 				Intent.FLAG_ACTIVITY_NEW_TASK,
		 					 				true,
		 					 				extras);
			break;
		}
		case 2: {
			Uri uri = null;
			// "pm" maps to private messages and "grouppm" to public ones. Any other type leaves
			// uri null, and the tap then opens nothing.
			if("pm".equals(type)) {
				uri = MySpaceActivity.sPrivateMessageUri;
			}else if("grouppm".equals(type)) {
				uri =  MySpaceActivity.sPublicMessageUri;
			}
			if(uri != null) {
				ActionUtil.viewUrl(
						context,
						uri.toString(),
						Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			break;
		}
		
		case 3: {
			Uri uri = null;
			// "notice" maps to private notifications and "system" to public ones; other types open
			// nothing.
			if("notice".equals(type)) {
				uri = MySpaceActivity.sPrivateNotificationUri;
			}else if("system".equals(type)) {
				uri =  MySpaceActivity.sPublicNotificationUri;
			}
			if(uri != null) {
				ActionUtil.viewUrl(
						context,
						uri.toString(),
						Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			break;
		}
		default: 
			break;
		}
    	}
    }
    
 
  
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
    	int messageType = miPushMessage.getMessageType();
    	// Unlike the click handler, arrival handling skips message type 0 and acts only on types 2
    	// and 3.
    	if(3 == messageType || 2 == messageType) {
    		switch (miPushMessage.getNotifyId()) {
    		case 2: {
				// Id 2 covers both "pm" and "grouppm", so private conversations and public
				// messages are both fetched.
				context.startService(new Intent(context, SyncService.class)
		                 	.setAction("fetch_private_conversation"));
				context.startService(new Intent(context, SyncService.class)
		                 	.setAction("fetch_public_message"));
    			break;
    		}
    		
    		case 3: {
				context.startService(new Intent(context, SyncService.class)
		                 	.setAction("fetch_notification"));
    			break;
    		}
    		default: 
    			break;
    		}
    	}
    }

}
