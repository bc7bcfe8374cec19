package telnerex.cte.common;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * AccumulativeRunnable is a Runnable later invoked on the Swing event dispatch
 * thread. Information can be added to an instance of this Runnable by passing
 * it to the {@link #add(Object[])} method. These pieces of information are
 * accumulated (hence the name) and processed within a single
 * {@link #run(Object[])} invocation.
 * 
 * Instead of sending one event per call to SwingUtilities.invokeLater, the
 * data is accumulated and a single event is sent.
 *
 * @param <T> 
 */
abstract class AccumulativeRunnable<T> implements Runnable 
{
	/**
	 * Null means nothing is pending. Non-null means a run is already queued on the event thread.
	 */
	private List<T> arguments = null;
	
	private Class<?> componentType = null;

	protected abstract void run(T... args);

	@Override
    public final void run() 
	{
		run(flush());
	}

	public final synchronized void add(T... args) 
	{
		if (componentType == null) 
		{
			// Taken from the first varargs array, so flush can build an array of that runtime
			// type.
			componentType = args.getClass().getComponentType();
		}

		// Only the first add after a flush submits. Later adds join the pending list.
		boolean isSubmitted = (arguments != null);

		if (! isSubmitted) {
			arguments = new ArrayList<T>();
		}

		Collections.addAll(arguments, args);

		if (! isSubmitted) {
			submit();
		}
	}

	protected void submit() 
	{
		SwingUtilities.invokeLater(this);
	}

	private synchronized final T[] flush() 
	{
		List<T> list = arguments;
		
		// Clearing this under the lock lets the next add schedule a fresh run.
		arguments = null;

		if (componentType == null) 
		{
			// If add never set the element type, Object is used.
			componentType = Object.class;
		}

		@SuppressWarnings("unchecked")
		T[] array = (T[]) Array.newInstance(componentType, list.size());

		return list.toArray(array);
	}
}
