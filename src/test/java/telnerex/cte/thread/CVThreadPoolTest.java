/*
 * Checks the order in which CVThreadPool runs its jobs. Jobs given the same id through doWork(id,
 * job) run one at a time in the order they were submitted. Jobs given without an id run at the
 * same time. Each job logs its start and end around a 200 ms sleep and counts down the done latch,
 * which a test may replace before it submits jobs, because the lambda reads the field when the job
 * runs.
 */
package telnerex.cte.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Serial queues on a pool: one id's jobs one at a time in order, id 0 in parallel. */
public class CVThreadPoolTest
{
	/**
	 * Pool threads append at the same time, so the list must be synchronized.
	 */
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Three jobs for the first test; the other tests assign their own count before they submit.
	 */
	private CountDownLatch done = new CountDownLatch(3);

	private Runnable job(String name)
	{
		return () -> {
			log.add("start " + name);
			try {
				// Long enough that two jobs running at once would interleave in the log.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that catching the exception clears.
				Thread.currentThread().interrupt();
			}
			log.add("end " + name);
			done.countDown();
		};
	}

	@Test
	void jobsOfOneIdRunOneAfterAnotherInOrder() throws Exception
	{
		CVThreadPool pool = new CVThreadPool("t", 4, 8, 1, TimeUnit.SECONDS);
		pool.doWork(7, job("a"));
		pool.doWork(7, job("b"));
		pool.doWork(7, job("c"));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		pool.shutdown();
		// Strict start/end pairs in submission order show that no two jobs of id 7 overlapped.
		assertEquals(List.of("start a", "end a", "start b", "end b", "start c", "end c"), log);
	}

	@Test
	void aJobComingWhileItsIdRunsWaitsForIt() throws Exception
	{
		done = new CountDownLatch(4);
		CVThreadPool pool = new CVThreadPool("t", 4, 8, 1, TimeUnit.SECONDS);
		// y waiting for x keeps the scheduler going
		pool.doWork(8, job("x"));
		pool.doWork(8, job("y"));
		pool.doWork(7, job("a"));
		// Waits until a has started, then waits 50 ms more, so b arrives while a is still running.
		while (!log.contains("start a"))
			Thread.sleep(10);
		Thread.sleep(50);
		pool.doWork(7, job("b"));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		pool.shutdown();
		// b, submitted mid-run, must still wait for a to finish.
		assertTrue(log.indexOf("end a") < log.indexOf("start b"), log.toString());
	}

	@Test
	void jobsOfIdZeroRunTogether() throws Exception
	{
		done = new CountDownLatch(2);
		CVThreadPool pool = new CVThreadPool("t", 2, 8, 1, TimeUnit.SECONDS);
		// Each job blocks at the barrier until the other arrives. If the jobs ran one after
		// another, the await would time out, its exception would be swallowed, countDown would be
		// skipped, and the latch wait would fail.
		CyclicBarrier both = new CyclicBarrier(2);
		for (int i = 0; i < 2; i++)
			pool.doWork(() -> {
				try {
					both.await(5, TimeUnit.SECONDS);
					done.countDown();
				} catch (Exception e) {
				}
			});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		pool.shutdown();
	}
}
