/*
 * Runs queued Runnables on worker threads, growing up to maxThreads and shrinking back to
 * minThreads. run adds work and either wakes an idle worker or starts a new one. Each Worker loops
 * on next, which hands out queued tasks under the pool's lock. next returns null to end a surplus
 * thread that stayed idle past keepAliveSeconds.
 */
package com.dalrotia.xiaotanle.Task;

import java.util.LinkedList;

/**
 * 简单线程池：任务排队，由工作线程依次执行
 */
public class ThreadPool {

	private final int minThreads;
	private final int maxThreads;
	private final int keepAliveSeconds;
	private final int priority;
	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
	private int threadCount;
	private int idleCount;

	/**
	 * @param minThreads 空闲时保留的线程数
	 * @param maxThreads 最多线程数
	 * @param keepAliveSeconds 多出的空闲线程等待多少秒后结束
	 * @param priority 线程优先级
	 */
	public ThreadPool(int minThreads, int maxThreads, int keepAliveSeconds, int priority) {
		this.minThreads = minThreads;
		this.maxThreads = maxThreads;
		this.keepAliveSeconds = keepAliveSeconds;
		this.priority = priority;
	}

	/**
	 * @param isForceCreateThread 没有空闲线程时，即使已到最多线程数也新建线程
	 */
	public synchronized void run(Runnable runnable, boolean isForceCreateThread) {
		queue.add(runnable);
		if (idleCount > 0) {
			notify();
		} else if (threadCount < maxThreads || isForceCreateThread) {
			threadCount++;
			Thread thread = new Thread(new Worker());
			thread.setPriority(priority);
			thread.start();
		}
	}

	/** 移除还没有执行的任务 */
	public synchronized void removeQueueRunners() {
		queue.clear();
	}

	private synchronized Runnable next() {
		long end = System.currentTimeMillis() + keepAliveSeconds * 1000L;
		while (queue.isEmpty()) {
			long wait = end - System.currentTimeMillis();
			// Only threads above minThreads time out, so wait is always positive when it is passed
			// below. Core threads wait with 0, which means until notified.
			if (threadCount > minThreads && wait <= 0) {
				threadCount--;
				return null;
			}
			idleCount++;
			try {
				wait(threadCount > minThreads ? wait : 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			idleCount--;
		}
		return queue.removeFirst();
	}

	private class Worker implements Runnable {
		@Override
		public void run() {
			Runnable runnable;
			while ((runnable = next()) != null) {
				// Tasks run outside the lock, so other workers can take tasks in the meantime.
				runnable.run();
			}
		}
	}
}
