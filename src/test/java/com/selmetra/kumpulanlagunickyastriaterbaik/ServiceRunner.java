package com.selmetra.kumpulanlagunickyastriaterbaik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowService;

/**
 * Test helper standing in for Android's service handling, which Robolectric leaves out: each
 * intent the app starts a service with is handed to that service's one running instance (made
 * when first needed), and a service that stops itself, as Android would see it, is destroyed.
 * It also mounts the device's external storage, where the audio cache keeps its files.
 */
final class ServiceRunner {
    private static final class Running {
        final ServiceController<? extends Service> controller;
        int lastStartId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }

        ShadowService shadow() {
            return shadowOf(controller.get());
        }
    }

    private final Map<String, Running> running = new HashMap<>();
    private final List<Intent> bindIntents = new ArrayList<>();
    private int startIds;

    ServiceRunner() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Binds to the services as Android would: each bind intent gets its running instance's binder. */
    @SafeVarargs
    final void serveBinds(Class<? extends Service>... types) {
        for (Class<? extends Service> type : types) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            Running service = running.get(type.getName());
            if (service == null) {
                service = new Running(Robolectric.buildService(type, intent).create());
                running.put(type.getName(), service);
            }
            bindIntents.add(intent);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), service.controller.get().onBind(intent));
        }
    }

    /** Takes a service the test made as the running instance of its class. */
    <T extends Service> T add(ServiceController<T> controller) {
        running.put(controller.get().getClass().getName(), new Running(controller));
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        Running service = running.get(name);
        if (service == null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
            service = new Running(Robolectric.buildService(type, intent).create());
            running.put(name, service);
        }
        boolean wasStopped = service.shadow().isStoppedBySelf();
        int stopSelfId = service.shadow().getStopSelfId();
        service.lastStartId = ++startIds;
        // Called as Android calls it, without idling the main looper as the controller would.
        service.controller.get().onStartCommand(intent, 0, service.lastStartId);
        // stopSelf() during the start stops the service at once, whatever is queued. It leaves the
        // stop id as it was, unlike a worker thread's stopSelf(id) for an earlier start meanwhile.
        if (!wasStopped && service.shadow().isStoppedBySelf() && service.shadow().getStopSelfId() == stopSelfId) {
            service.controller.destroy();
            running.remove(name);
        }
    }

    /** Hands on every start so far and destroys the services done with their last start. */
    void startAll() {
        Intent next;
        try {
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Robolectric lists each bind among the starts too.
                if (bindIntents.stream().noneMatch(next::filterEquals)) {
                    deliver(next);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        for (Iterator<Running> it = running.values().iterator(); it.hasNext(); ) {
            Running service = it.next();
            if (service.shadow().isStoppedBySelf() && service.shadow().getStopSelfId() == service.lastStartId) {
                service.controller.destroy();
                it.remove();
            }
        }
    }

    /** Hands on every start so far, then runs what is queued on the main looper. */
    void pump() {
        startAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys every running service, as when the app's process ends. */
    void stopAll() {
        for (Running service : running.values()) {
            service.controller.destroy();
        }
        running.clear();
    }

    /** Pumps until the condition holds; fails after ten seconds. */
    void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
