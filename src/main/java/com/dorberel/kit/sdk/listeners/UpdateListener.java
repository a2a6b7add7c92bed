package com.dorberel.kit.sdk.listeners;

/**
 * A listener that is notified of updates.
 */
public interface UpdateListener {
  /**
   * Called when an update is posted.
   */
  void onChanged();
}
