// Stand-in for the JD Kepler SDK's Listener holder.
package com.kepler.jd;

public interface Listener {
    interface AsyncInitListener {
        void onSuccess();

        void onFailure();
    }
}
