package telnerex.cte.util;

import java.util.concurrent.TimeUnit;

import telnerex.cte.thread.CVThreadPool;

/**
 * The pool shared by the library for background jobs.
 */
public class ThreadPoolManager {

	private static final CVThreadPool sharedInstance = new CVThreadPool("Shared", 2, 10, 60, TimeUnit.SECONDS);

	public static void runJobInSharedInstance(Runnable job) {
		sharedInstance.doWork(job);
	}
}
