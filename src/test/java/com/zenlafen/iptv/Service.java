/*
 * Wraps the content service as a JUnit rule. Before each test it starts the service with the
 * sample catalog, and after each test it stops it; in between it exposes the decoded requests the
 * app sent. The static await polls the main looper so asynchronous answers get delivered while a
 * test waits for a condition.
 */
package com.zenlafen.iptv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ContentService;

/**
 * Test rule and helper: the content service's stand-in with the sample catalog, running for each test,
 * and waiting for its answers.
 */
public final class Service extends ExternalResource {

    /**
     * Assigned in before(), so it is null until the rule has run.
     */
    private ContentService service;

    @Override
    protected void before() throws IOException {
        service = ContentService.start(Paths.get("stubs/catalog.json"));
    }

    @Override
    protected void after() {
        service.stop();
    }

    /**
     * Lets a test stop the service earlier than the rule would; after() still calls stop
     * afterwards.
     */
    public void stop() {
        service.stop();
    }

    /** Every request the app sent, decoded, oldest first. */
    public List<JsonObject> received() {
        return service.received;
    }

    /** The requests of one mode, oldest first. */
    public List<JsonObject> received(String mode) {
        return service.received(mode);
    }

    /** Idles the main looper (where Volley delivers answers) until done holds, for 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give the 10 s limit. The condition is checked right after
        // each idle, so an answer that is already queued is seen without sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // Fails the test if the condition never held.
        fail("not done within 10 s");
    }
}
