package com.miui.miuibbs.business.qanda.askquestion;

import android.os.Parcel;

import com.miui.miuibbs.provider.PostDraft;

/**
 * What a new question sends, handed to the sending service as the "message" extra: the subject
 * and the message with its pictures, as a topic's draft holds them. special "3" marks a reward
 * question and rewardprice its reward ("0" for none).
 */
public class AskQuestionRequestParams extends PostDraft {
    public String fid;
    public String fromClient;
    public String feedbackId;
    public String special;
    public String rewardprice;

    public AskQuestionRequestParams(String subject, CharSequence message) {
        super(subject, message == null ? "" : message);
    }

    protected AskQuestionRequestParams(Parcel in) {
        super(in);
        fid = in.readString();
        fromClient = in.readString();
        feedbackId = in.readString();
        special = in.readString();
        rewardprice = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fid);
        dest.writeString(fromClient);
        dest.writeString(feedbackId);
        dest.writeString(special);
        dest.writeString(rewardprice);
    }

    public static final Creator<AskQuestionRequestParams> CREATOR = new Creator<AskQuestionRequestParams>() {
        @Override
        public AskQuestionRequestParams createFromParcel(Parcel in) {
            return new AskQuestionRequestParams(in);
        }

        @Override
        public AskQuestionRequestParams[] newArray(int size) {
            return new AskQuestionRequestParams[size];
        }
    };
}
