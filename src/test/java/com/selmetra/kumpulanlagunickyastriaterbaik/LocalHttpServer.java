package com.selmetra.kumpulanlagunickyastriaterbaik;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: an HTTP server on 127.0.0.1 at a free port. Each path answers with a status, a
 * content type and a body; a gated path sends half its body, then waits for the gate to open, or
 * ends there once when cutShort is set.
 */
final class LocalHttpServer implements AutoCloseable {
    private final HttpServer server;
    final AtomicInteger requests = new AtomicInteger();
    final CountDownLatch halfSent = new CountDownLatch(1);
    final CountDownLatch gate = new CountDownLatch(1);
    final AtomicBoolean cutShort = new AtomicBoolean();

    LocalHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    LocalHttpServer serve(String path, int status, String contentType, byte[] body, boolean gated) {
        server.createContext(path, exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                int half = gated ? body.length / 2 : body.length;
                out.write(body, 0, half);
                out.flush();
                halfSent.countDown();
                if (gated && cutShort.getAndSet(false)) {
                    throw new IllegalStateException("cut short"); // the server drops the connection
                }
                if (gated) {
                    gate.await(10, TimeUnit.SECONDS);
                }
                out.write(body, half, body.length - half);
            } catch (InterruptedException | IOException e) {
                // The client went away.
            }
        });
        return this;
    }

    @Override
    public void close() {
        gate.countDown();
        server.stop(0);
    }
}
