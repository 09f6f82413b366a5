/*
 * Keeps the registered BBSAsyncTask instances in a singleton list so they can be cancelled by
 * MessageSequenceId. Tasks add themselves when constructed and remove themselves in onPostExecute
 * or onCancelled.
 */
package com.miui.miuibbs.base.asynctask;

import java.util.ArrayList;
import java.util.List;

public class TasksManager {

    private List<BBSAsyncTask<?, ?, ?>> mTasks = new ArrayList<>();

    private TasksManager() {
    }

    public static TasksManager getInst() {
        return InstanceHolder.manager;
    }

    public void cancelTask(MessageSequenceId id) {
        for (int i = 0; i < mTasks.size(); i++) {
            BBSAsyncTask<?, ?, ?> task = mTasks.get(i);
            if (task != null && task.isIdMatch(id)) {
                // The loop continues after a match, so every task sharing the id is cancelled.
                task.cancel(true);
            }
        }
    }


    void addTask(BBSAsyncTask<?, ?, ?> task) {
        mTasks.add(task);
    }

    boolean removeTask(BBSAsyncTask<?, ?, ?> task) {
        return mTasks.remove(task);
    }

    private static class InstanceHolder {
        private static TasksManager manager = new TasksManager();
    }
}
