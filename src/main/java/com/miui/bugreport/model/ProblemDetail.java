/*
 * Holds one problem entry: an id, title and text, plus a description, a solution and a hot value,
 * all through getters and setters. Only id, title and text travel through a Parcel; the other
 * three are not written, so a parcelled copy has null description and solution and a hot value of
 * 0.
 */
package com.miui.bugreport.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 说明: 问题详情 <br/>
 */
public class ProblemDetail implements Parcelable {

    /**问题描述**/
    private String mProblemDescrition;

    /**解决方案**/
    private String mProblemSolution;
    /**热门**/
    private int mHot ;
    public static final int HOT = 1 ;

    public String getmProblemDescrition() {
        return mProblemDescrition;
    }

    public void setmProblemDescrition(String mProblemDescrition) {
        this.mProblemDescrition = mProblemDescrition;
    }

    public String getmProblemSolution() {
        return mProblemSolution;
    }

    public void setmProblemSolution(String mProblemSolution) {
        this.mProblemSolution = mProblemSolution;
    }

    public int getHot() {
        return mHot;
    }

    public void setHot(int mHot) {
        this.mHot = mHot;
    }

    /** 问题Id */
    private int mProblemId;

    /** 问题描述标题 */
    private String mProblemTitle;

    /** 问题内容 */
    private String mProblemText;

    public ProblemDetail() {

    }

    /**
     * Only mHot equal to HOT counts as hot; any other value, including the default 0, reads as not
     * hot.
     */
    public boolean isHot(){
        return HOT == this.mHot ;
    }

    /**
     * Reads an int then two strings in the order writeToParcel writes them; changing one side
     * without the other shifts the fields.
     */
    public ProblemDetail(Parcel source){
        mProblemId = source.readInt();
        mProblemTitle = source.readString();
        mProblemText = source.readString();
    }

    public int getId() {
        return mProblemId;
    }

    public void setId(int id) {
        mProblemId = id;
    }

    public String getTitle() {
        return mProblemTitle;
    }

    public void setTitle(String title) {
        mProblemTitle = title;
    }

    public String getText() {
        return mProblemText;
    }

    public void setText(String text) {
        mProblemText = text;
    }

    /**
     * Same effect as the three single setters; description, solution and hot are left unchanged.
     */
    public void setProblemDetail(int id, String title, String text) {
        mProblemId = id;
        mProblemTitle = title;
        mProblemText = text;
    }

    @Override
    public String toString() {
        // Returns only the title, which is null until setTitle, setProblemDetail or the Parcel
        // constructor sets it.
        return mProblemTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mProblemId);
        dest.writeString(mProblemTitle);
        dest.writeString(mProblemText);
    }

    public static final Creator<ProblemDetail> CREATOR = new Creator<ProblemDetail>() {

        @Override
        public ProblemDetail createFromParcel(Parcel source) {
            return new ProblemDetail(source);
        }

        @Override
        public ProblemDetail[] newArray(int size) {
            return new ProblemDetail[size];
        }
    };
}
