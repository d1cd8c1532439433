// Stand-in for Minecraft's Util (see README): only the members this mod calls.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class Util {
    /** A cached pool of daemon threads; its task counts are exact, so the launcher can wait for what it started. */
    private static final ExecutorService IO_POOL = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<>(), r -> {
                Thread t = new Thread(r, "IO-Worker");
                t.setDaemon(true);
                return t;
            }) {
        private final AtomicLong submitted = new AtomicLong();
        private final AtomicLong completed = new AtomicLong();

        @Override
        public void execute(Runnable task) {
            submitted.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable thrown) {
            completed.incrementAndGet();
        }

        @Override
        public long getTaskCount() {
            return submitted.get();
        }

        @Override
        public long getCompletedTaskCount() {
            return completed.get();
        }
    };

    public static ExecutorService m_183992_() {
        return IO_POOL;
    }
}
