package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runs the HTTP exchange of one request on its own thread while the requesting thread waits. A
 * ProgressWatcher ends the wait with 500 when no answer comes in time, and cancel() (the 取消 of
 * the wait notice) ends it with 501. Only one exchange runs at a time (ResponseParser serialises
 * them).
 */
public final class AppContext implements Runnable {
    public static AppContext instance;

    static {
        // Eager single instance. The constructor is private, so this is the only one.
        instance = new AppContext();
    }

    // The requesting thread waits on this monitor until a result is in.
    private final Object lock = new Object();
    private int service;
    private String url;
    // form body of a POST; null for a GET
    private byte[] body;
    // 1 for a POST, 0 for a GET
    private int method;
    private HttpConnection connection;
    private Thread task;
    // number of the current attempt; a replaced attempt's outcome is dropped
    private int attempt;
    // a result is in: the reply, a network error, a timeout or a cancel
    private boolean stopped;
    private int result;
    private byte[] reply;
    // bytes of the reply received so far by the current attempt
    private int received;
    private boolean retried;
    // the watchdog gave up; a later retryLoad only drops the connection
    private boolean expired;
    // a pause of the exchange; the watchdog waits it out and then calls afterPause
    private boolean paused;

    private AppContext() {
    }

    /**
     * Sends the request (a POST of body when it is not null, else a GET) and waits for the
     * outcome: 0 with the reply body in getReply(), -201 on a network error or an HTTP status
     * other than 200, -202 when the security settings refuse the connection, 500 when no answer
     * came, 501 when the user cancelled.
     */
    public final int exchange(int service, String url, byte[] body) {
        synchronized (lock) {
            this.service = service;
            this.url = url;
            this.body = body;
            method = body == null ? 0 : 1;
            // All of the exchange's state is reset under the lock before the new attempt thread
            // can read it.
            stopped = false;
            result = 0;
            reply = null;
            received = 0;
            retried = false;
            expired = false;
            paused = false;
            // A new attempt number makes any older attempt thread that is still running stale. Its
            // result is then dropped.
            attempt++;
            task = new Thread(this);
            task.start();
        }
        // The watchdog starts only after the attempt. It reads the state just set.
        Thread watcher = new Thread(new ProgressWatcher(this));
        watcher.start();
        synchronized (lock) {
            // A loop, not a single wait. Stale attempts notify without setting stopped, and
            // spurious wakeups also return here.
            while (!stopped) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
            task = null;
            // A timed-out or cancelled attempt may still hold a connection. Closing it unblocks
            // that thread.
            closeConnection();
        }
        // The watchdog ends within one poll once the result is in; it must not live on to watch
        // the next request.
        try {
            watcher.join();
        } catch (InterruptedException e) {
        }
        return result;
    }

    public final byte[] getReply() {
        return reply;
    }

    /**
     * Ends the running request with 501 and drops its connection. Does nothing when no request
     * is running.
     */
    public final void cancel() {
        synchronized (lock) {
            setResult(this, 501);
            closeConnection();
        }
    }

    /**
     * One attempt of the exchange; its outcome counts only while it is the current attempt.
     */
    public final void run() {
        int number;
        String address;
        byte[] data;
        synchronized (lock) {
            // The request is copied under the lock, so a retry that starts meanwhile cannot mix
            // two requests' fields.
            number = attempt;
            address = url;
            data = body;
        }
        HttpConnection http = null;
        InputStream in = null;
        int code;
        byte[] bytes = null;
        try {
            http = (HttpConnection) Connector.open(address);
            synchronized (lock) {
                // Only the current attempt publishes its connection, so that cancel and retryLoad
                // close the right one. A stale attempt closes its own below.
                if (number == attempt) {
                    connection = http;
                }
            }
            if (data != null) {
                http.setRequestMethod(HttpConnection.POST);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                http.setRequestProperty("Content-Length", String.valueOf(data.length));
                OutputStream out = http.openOutputStream();
                out.write(data);
                out.close();
            }
            // Any status other than 200 gives -201 without reading the body.
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                code = -201;
            } else {
                in = http.openInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int length;
                while ((length = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, length);
                    synchronized (lock) {
                        if (number == attempt) {
                            // Progress counts only for the current attempt. afterPause sends the
                            // request again only while this is 0.
                            received += length;
                        }
                    }
                }
                bytes = buffer.toByteArray();
                code = 0;
            }
        } catch (SecurityException e) {
            // Connector.open throws this when the user or the security policy refuses the
            // connection.
            code = -202;
        } catch (IOException e) {
            e.printStackTrace();
            code = -201;
        }
        try {
            if (in != null) {
                in.close();
            }
            if (http != null) {
                http.close();
            }
        } catch (IOException e) {
        }
        synchronized (lock) {
            // The first result wins. A stale attempt, or one that finishes after a timeout or
            // cancel, is dropped, but the waiter is still woken to re-check.
            if (number == attempt && !stopped) {
                result = code;
                reply = bytes;
                stopped = true;
            }
            lock.notify();
        }
    }

    /**
     * Callers hold the lock.
     */
    private void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
            }
            connection = null;
        }
    }

    // The accessors below are the watchdog's view of the exchange.

    static int methodOf(AppContext owner) {
        return owner.method;
    }

    // a GET, which gets the shorter timeout
    static int defaultMethod() {
        return 0;
    }

    // the service of the request as text, compared with StatusCodes.SERVICE_QUERY_TEXT
    static String serviceTextOf(AppContext owner) {
        return String.valueOf(owner.service);
    }

    static void setExpired(AppContext owner, boolean expired) {
        owner.expired = expired;
    }

    /**
     * The first result of an exchange wins; later ones are ignored. The waiting thread is woken.
     */
    static void setResult(AppContext owner, int result) {
        synchronized (owner.lock) {
            if (!owner.stopped) {
                owner.result = result;
                owner.reply = null;
                owner.stopped = true;
            }
            owner.lock.notify();
        }
    }

    static Object lockOf(AppContext owner) {
        return owner.lock;
    }

    /**
     * Drops the current connection and, unless the watchdog gave up or a result is in, sends the
     * request again.
     */
    static void retryLoad(AppContext owner) {
        synchronized (owner.lock) {
            owner.retried = true;
            // The attempt number is bumped before the close, so the old thread's failure from the
            // closed connection counts as stale.
            owner.attempt++;
            owner.closeConnection();
            // Once expired or stopped, the retry only drops the connection.
            if (!owner.expired && !owner.stopped) {
                owner.received = 0;
                owner.task = new Thread(owner);
                owner.task.start();
            }
        }
    }

    static boolean isStopped(AppContext owner) {
        return owner.stopped;
    }

    static int receivedCount(AppContext owner) {
        return owner.received;
    }

    static boolean hasRetried(AppContext owner) {
        return owner.retried;
    }

    static Object taskOf(AppContext owner) {
        return owner.task;
    }

    static boolean isPaused(AppContext owner) {
        return owner.paused;
    }

    static void setPaused(AppContext owner, boolean paused) {
        owner.paused = paused;
    }

    /**
     * After a pause, a request that has received nothing yet is sent again, since its connection
     * may not have survived the pause.
     */
    static void afterPause(AppContext owner) {
        if (receivedCount(owner) <= 0) {
            retryLoad(owner);
        }
    }
}
