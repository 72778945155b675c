package app.media;

import java.io.File;

final class DiskCheckTask implements Runnable {

   final TaskDispatcher dispatcher;
   final ImageLoadTask task;

   DiskCheckTask(TaskDispatcher dispatcher, ImageLoadTask task) {
      this.dispatcher = dispatcher;
      this.task = task;
   }

   @Override
   public final void run() {
      boolean isCached = false;
      File image = dispatcher.configuration.diskCache.get(task.uri);
      // An entry counts as cached only if its file still exists on disk.
      if (image != null && image.exists()) {
         isCached = true;
      }
      // Rebuild first so the task is never handed to a shut-down pool.
      dispatcher.recreateShutdownExecutors();
      if (isCached) {
         // Already on disk: use the executor for cached images
         dispatcher.taskExecutorForCached.execute(task);
      } else {
         // Not on disk yet: use the regular task executor
         dispatcher.taskExecutor.execute(task);
      }
   }
}
