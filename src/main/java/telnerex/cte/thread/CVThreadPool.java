/*
 * Runs jobs on a ThreadPoolExecutor through per-id waiting queues that a dedicated scheduler
 * thread drains. doWork adds a job to the queue for its serial id, creating and registering that
 * queue when none exists. The scheduler walks all queues repeatedly. Id 0 passes each job straight
 * to the executor, while any other id submits its next job only once the previous job's Future is
 * done, so those jobs run one at a time in arrival order. Empty queues are dropped under the same
 * lock that doWork holds.
 */
package telnerex.cte.thread;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CVThreadPool {

	private ThreadPoolExecutor threadPoolExecutor;
	private Logger logger;
	private Thread newThread;
	private String name;

	private class MyWorkingQueue {

		/**
		 * queueOfQueues gives the scheduler its visiting order and mapSerialIdQueue lets doWork
		 * find an id's queue; both hold the same queue objects, so they change together under the
		 * map's lock.
		 */
		private final BlockingQueue<WaitingQueue> queueOfQueues = new LinkedBlockingQueue<WaitingQueue>();
		private final Hashtable<Integer, BlockingQueue<Runnable>> mapSerialIdQueue = new Hashtable<Integer, BlockingQueue<Runnable>>();

		public BlockingQueue<WaitingQueue> getQueueOfQueues() {
			return queueOfQueues;
		}

		public Hashtable<Integer, BlockingQueue<Runnable>> getMapSerialIdQueue() {
			return mapSerialIdQueue;
		}

		public Iterator<WaitingQueue> iterator() {
			return queueOfQueues.iterator();
		}

	}

	private class WaitingQueue extends LinkedBlockingQueue<Runnable> {

		private static final long serialVersionUID = 1L;
		private int serialId;
		/**
		 * Future of the latest submission from this queue, which the scheduler checks to keep
		 * non-zero ids sequential.
		 */
		private Future<?> futureLastJob;

		public WaitingQueue(int serialId) {
			this.serialId = serialId;
		}

		public int getSerialId() {
			return serialId;
		}

		public void setFutureLastJob(Future<?> lastJob) {
			this.futureLastJob = lastJob;
		}

		public Future<?> getFutureLastJob() {
			return futureLastJob;
		}
	}
	
	private MyWorkingQueue myWorkingQueue = new MyWorkingQueue();

	private class ThreadPoolScheduler implements Runnable {

		public ThreadPoolScheduler() {

		}

		@Override
		public void run() {
			try {
				while (true) {
					// Warns when fewer than 3 threads of the maximum are idle; for example, a
					// maximum of 10 with 8 active triggers it.
					if ((threadPoolExecutor.getMaximumPoolSize() - threadPoolExecutor.getActiveCount()) < 3) {
						logger.log(Level.WARNING, " [CVThreadPool - " + name + "]: Number of inactive threads = "
								+ (threadPoolExecutor.getMaximumPoolSize() - threadPoolExecutor.getActiveCount()) + "\n");
					}

					Iterator<WaitingQueue> it = myWorkingQueue.iterator();
					if (!it.hasNext()) {
						// Sleeps only when no queue exists; while any queue exists, the loop
						// starts again at once.
						Thread.sleep(1239);
					}
					while (it.hasNext()) {

						WaitingQueue queue = it.next();

						// serialId 0: jobs run in parallel; other ids: one job at a time, in order
						if (queue.getSerialId() == 0) {
							Runnable job = queue.poll();
							if (job != null) {
								queue.setFutureLastJob(threadPoolExecutor.submit(job));
							} else synchronized (myWorkingQueue.getMapSerialIdQueue()) {
								// isEmpty is checked again inside the lock because doWork may have
								// added a job after poll returned null.
								if(queue.isEmpty() && (myWorkingQueue.getQueueOfQueues()).remove(queue)){
									myWorkingQueue.getMapSerialIdQueue().remove(queue.getSerialId());
									logger.log(Level.INFO, " [CVThreadPool - " + name + "]: " + "Queue with serialId=" + queue.getSerialId() + " removed");
								}
							}
							continue;
						}

						else {
							// peek leaves the job queued until it is submitted, so a job held back
							// while the previous one runs stays in place.
							Runnable job = queue.peek();
							if (job != null) {
								Future<?> last = queue.getFutureLastJob();
								if (last != null && last.isDone()) {
									queue.setFutureLastJob(threadPoolExecutor.submit(job));
									queue.poll();
									continue;
								} else {
									if (last != null && !last.isDone()) {
										continue;
									} else {
										// A null Future means this queue has never submitted, so
										// its first job goes out at once.
										if (last == null) {
											queue.setFutureLastJob(threadPoolExecutor.submit(job));
											queue.poll();
										}
										continue;
									}
								}
							} else if (queue.getFutureLastJob().isDone()) synchronized (myWorkingQueue.getMapSerialIdQueue()) {
								// An emptied queue is dropped from both structures once its last
								// job has finished. A later doWork with the same id creates a fresh
								// queue.
								if(queue.isEmpty() && (myWorkingQueue.getQueueOfQueues()).remove(queue)){
									myWorkingQueue.getMapSerialIdQueue().remove(queue.getSerialId());
									logger.log(Level.INFO, " [CVThreadPool - " + name + "]: " + "Queue with serialId=" + queue.getSerialId() + " removed");
								}
							}
							continue;
						}
					}
				}
			} catch (InterruptedException interruptedException) {
				logger.log(Level.WARNING,  " [CVThreadPool - " + name + "]: " + "ThreadPoolScheduler thread Interrupted\n");
			}
		}
	}

	public CVThreadPool(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
		// The executor's own queue is unbounded, and ThreadPoolExecutor starts threads above
		// corePoolSize only when that queue refuses a task.
		this.threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(), threadFactory);
		initializeDataAndStartThread(name);
	}
	
	public CVThreadPool(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {
		this.threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>());
		initializeDataAndStartThread(name);
	}

	private void initializeDataAndStartThread(String name) {
		this.name = name;
		this.logger = Logger.getLogger("CVThreadPool - " + name + "\n");
		ThreadPoolScheduler threadPoolScheduler = new ThreadPoolScheduler();
		newThread = new Thread(threadPoolScheduler);
		newThread.start();
	}

	/**
	 * Jobs sharing a non-zero serialId run one after another in the given order; different ids,
	 * and id 0, run concurrently.
	 */
	public void doWork(int serialId, Runnable job) {
		synchronized (myWorkingQueue.getMapSerialIdQueue()) {
		if (myWorkingQueue.getMapSerialIdQueue().containsKey(serialId)) {
				(myWorkingQueue.getMapSerialIdQueue().get(serialId)).add(job);
		}
		else {
			WaitingQueue queue = new WaitingQueue(serialId);
			queue.add(job);
			(myWorkingQueue.getQueueOfQueues()).add(queue);
			myWorkingQueue.getMapSerialIdQueue().put(serialId, queue);
			logger.log(Level.INFO,"[CVThreadPool - " + name + "]: Number of completed tasks = " + threadPoolExecutor.getCompletedTaskCount() + "\n");
		}
		}
	}

	public void doWork(Runnable job) {
		doWork(0, job);
	}

	public void shutdown() {
		// Stops the scheduler and the executor; jobs still held in waiting queues and not yet
		// submitted are not run.
		newThread.interrupt();
		this.threadPoolExecutor.shutdown();
	}

	public List<Runnable> shutdownNow() {
		newThread.interrupt();
		// The returned list holds only tasks queued inside the executor, not jobs still in the
		// waiting queues.
		return this.threadPoolExecutor.shutdownNow();
	}

	public void awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		this.threadPoolExecutor.awaitTermination(timeout, unit);
	}
}
