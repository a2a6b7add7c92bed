/*
 * Keeps weakly held UpdateListeners. On notifyListeners it posts one task to the given Handler,
 * and that task calls onChanged on each listener on the Handler's thread.
 */
package com.dorberel.kit.sdk.listeners;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

public final class ListenerNotifier
{
    /**
     * Weak keys let a listener drop out once nothing else refers to it; the Void values are
     * placeholders.
     */
    private final WeakHashMap<UpdateListener, Void> listeners = new WeakHashMap<>();
    private final Handler handler;

    ListenerNotifier(Handler handler) {
        this.handler = handler;
    }

    public final void addListener(UpdateListener listener) {
        this.listeners.put(listener, null);
    }

    public final void notifyListeners() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                // Copying the keys keeps strong references for the loop and lets onChanged add
                // listeners without disturbing the iteration.
                Iterator<UpdateListener> iterator = new ArrayList<>(ListenerNotifier.this.listeners.keySet()).iterator();

                while(iterator.hasNext()) {
                    UpdateListener listener = iterator.next();
                    listener.onChanged();
                }

            }
        });
    }
}
