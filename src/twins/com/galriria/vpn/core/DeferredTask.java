/*
 * Carries up to four untyped arguments into a later run and casts them by position only when run
 * executes. Kinds 0 to 3 each forward all four arguments to one static call, in an order set per
 * kind, and every other value runs the default branch. A value in the wrong slot is therefore not
 * caught at construction but fails with ClassCastException inside run.
 */
package com.galriria.vpn.core;

import android.content.Context;

import androidx.work.impl.WorkDatabase;

import com.vungle.ads.internal.load.c_2;
import com.vungle.ads.internal.load.c_2$b;

import io.nekohasekai.libbox.CommandClient;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runnable holding up to four captured arguments; {@code kind} selects the call to make. */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;

    public DeferredTask(Object firstArg, Object secondArg, Object thirdArg, Object fourthArg, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }
    
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final CountDownLatch latch = (CountDownLatch) this.fourthArg;
                BoxTraffic.connectClient((BoxTraffic) firstArg, (AtomicBoolean) secondArg,
                    (CommandClient) thirdArg, latch);
                break;
            }
            case 1: {
                com.vungle.ads.internal.o_2.a((com.vungle.ads.internal.o_2) firstArg, (Context) secondArg,
                        (String) thirdArg, (E4.h_2) fourthArg);
                break;
            }
            case 2: {
                final com.vungle.ads.internal.downloader.j downloaderArg = (com.vungle.ads.internal.downloader.j) thirdArg;
                c_2$b.a((File) firstArg, (c_2$b) secondArg, downloaderArg, (c_2) fourthArg);
                break;
            }
            // Case 3 reverses the layout of case 2: the downloader sits in firstArg and the c_2$b
            // in thirdArg, so callers must fill the slots to match the kind they pass.
            case 3: {
                final c_2$b listenerArg = (c_2$b) thirdArg;
                c_2$b.c((com.vungle.ads.internal.downloader.j) firstArg, (c_2) secondArg, listenerArg, (com.vungle.ads.internal.downloader.a_2) fourthArg);
                break;
            }
            default: {
                List list = (List) firstArg;
                // Every element's c is called with the a field of secondArg before the whole list
                // goes to j2.i_2.b; an empty list skips the loop but still reaches that call.
                for (j2.g_2 spec2 : (List<j2.g_2>) list) {
                    spec2.c(((r2.j) secondArg).a);
                }
                j2.i_2.b((i2.a_2) thirdArg, (WorkDatabase) fourthArg, list);
            }
        }
    }
}
