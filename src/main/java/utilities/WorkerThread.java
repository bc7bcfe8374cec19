package utilities;

import java.util.concurrent.Semaphore;

/**
 * One startWork leads to one workInternal run on the worker thread and one fromWorker release,
 * which waitForCompletion waits for. Calls must alternate: startWork, then waitForCompletion.
 */
public abstract class WorkerThread {
    // Helper class to manage a worker thread
    protected Semaphore toWorker = new Semaphore(1);
    protected Semaphore fromWorker = new Semaphore(1);
    protected Object parameter;
    protected boolean done = false;
    protected boolean started = false;
    protected boolean failed = false;
    protected Throwable exception;
    protected Thread thread;
    
    /** Returns the threads exception if it failed
     * @return Throwable that failed the thread
     */
    public Throwable getException() {
        return exception;
    }
    
    /** Defines the worker thread
     * This class needs to be sub-classed and the methods filled in
     * The workInternal function is the body of the worker thread
     */
    protected abstract void workInternal(Object parameter) throws Exception;

    /** Constructor for the worker thread
     */
    public WorkerThread(boolean startThread) {
        try {
            // Both semaphores start with one permit; taking them here leaves both at zero, so the
            // worker blocks until startWork and waitForCompletion blocks until a run finishes.
            toWorker.acquire();
            fromWorker.acquire();
        } catch (InterruptedException ex) {
            SystemOut.println("WorkerThread interrupted");
            return;
        }
        if(startThread){
        	start();
        }
    }

    public void start(){
    	if(started){
    		return;
    	}
    	Runnable r = new Runnable() {

            @Override
            public void run() {
                loop();
            }
        };
        
        started = true;
        thread = new Thread(r);
        thread.start();
    }
    
    public void stop(){
    	if(started == false){
    		return;
    	}
    	// done is set before the release so the woken loop exits instead of running workInternal
    	// again.
    	done = true;
    	this.toWorker.release();
    }

    /** Start of thread work
     */
    public void startWork(Object parameter) {
        // parameter is written before the release; the release/acquire pair makes it visible to
        // the worker thread.
        this.parameter = parameter;
        toWorker.release();
    }

    /** Waits until the thread has finished its work
     */
    public boolean waitForCompletion() throws InterruptedException {
        fromWorker.acquire();
        // Returns true when workInternal threw; the worker loop has then ended, so later startWork
        // calls are never picked up.
        return failed;	// true = failed
    }

    /** Handles the loop of the worker thread
     */
    protected void loop() {
        try {
            while (true) {
                toWorker.acquire();
                if (done) {
                    SystemOut.println("Worker stops");
                    return;
                }
                workInternal(parameter);
                fromWorker.release();
            }
        } catch (Throwable t) {
            SystemOut.println("Worker failed with: " + t);
            SystemOut.printStackTrace(t, false);
            failed = true;
            exception = t;
            // Let a waiting caller see the failure
            fromWorker.release();
        }
    }
}
