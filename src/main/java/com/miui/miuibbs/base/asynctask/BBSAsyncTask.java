/*
 * Wraps AsyncTask so subclasses supply only doTaskInBackground and onTaskFinished. A task built
 * with a non-null MessageSequenceId registers with TasksManager and unregisters when it finishes
 * or is cancelled, so TasksManager.cancelTask can stop it by id.
 */
package com.miui.miuibbs.base.asynctask;

import android.os.AsyncTask;

import com.miui.miuibbs.BbsApplication;

public abstract class BBSAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Stays null when the constructor gets a null id, so isIdMatch is false for every id and the
     * task is never registered.
     */
    private MessageSequenceId mId = null;

    public BBSAsyncTask(MessageSequenceId id) {
        if (id != null) {
            mId = id;
            TasksManager.getInst().addTask(this);
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        Result result = null;
        try {
            result = doTaskInBackground(params);
        } catch (OutOfMemoryError e) {
            // 如果在后台运行时，系统内存不足，请手动调用 onLowMemory 方法
            BbsApplication.getContext().onLowMemory();
            result = doTaskInBackground(params);
        } catch (Throwable e) {
            // catch exception, do nothing
        }
        // Any other Throwable leaves result null, so onTaskFinished then receives null.
        return result;
    }

    boolean isIdMatch(MessageSequenceId id) {
        return (id != null && id.equals(mId));
    }

    @Override
    protected final void onPostExecute(Result result) {
        super.onPostExecute(result);
        onTaskFinished(result);
        TasksManager.getInst().removeTask(this);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        onTaskCancelled();
        TasksManager.getInst().removeTask(this);
    }

    protected void onTaskCancelled() {
    }

    protected abstract Result doTaskInBackground(Params... params);

    protected abstract void onTaskFinished(Result result);
}
