package app.media;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class ThreadPools {

    /**
     * The order in which queued loads run.
     */
    enum ProcessingType { LIFO }

    static ExecutorService createExecutor(int threadPoolSize, int threadPriority, ProcessingType processingType) {
        // Every offer puts the task at the head, so once all threads are busy the most recently
        // queued load runs next.
        BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            // The newest task goes to the head, so it is taken first.
            @Override
            public boolean offer(Runnable task) {
                return offerFirst(task);
            }
        };
        // Core and maximum sizes are equal, so the pool never grows past threadPoolSize. The deque
        // is unbounded, so offers do not fail and no task is rejected.
        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, queue,
                new NamedThreadFactory(threadPriority, "image-pool-"));
    }

    /**
     * Names its threads prefix plus a running number and gives them one priority.
     */
    static final class NamedThreadFactory implements ThreadFactory {

        /**
         * Starts at 1, so the first thread is named "image-pool-1".
         */
        private final AtomicInteger count = new AtomicInteger(1);
        private final int priority;
        private final String prefix;

        NamedThreadFactory(int priority, String prefix) {
            this.priority = priority;
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, prefix + count.getAndIncrement());
            // Throws IllegalArgumentException unless priority is between Thread.MIN_PRIORITY and
            // Thread.MAX_PRIORITY (1 to 10).
            thread.setPriority(priority);
            return thread;
        }
    }
}
