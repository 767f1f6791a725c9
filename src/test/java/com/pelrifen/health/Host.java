package com.pelrifen.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelrifen.health.server.HealthServer;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** The host's part for tests and the launcher: the stand-in server, waiting, and starting what the app asked for. */
public final class Host {

    private Host() {
    }

    /** Starts the backend stand-in once per JVM on the port that the health.server setting names. */
    public static void server() {
        HealthServer.startFromSetting();
    }

    /** Idles the main looper, letting AsyncTasks finish on their threads, until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Waits for the activity to start another one and starts it, as the system would. Null when none starts. */
    public static Activity next(Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0] == null ? null : launch(started[0]);
    }

    /** Starts the activity that the intent names and brings it to the front. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
