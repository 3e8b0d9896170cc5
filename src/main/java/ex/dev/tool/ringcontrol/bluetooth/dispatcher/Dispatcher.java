package ex.dev.tool.ringcontrol.bluetooth.dispatcher;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs RingCalls on an executor with at most maxRequest (64) running at once. Any extra calls wait
 * in FIFO order until a running one finishes.
 */
public class Dispatcher {
    private final String TAG = "Dispatcher";

    /** Executes calls. Created lazily. */
    private ExecutorService mExecutorService;

    /** Ready async calls in the order they'll be run. */
    private Deque<RingCall> readyAsyncCalls;

    /** Running asynchronous calls. Includes canceled calls that haven't finished yet. */
    private Deque<RingCall> runningAsyncCalls;

    private RunnableFuture<Integer> mSubmitFuture;

    private int maxRequest = 64;

    public Dispatcher() {
        this.readyAsyncCalls = new ArrayDeque<>();
        this.runningAsyncCalls = new ArrayDeque<>();
    }

    public Dispatcher(ExecutorService executorService) {
        this.readyAsyncCalls = new ArrayDeque<>();
        this.runningAsyncCalls = new ArrayDeque<>();
        this.mExecutorService = executorService;
    }

    public synchronized ExecutorService executorService() {
        if (mExecutorService == null) {
            // Zero core threads plus a SynchronousQueue means each task goes to an idle thread or
            // a new one. The pool has no thread limit of its own: enqueue and promoteCalls keep at
            // most maxRequest calls running, and a call that finishes may still hold its thread
            // when the next one is handed over. Idle threads exit after 60 seconds.
            mExecutorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
        return mExecutorService;
    }

    /**
     * The argument only sizes a new pool. An existing pool is returned unchanged, and the queueing
     * limit stays the field's value.
     */
    public synchronized ExecutorService executorService(int maxRequest) {
        if (mExecutorService == null) {
            mExecutorService = new ThreadPoolExecutor(0, maxRequest, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
        return mExecutorService;
    }

    public synchronized void enqueue(RingCall call) {
        if (runningAsyncCalls.size() < maxRequest) {
            runningAsyncCalls.add(call);
            Log.e(TAG, "runningAsyncCalls size : " + runningAsyncCalls.size());
            // Each call must later pass itself to finished(). Otherwise it stays counted as
            // running and waiting calls are never promoted.
            mSubmitFuture = (RunnableFuture<Integer>) executorService().submit(call);
        } else {
            Log.e(TAG, "readyAsyncCalls size : " + readyAsyncCalls.size());
            readyAsyncCalls.add(call);
        }
    }

    /** Returns the number of running calls. */
    public int getCallCount() {
        return runningAsyncCalls.size();
    }

    /** Removes a finished call and promotes ready calls. */
    public void finished(RingCall call) {
        finished(runningAsyncCalls, call, true);
    }

    private <T> void finished(Deque<T> calls, T call, boolean promoteCalls) {
        synchronized (this) {
            // Finishing a call twice, or one that never ran, throws.
            if (!calls.remove(call)) throw new AssertionError("Call wasn't in-flight");
            if (promoteCalls) promoteCalls();
        }
    }

    private void promoteCalls() {
        if (runningAsyncCalls.size() >= maxRequest) return; // Already running max capacity.
        if (readyAsyncCalls.isEmpty()) return; // No ready calls to promote.

        // Promotes calls in FIFO order until the running count reaches maxRequest.
        for (Iterator<RingCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
            RingCall call = i.next();
            i.remove();
            runningAsyncCalls.add(call);
            executorService().execute(call);
            if (runningAsyncCalls.size() >= maxRequest) return; // Reached max capacity.
        }
    }

    /** Cancel all calls. */
    public synchronized void cancel() {
        // Calls stay in both queues; only cancel is invoked on each.
        for (RingCall call : runningAsyncCalls) {
            call.cancel();
        }
        for (RingCall call : readyAsyncCalls) {
            call.cancel();
        }
    }

    public void shutdown() {
        if (mExecutorService != null) {
            // shutdownNow interrupts running tasks. The deques are left untouched.
            mExecutorService.shutdownNow();
        }
    }
}
