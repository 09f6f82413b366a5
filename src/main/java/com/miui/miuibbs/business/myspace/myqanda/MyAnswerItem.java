/*
 * Holds one answer: its text, the question thread it was posted under, and its dateline as a
 * string that the adapter reads as seconds. The public static strings hold key names for these
 * values plus one for uid.
 */
package com.miui.miuibbs.business.myspace.myqanda;

public class MyAnswerItem {
  private String message;
  private MyQuestionItem thread;
  private String dateline;

  public MyQuestionItem getThreadInfo() {
    return thread;
  }

  public String getMessage() {
    return message;
  }

  public String getDateline() {
    return dateline;
  }

  public static String UID = "uid";
  public static String THREAD = "thread";
  public static String MESSAGE = "message";
  public static String DATELINE = "dateline";
}
