/*
 * Callback pair that reports a shortcut's success or failure, each carrying a Bundle.
 */
package com.bellatro.teamoa.index.listener;

import android.os.Bundle;

public interface ShortcutResultListener {
    void shortcutResultSuccess(Bundle data);
    void shortcutResultFailure(Bundle data);
}
