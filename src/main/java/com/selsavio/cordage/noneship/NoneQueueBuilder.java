package com.selsavio.cordage.noneship;

import com.selsavio.cordage.plugins.ShippingModuleQueueBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * A queue builder that queues orders into the NoneUpdateThread
 * for servicing.
 */
public class NoneQueueBuilder extends ShippingModuleQueueBuilder {

	// -----------------------------------------------------------
	// Public Methods
	// -----------------------------------------------------------

	/**
	 * Sets the queue to a list of ids, replacing the ids already
	 * waiting in the NoneUpdateThread queue.
	 *
	 * @param ids -
	 * 		the order ids
	 */
	@Override
	public void setQueue(
			long[] ids)
	{
		// Clearing first drops the ids left from an earlier call, so only the ids passed now stay
		// queued; an empty array leaves the queue empty. The update thread can take ids between
		// the clear and the adds.
		NoneUpdateThread.clear();

		for(long id : ids) {
			NoneUpdateThread.addOrder(id);
		}
	}


	//---------------------------------------------------------------------
	/**
	 * Gets a possible exception from the underlying operation.
	 *
	 * @return
	 * 		the exception possibly thrown.  null if no exception was thrown.
	 */
	@Override
	@Nullable
	public Exception getException() {
		// Always null: this builder records no exception.
		return null;
	}


	/**
	 * Gets the total number of expected work items performed by the
	 * queue builder implemented as the number of Order[s] objects to place
	 * in the queue or a negative number if the total can not be known.  If
	 * this quantity is known, getWorkDone will return the number of Order[s]
	 * that have been queued and this value is considered be how "done"
	 * the queue is for progress meters.  If -1 is returned getWorkDone
	 * will typically return percentage-of-completeness integer values [0-100].
	 *
	 * @return
	 * 		the total work
	 */
	public int getTotalWork() {
		// -1 marks the total as unknown, so callers read getWorkDone as a percentage. getWorkDone
		// always returns 0.
		return -1;
	}


	/**
	 * Gets the amount of work actually done on the queue.  A progress bar
	 * on the UI can use this value as an indication on how "done" we are with
	 * building the queue.
	 *
	 * @return
	 * 		the total work done
	 */
	public int getWorkDone() {
		return 0;
	}


	/**
	 * Gets a human readable task description for the UI.
	 *
	 * @return
	 * 		the task name
	 */
	public String getWorkTask() {
		return "Queuing orders with 'none' ship via...";
	}
}
