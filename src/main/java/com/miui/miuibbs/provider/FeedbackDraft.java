/*
 * Holds a feedback draft: forum ID, type ID, subject, options text, attachment URIs and an
 * optional bug report URI. It converts to and from JSON through a Gson instance from GsonUtil:
 * toJson serialises this object's fields, and fromJson builds a draft from such text.
 */
package com.miui.miuibbs.provider;

import android.net.Uri;

import com.miui.miuibbs.util.GsonUtil;

//including the information of fid, typeId, subject, options, attachments and bugreport
public class FeedbackDraft {
    /**
     * Marker fid "-1"; nothing in this class assigns it to a draft.
     */
    public static final String DEFAULT_FID = "-1";

    private String fid;
    private String typeId;
    private String subject;
    private String options;
    private Uri[] attachUris;
    private Uri bugreport;
    
    /**
     * Leaves typeId null. bugreport stays null in both constructors until setBugreport is called.
     */
    public FeedbackDraft(String fid, String subject, String options, Uri[] attachUris) {
        this.fid = fid;
        this.subject = subject;
        this.options = options;
        // Keeps the caller's array rather than a copy, so later changes to it show in the draft
        // and in getAttachUris.
        this.attachUris = attachUris;
    }
    
    public FeedbackDraft(String fid, String typeId, String subject,
            String options, Uri[] attachUris) {
        super();
        this.fid = fid;
        this.typeId = typeId;
        this.subject = subject;
        this.options = options;
        this.attachUris = attachUris;
    }

    public static FeedbackDraft fromJson(String json) {
        return GsonUtil.newGson().fromJson(json, FeedbackDraft.class);
    }

    public String getFid() {
        return fid;
    }

    public String getSubject() {
        return subject;
    }

    public String getOptions() {
       return options;
    }
    
    public Uri[] getAttachUris() {
        return attachUris;
    }

    public Uri getBugreport() {
        return bugreport;
    }

    public String getTypeId() {
        return typeId;
    }
    
    public void setBugreport(Uri bugreport) {
        this.bugreport = bugreport;
    }

    public String toJson() {
        return GsonUtil.newGson().toJson(this);
    }
    
}
