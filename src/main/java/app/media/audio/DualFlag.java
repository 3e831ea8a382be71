/*
 * Flag that reads as set when either a shared flag or a private local flag is true; reset clears
 * both.
 */
package app.media.audio;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public class DualFlag {
    private final AtomicBoolean sharedFlag;
    private final AtomicBoolean localFlag = new AtomicBoolean();

    public DualFlag(@NonNull AtomicBoolean sharedFlag) {
        this.sharedFlag = sharedFlag;
    }

    public boolean isSet() {
        return sharedFlag.get() || localFlag.get();
    }

    public void reset() {
        // Clearing the shared flag also clears it for every other DualFlag built on the same
        // AtomicBoolean.
        sharedFlag.set(false);
        localFlag.set(false);
    }
}
