/*
 * Provides one lazily created, process-wide ThreadPool that runs submitted Runnables one at a time
 * on a single background thread. It holds at most five waiting tasks and silently drops any more.
 */
package com.rallarex.passportreader.support;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public class ThreadPoolHolder {
  private static ThreadPool pool;

  public static ThreadPool getPool() {
    // Creation is checked again under the class lock, so concurrent first callers share one pool.
    if (pool == null) {
      synchronized (ThreadPoolHolder.class) {
        if (pool == null) {
          int CORE_POOL_SIZE = 0;
          // With zero core threads and a maximum of one, each task is queued and a single worker
          // is started when none exists. The keep-alive of Integer.MAX_VALUE milliseconds, about
          // 24.8 days, keeps that worker alive while idle.
          int MAXIMUM_POOL_SIZE = 1;
          long KEEP_ALIVE = Integer.MAX_VALUE;
          pool = new ThreadPool(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE);
        }
      }
    }
    return pool;
  }

  public static class ThreadPool {
    private int corePoolSize;
    private int maximumPoolSize;
    private long keepAliveTime;

    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(5);
    ThreadFactory threadFactory = Executors.defaultThreadFactory();
    /**
     * DiscardPolicy drops rejected tasks without an exception: while one task runs and five wait,
     * the next submission is lost.
     */
    RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.DiscardPolicy();

    private ThreadPoolExecutor executor;

    public ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
      this.corePoolSize = corePoolSize;
      this.maximumPoolSize = maximumPoolSize;
      this.keepAliveTime = keepAliveTime;
    }

    private void ensureExecutor() {
      // A shut-down executor is replaced by a new one that reuses the same queue, factory and
      // handler.
      if (executor == null || executor.isShutdown()) {
        executor =
            new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                timeUnit,
                workQueue,
                threadFactory,
                rejectedHandler);
      }
    }

    public void execute(Runnable runnable) {
      ensureExecutor();
      executor.execute(runnable);
    }
  }
}
