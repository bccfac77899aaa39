/*
 * Runs background tasks on one shared static thread pool, whose threads are named with a running
 * counter, for example "thread  no0".
 */
package com.bridetra.platform.network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
	private static ThreadPoolExecutor executor;
	private static int corePoolSize = 4;
	private static int maximumPoolSize = 128;
	private static int keepAliveSeconds = 1;
	private static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
			12);

	private static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCounter = new AtomicInteger();

		@Override
		public Thread newThread(Runnable runnable) {
			StringBuilder sb = new StringBuilder();
			sb.append("thread  no");
			sb.append(threadCounter.getAndIncrement());
			return new Thread(runnable, sb.toString());
		}
	};

	static {
		// Tasks fill the 4 core threads first, then the 12-slot queue, then extra threads up to
		// 128. When all 128 are busy and the queue is full, execute runs the task on the calling
		// thread. Idle threads beyond the core count end after one second.
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
				keepAliveSeconds, TimeUnit.SECONDS, workQueue, threadFactory,
				new ThreadPoolExecutor.CallerRunsPolicy());
	}

	public static void execute(Runnable r) {
		executor.execute(r);
	}
}
