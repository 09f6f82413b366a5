/*
 * Hands out process-wide ids from an atomic counter; instances compare and hash by their integer
 * value, so two objects carrying the same number are equal.
 */
package com.miui.miuibbs.base.asynctask;

import java.util.concurrent.atomic.AtomicInteger;

public class MessageSequenceId implements NoProguard {

    private static final int MIN_ID = 1000000;
    private static AtomicInteger baseId = new AtomicInteger(MIN_ID);

    private int mId = 0;

    private MessageSequenceId() {
    }

    public static synchronized MessageSequenceId gen() {
        MessageSequenceId uniqueId = new MessageSequenceId();
        // The counter starts at MIN_ID and increments before reading, so the first id is 1000001,
        // the next 1000002.
        uniqueId.mId = baseId.incrementAndGet();
        return uniqueId;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (o == this) {
                result = true;
            } else if (o instanceof MessageSequenceId) {
                result = (((MessageSequenceId) o).mId == mId);
            }
        }
        return result;
    }

    @Override
    public int hashCode(){
        // Returning the id itself keeps hashCode consistent with equals.
        return mId;
    }

    public int getId(){
        return mId;
    }
}
