/*
 * Builds a scheduled executor backed by a single pooled thread from the given factory, wrapped so
 * callers cannot cast it back to reconfigure the pool.
 */
package com.google.android.gms.internal.firebase_iid;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public final class zzc {

    @NonNull
    public final ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory threadFactory) {
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, threadFactory));
    }
}
