/*
 * Lazily created singleton that builds notices for feedback upload progress, success and failure
 * and for a failed bug report dump, caching each built Notification under its id constant.
 * showNotification reuses a cached notice or builds one through the matching builder, then posts
 * it; cancel removes both the posted and the cached notice. The application context is held in a
 * SoftReference; when it has been cleared, the builders reset sInstance and return without posting
 * content. The draft given through setFeedbackDraft supplies the forum id and JSON placed in the
 * success and retry intents.
 */
package com.miui.miuibbs.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.provider.FeedbackDraft;
import com.miui.miuibbs.utility.DeviceManager;

import java.lang.ref.SoftReference;

public class BbsNotificationManager {
	public static final int UPLOADING_FEEDBACK_NOTIFICATION = 0x1;
	public static final int UPLOAD_FEEDBACK_FAILED_NOTIFICATION = 0x2;
	public static final int UPLOAD_FEEDBACK_SUCCESS_NOTIFICATION = 0x3;
	public static final int DUMP_BUGREPORT_FAILED_NOTIFICATION = 0x4;
	private static final String CHANNEL_ID = "miuibbs_001";
	
	private static BbsNotificationManager sInstance;
	private SoftReference<Context> mContextRef;
	private NotificationManager mNotificationManager;
	private SparseArray<Notification> mNotificationMap;
	private FeedbackDraft mFeedbackDraft;
	
	
	/**
	 * Only a context that is still reachable creates the system service and the cache that the
	 * other methods use.
	 */
	private BbsNotificationManager() {
		Context tContext = BbsApplication.getContext();
		mContextRef = new SoftReference<Context>(tContext);
		if (mContextRef.get() != null) {
			mNotificationManager = (NotificationManager) mContextRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationMap = new SparseArray<Notification>();
		} else {
			sInstance = null;
		}
	}
	
	public static BbsNotificationManager getInstance() {
		if (sInstance == null) {
			sInstance = new BbsNotificationManager();
		}
		return sInstance;
	}
	
	
	/**
	 * Progress is always rebuilt because its text and bar change with each percent; the other ids
	 * reuse their cached notice, so its intent keeps the draft from when it was first built until
	 * cancel clears it.
	 */
	public void showNotification(int notificationId, int percent) {
		Notification tNotification = mNotificationMap.get(notificationId);
		if (tNotification == null || notificationId == UPLOADING_FEEDBACK_NOTIFICATION) {
			if (mContextRef.get() == null) {
				sInstance = null;
				return;
			}
			
			switch (notificationId) {
            	case UPLOADING_FEEDBACK_NOTIFICATION:
            		getProgressNotification(percent);
            		break;
            		
            	case UPLOAD_FEEDBACK_FAILED_NOTIFICATION:
            		getUploadFailedNotification();
            		break;
            		
            	case UPLOAD_FEEDBACK_SUCCESS_NOTIFICATION:
            		getUploadSuccessNotification();
            		break;
            		
            	case DUMP_BUGREPORT_FAILED_NOTIFICATION:
            		getBugreportFailedNotification();
            	default:
            		break;
			}
			// Reads back what the builder stored, since the builders return nothing and put the
			// notice in the cache themselves.
			tNotification = mNotificationMap.get(notificationId);
		}
        mNotificationManager.notify(notificationId, tNotification);
    }
	
	/**
	 * Builds a determinate bar out of 100; for percent 40 the text is the uploading string
	 * followed by "40%".
	 */
	private void getProgressNotification(int percent) {
		if (mContextRef.get() == null) {
			sInstance = null;
			return;
		} else {
			Notification.Builder builder = new Notification.Builder(mContextRef.get());
			builder.setSmallIcon(R.mipmap.ic_app)
	    	   .setContentTitle(mContextRef.get().getResources().getString(R.string.upload_feedback))
	    	   .setContentText(mContextRef.get().getResources().getString(R.string.uploading) + percent + "%")
	    	   .setWhen(System.currentTimeMillis())
	    	   .setProgress(100, percent, false);
			// The channel id is set only where DeviceManager.isHighVersion() reports true.
			if (DeviceManager.isHighVersion()) {
			    builder.setChannelId(CHANNEL_ID);
			}
			Notification notification = builder.build();
			// Assigning FLAG_NO_CLEAR replaces the builder's flags, so the user cannot swipe the
			// progress notice away while the upload runs.
			notification.flags = Notification.FLAG_NO_CLEAR;
			mNotificationMap.put(UPLOADING_FEEDBACK_NOTIFICATION, notification);
		}
	}
    
    private void getUploadSuccessNotification() {
    	if (mContextRef.get() == null) {
    		sInstance = null;
    		return;
    	} else {
    		Notification.Builder builder = new Notification.Builder(mContextRef.get());
    		builder.setSmallIcon(R.mipmap.ic_app)
			   .setContentTitle(mContextRef.get().getResources().getString(R.string.upload_success))
			   .setContentText(mContextRef.get().getResources().getString(R.string.click_to_see))
			   .setWhen(System.currentTimeMillis());
			if (DeviceManager.isHighVersion()) {
			    builder.setChannelId(CHANNEL_ID);
			}
			Notification notification = builder.build();
			// Auto-cancel removes the notice when tapped; the tap opens ForumViewActivity on the
			// topic list of the draft's forum id.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Bundle options = new Bundle();
	    	options.putString("show_ad_activity", "NOT_SHOW_POP_ADV");
			Intent tIntent = new Intent(mContextRef.get(), ForumViewActivity.class).setAction("show_topic_list").putExtra("fid", mFeedbackDraft.getFid());
	    	// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 for this
	    	// activity, so the extras always carry the current draft's forum id.
	    	PendingIntent pIntent = PendingIntent.getActivity(mContextRef.get(), 0, tIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.contentIntent = pIntent;
			mNotificationMap.put(UPLOAD_FEEDBACK_SUCCESS_NOTIFICATION, notification);
		}
	}
    
    private void getUploadFailedNotification() {
    	if (mContextRef.get() == null) {
    		sInstance = null;
    		return;
    		
    	} else {
    		Notification.Builder builder = new Notification.Builder(mContextRef.get());
    		builder.setSmallIcon(R.mipmap.ic_app)
			   .setContentTitle(mContextRef.get().getString(R.string.upload_fail))
			   .setContentText(mContextRef.get().getString(R.string.network_is_unavailable));
            
			if (DeviceManager.isHighVersion()) {
			    builder.setChannelId(CHANNEL_ID);
			}
			
			Intent tSyncIntent = new Intent(mContextRef.get(), SyncService.class);
			// The retry action restarts the post_feedback work in SyncService with the saved draft
			// and without collecting a new bug report.
			tSyncIntent.setAction("post_feedback").putExtra("feedback_draft", mFeedbackDraft.toJson()).putExtra("need_bugreport", false);
			
			// Each failure notice uses its own request code, so each keeps its own PendingIntent
			// and extras.
			PendingIntent tIntentRetry = PendingIntent.getService(mContextRef.get(), UPLOAD_FEEDBACK_FAILED_NOTIFICATION, tSyncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
    		Notification.Action action = new Notification.Action(R.mipmap.ic_app, mContextRef.get().getString(R.string.retry), tIntentRetry);
    		builder.addAction(action);
    		
            Bundle bundle = new Bundle();
            bundle.putBoolean("miui.showAction", true);
            builder.setExtras(bundle);
            
    		Notification tNotification = builder.build();
    		tNotification.flags = Notification.FLAG_AUTO_CANCEL;
    		
    		mNotificationMap.put(UPLOAD_FEEDBACK_FAILED_NOTIFICATION, tNotification);
		}
    }
    
    /**
     * Same retry layout as the upload failure, but need_bugreport is true so the retry collects a
     * report again; a missing draft is sent as an empty string.
     */
    private void getBugreportFailedNotification() {
    	if (mContextRef.get() == null) {
    		sInstance = null;
    		return;
    		
    	} else {
    		Notification.Builder builder = new Notification.Builder(mContextRef.get());
    		builder.setSmallIcon(R.mipmap.ic_app)
			   .setContentTitle(mContextRef.get().getString(R.string.upload_fail))
			   .setContentText(mContextRef.get().getString(R.string.fail_to_get_bugreport));
            
			if (DeviceManager.isHighVersion()) {
			    builder.setChannelId(CHANNEL_ID);
			}
			
			Intent tSyncIntent = new Intent(mContextRef.get(), SyncService.class);
			tSyncIntent.setAction("post_feedback").putExtra("feedback_draft", mFeedbackDraft == null ? "" : mFeedbackDraft.toJson()).putExtra("need_bugreport", true);
			
			PendingIntent tIntentRetry = PendingIntent.getService(mContextRef.get(), 0, tSyncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
            builder.addAction(R.mipmap.ic_app, mContextRef.get().getString(R.string.retry), tIntentRetry);
            
            Bundle bundle = new Bundle();
            bundle.putBoolean("miui.showAction", true);
            builder.setExtras(bundle);
            
            Notification tNotification = builder.build();
    		tNotification.flags = Notification.FLAG_AUTO_CANCEL;
    		mNotificationMap.put(DUMP_BUGREPORT_FAILED_NOTIFICATION, tNotification);    		
    	}
    }
    
    /**
     * Clearing the cache as well makes the next showNotification for this id rebuild the notice
     * with the current draft.
     */
    public void cancel(int notificationId) {
    	mNotificationManager.cancel(notificationId);
    	mNotificationMap.remove(notificationId);
    }
    
    public BbsNotificationManager setFeedbackDraft(FeedbackDraft feedbackDraft) {
    	mFeedbackDraft = feedbackDraft;
    	return this;
    }
    
}
