/*
 * Unit checks for FaNum's digit conversion and three gms internal helpers. The helpers are a
 * binder proxy that writes interface tokens and transacts, a single-thread scheduled executor
 * factory, and a handler with a dispatch hook. A local Binder subclass answers transactions, so
 * zza's call path runs in-process with no service behind it.
 */
package ir.ixvaRel.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads_identifier.zza;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.firebase_iid.zzc;
import com.google.android.gms.internal.firebase_iid.zze;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Helpers: FaNum and the gms internal helpers. */
public class HelpersTest extends AppTestBase {

    /**
     * The interface token both sides write and check; a mismatch makes enforceInterface throw.
     */
    static final String TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** Answers code 1 with the request's int doubled, any other code with a remote failure. */
    static class Remote extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Reading the token first leaves data positioned at the int that follows.
            data.enforceInterface(TOKEN);
            if (code != 1) {
                // The failure travels in the reply; transactAndReadException reads it and rethrows
                // it as SecurityException.
                reply.writeException(new SecurityException("refused"));
                return true;
            }
            reply.writeNoException();
            reply.writeInt(2 * data.readInt());
            return true;
        }
    }

    @Test
    public void persianDigits() {
        // Only ASCII digits change; letters, spaces and the hyphen stay as they are.
        assertEquals("کد ۱۴۰۱-۰۰۹ A۲۳۴۵۶۷۸", FaNum.toPersianDigits("کد 1401-009 A2345678"));
    }

    @Test
    public void parcelsHeadedByTokenAndTransactRecyclesAndRethrows() throws RemoteException {
        Parcel p = new zaa(new Binder(), TOKEN).obtainAndWriteInterfaceToken();
        // Rewinds so the parcel can be read from its first byte.
        p.setDataPosition(0);
        p.enforceInterface(TOKEN);   // throws unless the parcel starts with the token
        p.recycle();

        zza remote = new zza(new Remote(), TOKEN);
        Parcel request = remote.obtainAndWriteInterfaceToken();
        request.writeInt(21);
        // Remote doubles 21 to give 42.
        Parcel reply = remote.transactAndReadException(1, request);
        assertEquals(42, reply.readInt());
        reply.recycle();
        // The call recycles request even on success, so its size reads 0.
        assertEquals(0, request.dataSize());   // recycled

        Parcel refused = remote.obtainAndWriteInterfaceToken();
        try {
            remote.transactAndReadException(2, refused);
            fail();
        } catch (SecurityException e) {
            assertEquals("refused", e.getMessage());
        }
        // Recycled on the failure path too.
        assertEquals(0, refused.dataSize());
    }

    @Test
    public void zzcRunsEverythingOnOneScheduledThread() throws Exception {
        AtomicInteger made = new AtomicInteger();
        ScheduledExecutorService ex = new zzc().newSingleThreadScheduledExecutor(r -> {
            made.incrementAndGet();
            return new Thread(r);
        });
        assertFalse(ex instanceof ScheduledThreadPoolExecutor);   // unconfigurable
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        Runnable record = () -> threads.add(Thread.currentThread());
        for (int i = 0; i < 3; i++) ex.submit(record);
        // get waits for the delayed task, by which time the three submitted tasks have run too.
        ex.schedule(record, 20, TimeUnit.MILLISECONDS).get();
        ex.shutdown();
        assertEquals(1, threads.size());
        // The factory was called once, so one thread ran all four tasks.
        assertEquals(1, made.get());
    }

    @Test
    public void zzeDispatchesThroughItsHook() {
        List<Integer> seen = new ArrayList<>(), handled = new ArrayList<>();
        // The callback records handled messages, and the override records each message before
        // delegating to the superclass.
        zze handler = new zze(Looper.getMainLooper(), m -> handled.add(m.what)) {
            @Override
            public void dispatchMessageInternal(Message message) {
                seen.add(message.what);
                super.dispatchMessageInternal(message);
            }
        };
        handler.sendEmptyMessage(7);
        handler.sendMessageDelayed(Message.obtain(handler, 8), 10);
        // 20 ms covers the 10 ms delay, so both messages run, in the order they were sent.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        assertEquals(List.of(7, 8), seen);
        assertEquals(List.of(7, 8), handled);
    }
}
