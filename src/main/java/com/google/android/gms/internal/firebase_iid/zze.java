/*
 * Routes every message dispatched to this Handler through the overridable dispatchMessageInternal
 * hook, whose default performs the normal Handler dispatch; overrides must call super, as
 * @CallSuper marks. dispatchMessage is final, so the hook cannot be bypassed.
 */
package com.google.android.gms.internal.firebase_iid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.CallSuper;

public class zze extends Handler {

    public zze() {
    }

    public zze(Looper looper) {
        super(looper);
    }

    public zze(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    @CallSuper
    public void dispatchMessageInternal(Message message) {
        super.dispatchMessage(message);
    }

    @Override // android.os.Handler
    public final void dispatchMessage(Message message) {
        dispatchMessageInternal(message);
    }

    @Override // android.os.Handler
    public boolean sendMessageAtTime(Message message, long uptimeMillis) {
        return super.sendMessageAtTime(message, uptimeMillis);
    }
}
