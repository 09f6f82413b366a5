package com.miui.miuibbs.business.qanda.askquestion;

import java.io.Serializable;

/**
 * What a new question sends, handed to the sending service as the "message" extra. special "3"
 * marks a reward question and rewardprice its reward ("0" for none).
 */
public class AskQuestionRequestParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public String subject;
    public String message;
    public String fid;
    public String fromClient;
    public String feedbackId;
    public String special;
    public String rewardprice;

    public AskQuestionRequestParams(String subject, CharSequence message) {
        this.subject = subject;
        this.message = message == null ? "" : message.toString();
    }
}
