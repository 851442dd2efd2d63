/*
 * Callback interface with one method, onClose, for close notifications.
 */
package com.mivabex.md.ui;

public interface MyListener {
    void onClose();
}
