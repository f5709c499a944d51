package com.pelvito.core.interfaces;

/**
 * Observer of the application's moves between foreground and background.
 */
public interface ForegroundListener {
    void onBecameForeground();

    void onBecameBackground();
}
