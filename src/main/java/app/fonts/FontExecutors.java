package app.fonts;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import androidx.core.util.Consumer;

/**
 * Internal helper class for performing font operations.
 */
public class FontExecutors {

    /**
     * Each thread sets its own priority once it starts running.
     */
    public static class PriorityThreadFactory implements ThreadFactory {
        public String threadName;
        public int threadPriority;

        public PriorityThreadFactory(String threadName, int priority) {
            this.threadName = threadName;
            threadPriority = priority;
        }

        @SuppressWarnings("ComplexRedundantThreadFactory")
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            PriorityThreadFactory.PriorityThread newThread = new PriorityThreadFactory.PriorityThread(
                    runnable, threadName, threadPriority);
            return newThread;
        }

        public static class PriorityThread extends Thread {
            public final int priority;

            public PriorityThread(Runnable target, String name, int priority) {
                super(target, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // setThreadPriority applies to the calling thread, so it must run here on the new
                // thread and not in newThread.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }

    /**
     * Runs the callable on the executor's thread and posts the result to the handler. If the
     * callable throws, null is posted, so callbacks must accept null.
     */
    public static class CallbackRunnable<T> implements Runnable {
        public Callable<T> callable;
        public Consumer<T> callback;
        public Handler handler;
        public CallbackRunnable(Handler handler, Callable<T> callable, Consumer<T> callback) {
            this.callable = callable;
            this.callback = callback;
            this.handler = handler;
        }

        @SuppressWarnings("TooGenericExceptionCaught")
        @Override
        public void run() {
            T result = null;
            try {
                result = callable.call();
            } catch (Exception e) {
            }
            // Captured as finals for the posted Runnable.
            final T finalResult = result;
            final Consumer<T> finalCallback = callback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finalCallback.accept(finalResult);
                }
            });
        }
    }

    /**
     * Create a default threadpool.
     * <p>
     * Default config for creating thread is:
     * coreThreadTimeOut: True,
     * corePoolSize: 0, maxPoolSize: 1,
     * KeepAliveTimeout: keepAliveTimeout
     * LinkedBlockingDeque
     */
    public static ThreadPoolExecutor createThreadPool(String threadName,
                                                      int threadPriority,
                                                      int keepAliveTimeout) {
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(threadName,
                threadPriority);

        // Core size 0 with an unbounded queue means the pool never grows past one thread. Tasks
        // therefore run one after another in submission order.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
                /* corePoolSize= */0,
                /* maxPoolSize= */1,
                keepAliveTimeout,
                TimeUnit.MILLISECONDS,
                /* workQueue= */new LinkedBlockingDeque<Runnable>(),
                threadFactory
        );
        // If a thread sits idle for keepAliveTimeout ms, it will terminate.
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }

    /**
     * Helper method for running a callable in a background thread and posting the reply
     * through the caller handler.
     *
     * @param threadHandler Thread where to run the callable.
     * @param callable      Callable to run
     * @param callback      Callback to use with the result.
     */
    public static <T> void executeCallback(
            Executor threadHandler,
            final Callable<T> callable,
            final Consumer<T> callback) {
        // The reply thread is whatever MainThreadHandler.get returns, not the thread that called
        // this method.
        final Handler callerThreadHandler = MainThreadHandler.get();

        threadHandler.execute(new CallbackRunnable<T>(callerThreadHandler, callable, callback));
    }

    /**
     * Helper method for running a callable in a dedicated thread and waiting for the result.
     * Throws like Future#get defines.
     */
    @SuppressWarnings({
            "AddJavadocThrows",
            "deprecation"
    })
    public static <T> T callWithTimeout(ExecutorService executor, Callable<T> callable, int timeout)
            throws InterruptedException {
        // The future is never cancelled, so the callable keeps running after a timeout.
        Future<T> future = executor.submit(callable);
        try {
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // Exceptions from the callable reach the caller unchecked.
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            // A timeout is reported as InterruptedException with message "timeout", so callers
            // handle it like an interrupt.
            throw new InterruptedException("timeout");
        }
    }
}
