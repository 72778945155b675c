/*
 * Shares the image loader's executors and per-target bookkeeping among its tasks. Both task
 * executors start as the configured ones and are rebuilt from the pool settings when found shut
 * down, unless the configuration marks them as custom. A separate cached pool acts as the
 * distributor, and per-URI locks come from a weak map.
 */
package app.media;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

final class TaskDispatcher {

   final ImageLoaderConfig configuration;
   final Map<Integer, String> memoryKeyByTargetId = Collections.synchronizedMap(new HashMap<Integer, String>());
   /**
    * Keys are held weakly, so a URI's lock can be dropped once no strong reference to that key
    * string remains; a later call then creates a new lock.
    */
   final Map<String, ReentrantLock> locksByKey = new WeakHashMap<String, ReentrantLock>();
   final AtomicBoolean isPaused = new AtomicBoolean(false);
   final AtomicBoolean isStopped = new AtomicBoolean(false);
   final AtomicBoolean isDestroyed = new AtomicBoolean(false);
   final Object pauseLock = new Object();

   Executor taskExecutor;
   Executor taskExecutorForCached;
   Executor taskDistributor;

   TaskDispatcher(ImageLoaderConfig config) {
      this.configuration = config;
      this.taskExecutor = config.taskExecutor;
      this.taskExecutorForCached = config.taskExecutorForCached;
      this.taskDistributor = Executors.newCachedThreadPool(
          new ThreadPools.NamedThreadFactory(Thread.NORM_PRIORITY, "uil-pool-d-"));
   }

   final void recreateShutdownExecutors() {
      // The cast is reached only for non-custom executors, which this code treats as
      // ExecutorService instances.
      if (!configuration.customExecutor && ((ExecutorService) taskExecutor).isShutdown()) {
         taskExecutor = ThreadPools.createExecutor(configuration.threadPoolSize, configuration.threadPriority, configuration.processingType);
      }
      if (!configuration.customExecutorForCached && ((ExecutorService) taskExecutorForCached).isShutdown()) {
         taskExecutorForCached = ThreadPools.createExecutor(configuration.threadPoolSize, configuration.threadPriority, configuration.processingType);
      }
   }

   final ReentrantLock getLockForUri(String uri) {
      ReentrantLock lock = locksByKey.get(uri);
      if (lock == null) {
         lock = new ReentrantLock();
         locksByKey.put(uri, lock);
      }
      return lock;
   }
}
