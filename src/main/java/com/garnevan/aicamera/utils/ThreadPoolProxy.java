/*
 * Runs background work on a ThreadPoolExecutor that each instance builds only when first needed,
 * and delayed work on one shared ScheduledThreadPoolExecutor. Each instance keeps its own pool
 * settings and creates its executor on the first submit, execute or remove. It builds a new one
 * whenever the previous one has been shut down, so the proxy still works after removeAll. The
 * scheduled pool is static, so every schedule call shares its five core daemon threads. Both pools
 * are created with double-checked locking on the class object.
 */
package com.garnevan.aicamera.utils;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolProxy {
	/**
	 * volatile so that the double-checked locking in initThreadPoolExecutor hands other threads a
	 * fully built executor.
	 */
	volatile ThreadPoolExecutor mThreadPoolExecutor;
	int mCorePoolSize; // 核心池数
	int mMaximumPoolSize; // 池中所能容纳的最大线程数；
							// 由于任务队列无界，线程个数主要取决于corePoolSize ；
	long mKeepAliveTime; // 非核心线程闲置时的超时时长（毫秒）；

	public ThreadPoolProxy(int corePoolSize, int maximumPoolSize,
			long keepAliveTime) {
		mCorePoolSize = corePoolSize;
		mMaximumPoolSize = maximumPoolSize;
		mKeepAliveTime = keepAliveTime;
	}

	// 创建线程池
	private void initThreadPoolExecutor() {
		if (mThreadPoolExecutor == null || mThreadPoolExecutor.isShutdown()
				|| mThreadPoolExecutor.isTerminated()) {
			synchronized (ThreadPoolProxy.class) {
				if (mThreadPoolExecutor == null
						|| mThreadPoolExecutor.isShutdown()
						|| mThreadPoolExecutor.isTerminated()) {

					TimeUnit unit = TimeUnit.MILLISECONDS; // (毫秒)
					LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
					ThreadFactory threadFactory = Executors
							.defaultThreadFactory();

					// Rejected tasks, such as ones that arrive while the executor is shutting
					// down, are dropped without an exception.
					RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();

					// The JDK constructor throws IllegalArgumentException if corePoolSize or
					// keepAliveTime is negative, or maximumPoolSize is zero or below corePoolSize.
					mThreadPoolExecutor = new ThreadPoolExecutor(mCorePoolSize,
																 mMaximumPoolSize,
																 mKeepAliveTime,
																 unit,
																 workQueue,
																 threadFactory,
																 handler);
				}
			}
		}
	}

	// 提交线程任务，并且返回任务标识
	public Future<?> submit(Runnable task) {
		initThreadPoolExecutor();
		// submit wraps the task in a Future, so an exception thrown by the task is stored in the
		// Future instead of reaching the thread.
		return mThreadPoolExecutor.submit(task);
	}

	// 提交线程任务
	public void execute(Runnable task) {
		initThreadPoolExecutor();
		mThreadPoolExecutor.execute(task);
	}

	// 移除尚未执行的任务
	public void remove(Runnable task) {
		initThreadPoolExecutor();
		// Only removes a task still waiting in the queue. submit wraps tasks in a FutureTask, so
		// this finds only Runnables queued through execute.
		mThreadPoolExecutor.remove(task);
	}

	// 关闭线程池，清空所有未执行的任务并中断正在执行的任务
	public void removeAll() {
		// Drops pending tasks and interrupts running ones; the next submit, execute or remove
		// builds a fresh executor.
		mThreadPoolExecutor.shutdownNow();
	}

	// *********************************延迟定时线程池********************************//
	private static ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;

	/**
	 * One static pool shared by every instance and every caller of schedule.
	 */
	private static void initScheduledTreadPoolExecutor() {
		if (mScheduledThreadPoolExecutor == null
				|| mScheduledThreadPoolExecutor.isShutdown()
				|| mScheduledThreadPoolExecutor.isTerminated()) {
			synchronized (ThreadPoolProxy.class) {
				if (mScheduledThreadPoolExecutor == null
						|| mScheduledThreadPoolExecutor.isShutdown()
						|| mScheduledThreadPoolExecutor.isTerminated()) {
					
					//5代表线程池中的核心线程个数；
					mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(5, new ThreadFactory() {
						@Override
						public Thread newThread(@NonNull Runnable r) {
							Thread thread = new Thread(r);
							thread.setDaemon(true);//守护线程
							return thread;
						}
					});
				}
			}
		}
	}

	// 延迟 delay 毫秒后执行任务
	public static ScheduledFuture<?> schedule(Runnable task, long delay) {
		initScheduledTreadPoolExecutor();
		// The task runs once after delay milliseconds, and the returned future can cancel it
		// before it starts.
		return mScheduledThreadPoolExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
	}
}
