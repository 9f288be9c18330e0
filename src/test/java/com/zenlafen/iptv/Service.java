package com.zenlafen.iptv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.ContentService;

/** Test helper: the content service's stand-in with the sample catalog, and waiting for its answers. */
public final class Service {

    private Service() {
    }

    public static ContentService start() throws IOException {
        return ContentService.start(Paths.get("stubs/catalog.json"));
    }

    /** Idles the main looper (where Volley delivers answers) until done holds, for 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("not done within 10 s");
    }
}
