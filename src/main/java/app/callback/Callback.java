/*
 * Receives a batch of path strings through onPaths and a completion signal through onDone.
 */
package app.callback;

public interface Callback {
  void onPaths(String[] paths);
  void onDone();
}
