// Stand-in for Google Play services' failure listener of a task (obfuscated name "d"): told the
// exception of a task that failed.
package com.google.android.gms.tasks;

public interface d {
    void onFailure(Exception e);
}
