/*
 * Polls a caller-supplied condition until it holds, then optionally runs a success or failure
 * callback. Time-bounded variants test every 500 ms until a deadline, while count-bounded variants
 * test a fixed number of times with growing sleeps. Async variants run the same loop as a task on
 * the given executor and return at once. The Future from submit is discarded, so exceptions from
 * the condition or callbacks never reach the caller. All waiting goes through sleep.
 */
package com.brabemex.xutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 等待
 */
public class WaitUtils {

	private static final Logger logger = LoggerFactory.getLogger(WaitUtils.class);

	private static final long DEFAULT_INTERVAL = 500L;
	
	// region wait

	/**
	 * 条件等待(阻塞)
	 * 
	 * @param timeoutInMilliseconds <tt>毫秒</tt> 超时时间
	 * @param condition <tt>Predicate</tt> 条件
	 */
	@SuppressWarnings("unused")
	public static void waitThen(Predicate condition,
								long timeoutInMilliseconds,
								Runnable successRunnable,
								Runnable failRunnable) {

		// With a timeout of zero or less the loop never runs, and failRunnable runs without a
		// single test. A test can come up to 500 ms before the deadline, so the final sleep may
		// run past it.
		long end = System.currentTimeMillis() + timeoutInMilliseconds;

		while (System.currentTimeMillis() < end) {
			if (condition.test()) {
				successRunnable.run();
				return;
			}
			sleep(DEFAULT_INTERVAL);
		}
		failRunnable.run();
	}

	/**
	 * 条件等待异步
	 * <p>条件满足后，则直接调用runnable执行</p>
	 * <p>会使用异步方式调用condition</p>
	 * 
	 * @param timeoutInMilliseconds <tt>毫秒</tt> 超时时间
	 * @param condition <tt>Predicate</tt> 条件
	 */
	@SuppressWarnings("unused")
	public static void waitThenAsync(Predicate condition,
								 long timeoutInMilliseconds,
								 Runnable successRunnable,
								 Runnable failRunnable,
								 ExecutorService executorService) {

		// The deadline is computed inside the task, so time spent queued in the executor does not
		// count against the timeout.
		executorService.submit(() -> {
			long end = System.currentTimeMillis() + timeoutInMilliseconds;

			while (System.currentTimeMillis() < end) {
				if (condition.test()) {
					successRunnable.run();
					return;
				}
				sleep(DEFAULT_INTERVAL);
			}
			failRunnable.run();
		});
	}

	/**
	 * 条件等待(阻塞)
	 * 
	 * @param times 重试次数，每次等待时间翻倍
	 * @param condition <tt>Predicate</tt> 条件
	 */
	public static void waitThen(Predicate condition,
								int times,
								Runnable successRunnable,
								Runnable failRunnable) {
		int iTimes = times;
		// sleepTime doubles before each sleep, so the first wait is 1000 ms. With times 3 the
		// condition is tested three times, with sleeps of 1000, 2000 and 4000 ms, and failRunnable
		// runs after the last sleep without another test.
		long sleepTime = DEFAULT_INTERVAL;

		while (iTimes > 0) {
			logger.info("waitThen try times {}", iTimes);

			// 执行
			if (condition.test()) {
				successRunnable.run();
				return;
			}

			// 得到下一个
			sleepTime *= 2;
			sleep(sleepTime);

			// 计数递减
			--iTimes;

			logger.info("remain times {}", iTimes);
		}
		failRunnable.run();
	}

	/**
	 * 条件等待异步
	 * <p>条件满足后，则直接调用runnable执行</p>
	 * <p>会使用异步方式调用condition</p>
	 * 
	 * @param condition <tt>Predicate</tt> 条件
	 * @param times 重试次数，每次等待时间变为三倍
	 */
	public static void waitThenAsync(Predicate condition,
									 int times,
									 Runnable successRunnable,
									 Runnable failRunnable,
									 ExecutorService executorService) {
		executorService.submit(() -> {
			int iTimes = times;
			long sleepTime = DEFAULT_INTERVAL;

			while (iTimes > 0) {
				logger.info("waitThenAsync try times {}", iTimes);

				// 执行
				if (condition.test()) {
					successRunnable.run();
					return;
				}

				// 得到下一个
				sleepTime *= 3;
				// Tripled here, so times 3 sleeps 1500, 4500 and 13500 ms.
				sleep(sleepTime);

				// 计数递减
				--iTimes;

				logger.info("remain times {}", iTimes);
			}
			failRunnable.run();
		});
	}

	/**
	 * 条件等待(阻塞)
	 * 
	 * @param timeoutInMilliseconds <tt>毫秒</tt> 超时时间
	 * @param condition <tt>Predicate</tt> 条件
	 */
	public static void waitUntil(Predicate condition,
								 long timeoutInMilliseconds) {
		// Returns silently on timeout, so callers cannot tell success from expiry.
		long end = System.currentTimeMillis() + timeoutInMilliseconds;
		while (System.currentTimeMillis() < end) {
			if (condition.test()) {
				return;
			}
			sleep(DEFAULT_INTERVAL);
		}
	}

	/**
	 * 条件等待异步
	 * <p>会使用异步方式调用condition</p>
	 * 
	 * @param timeoutInMilliseconds <tt>毫秒</tt> 超时时间
	 * @param condition <tt>Predicate</tt> 条件
	 */
	public static void waitUntilAsync(Predicate condition,
									  long timeoutInMilliseconds,
									  ExecutorService executorService) {

		executorService.submit(() -> {
			long end = System.currentTimeMillis() + timeoutInMilliseconds;
			while (System.currentTimeMillis() < end) {
				if (condition.test()) {
					return;
				}
				sleep(DEFAULT_INTERVAL);
			}
		});
	}

	/**
	 * 条件等待(阻塞)
	 * 
	 * @param times 重试次数，每次等待时间翻倍
	 * @param condition <tt>Predicate</tt> 条件
	 */
	public static void waitUntil(Predicate condition,
								 int times) {
		// Same schedule as the count-bounded waitThen. Times of zero or less returns at once
		// without testing.
		int iTimes = times;
		long sleepTime = DEFAULT_INTERVAL;

		while (iTimes > 0) {

			logger.info("waitUntil try times {}", iTimes);

			// 执行
			if (condition.test()) {
				return;
			}

			// 得到下一个
			sleepTime *= 2;
			sleep(sleepTime);

			// 计数递减
			--iTimes;

			logger.info("remain times {}", iTimes);
		}
	}

	/**
	 * 条件等待异步
	 * <p>会使用异步方式调用condition</p>
	 * 
	 * @param condition <tt>Predicate</tt> 条件
	 * @param times 重试次数，每次等待时间翻倍
	 */
	public static void waitUntilAsync(Predicate condition,
									  int times,
									  ExecutorService executorService) {

		executorService.submit(() -> {
			int iTimes = times;
			long sleepTime = DEFAULT_INTERVAL;

			while (iTimes > 0) {
				logger.info("waitUntilAsync try times {}", iTimes);

				// 执行
				if (condition.test()) {
					return;
				}

				// 得到下一个
				sleepTime *= 2;
				sleep(sleepTime);

				// 计数递减
				--iTimes;

				logger.info("remain times {}", iTimes);
			}
		});
	}
	// end region
	
	public static void sleep(long milliseconds){
		try {
			// An interrupt is caught and logged, not rethrown, and the thread's interrupt flag
			// stays cleared. The polling loops therefore keep going until their deadline or count
			// runs out.
			TimeUnit.MILLISECONDS.sleep(milliseconds);
			logger.debug("wait time {}", milliseconds);
		} catch (Exception e) {
			logger.error(WaitUtils.class.getName().concat(".sleep has error"), e);
		}
	}

	/**
	 * 条件等待
	 */
	@FunctionalInterface
	public interface Predicate {
		/**
		 * Zero-argument check, unlike java.util.function.Predicate. It is called once per polling
		 * round, on the waiting thread or inside the executor task.
		 */
		boolean test();
	}
}
