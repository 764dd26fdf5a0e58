package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.nornera.android.core.util.CollectionUtils;
import com.nornera.android.core.util.SparseArrayUtils;
import com.nornera.android.location.models.SerializableAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Maintains a set of {@link VisitEvent} grouped by status.<br/>
 * When a visit is modified or added, we search it by
 * {@link VisitKey} in a map containing the existing events and the current records.<br/>
 * When an event is found in the map we move the event to the new status, if not we add it to the current status.<br/>
 * When this pipeline holds more than maxEvents visits, events are removed from the head of the priority queue.
 */
public class VisitsPipeline {

	/**
	 * Ordered by EventTimeComparator; trimQueue evicts events from the head of this queue first.
	 */
	@VisibleForTesting PriorityQueue<VisitEvent> eventsPriorityQueue;
	/**
	 * Holds one status per VisitKey, so the same visit is tracked in only one status here even
	 * when given as different instances.
	 */
	@VisibleForTesting Map<VisitKey, Integer> statusMap;
	/**
	 * Event lists keyed by status, created on first use by getEvents.
	 */
	@VisibleForTesting SparseArray<List<VisitEvent>> pendingEvents;

	/**
	 * Cap on the queue size, checked only when events are added through addToQueue.
	 */
	@VisibleForTesting int maxEvents;

	public interface Listener
	{
		void onEvent(VisitEvent model);
	}

	private Listener listener;

	public VisitsPipeline(int maxEvents)
	{
		this.maxEvents = maxEvents;
		statusMap = new HashMap<>();
		pendingEvents = new SparseArray<>();
		// The capacity of 10 is only the starting size; the queue grows past it.
		eventsPriorityQueue = new PriorityQueue<>(10, new EventTimeComparator());
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Adds a {@link VisitEvent} in a given status list.
	 * If the event is already in the pipeline, it is moved to the given status.
	 *
	 * @param status the status
	 * @param event the event to be added
	 */
	public void addEvent(int status, VisitEvent event)
	{
		VisitKey key = VisitKey.fromVisitEvent(event);
		// A known key is moved rather than added again; moving does not touch the queue, so the
		// event is not queued twice.
		Integer currentStatus = statusMap.get(key);
		if (currentStatus != null)
		{
			moveEvent(event, currentStatus, status);
		}
		else
		{
			statusMap.put(key, status);
			getEvents(status).add(event);
			// Adding can trim the queue, which may drop this event or older ones from statusMap
			// and their lists.
			addToQueue(Collections.singletonList(event));
		}
	}

	/**
	 * Removes the given event from the given status list.
	 */
	public void removeEvent(int status, VisitEvent event)
	{
		VisitKey key = VisitKey.fromVisitEvent(event);
		statusMap.remove(key);
		// Falls back to a VisitKey match when this exact instance is not in the list.
		removeFromList(event, getEvents(status));
		removeFromQueue(event);
	}

	/**
	 * Adds the given {@link VisitEvent} list to the given status list for batch processing.
	 */
	public void addEvents(int status, @NonNull List<VisitEvent> events)
	{
		// Existing keys are not looked up here; each key's status is overwritten with status.
		getEvents(status).addAll(events);
		for(VisitEvent event : events)
		{
			VisitKey key = VisitKey.fromVisitEvent(event);
			statusMap.put(key, status);
		}
		addToQueue(events);
	}

	/**
	 * Removes the given list of {@link VisitEvent} from the given status list.
	 */
	public void removeEvents(int status, List<VisitEvent> events)
	{
		List<VisitEvent> eventList = getEvents(status);
		// removeAll matches by equals; statusMap and the queue are cleared per event below.
		eventList.removeAll(events);
		for(VisitEvent event : events)
		{
			VisitKey key = VisitKey.fromVisitEvent(event);
			statusMap.remove(key);
			removeFromQueue(event);
		}
	}

	/**
	 * Clears every event from the given status list.
	 */
	public void clearStatus(int status)
	{
		List<VisitEvent> eventList = getEvents(status);
		// Only the map and queue are changed inside the loop; the list is cleared after it, so
		// iterating it is not disturbed.
		for(VisitEvent event : eventList)
		{
			statusMap.remove(VisitKey.fromVisitEvent(event));
			removeFromQueue(event);
		}
		eventList.clear();
	}

	/**
	 * Gets the events from a given status, creating an empty list if there is none.
	 *
	 * @return a list of {@link VisitEvent}
	 */
	@NonNull
	public List<VisitEvent> getEvents(int status)
	{
		// SparseArray returns null for an unknown status; the new list is stored so callers can
		// mutate it in place.
		List<VisitEvent> events = pendingEvents.get(status);
		if(events == null)
		{
			events = new ArrayList<>();
			pendingEvents.put(status, events);
		}
		return events;
	}

	/**
	 * Moves all local events which have the fromStatus property, to the toStatus list.<br/>
	 * When events go from status 1 or 2 to status 3, the listener is notified<br/>
	 * with each {@link VisitEvent}.
	 */
	public void moveEvents(int fromStatus, int toStatus)
	{
		List<VisitEvent> fromList = getEvents(fromStatus);
		List<VisitEvent> toList = getEvents(toStatus);
		toList.addAll(fromList);

		for(VisitEvent event : fromList)
		{
			VisitKey key = VisitKey.fromVisitEvent(event);
			statusMap.put(key, toStatus);

			// Notifies once per event, and only for a move from status 1 or 2 to status 3.
			if (shouldNotify(fromStatus, toStatus))
			{
				listener.onEvent(event);
			}
		}
		// Clears in place, so the same list instance stays registered for fromStatus.
		fromList.clear();
	}

	/**
	 * Moves the given events from the fromStatus list to the toStatus list.<br/>
	 *
	 * When events go from status 1 or 2 to status 3, the listener is notified<br/>
	 * with each {@link VisitEvent}.
	 */
	public void moveEvents(List<VisitEvent> visitEvents, int fromStatus, int toStatus)
	{
		List<VisitEvent> fromList = getEvents(fromStatus);
		List<VisitEvent> toList = getEvents(toStatus);
		toList.addAll(visitEvents);
		// Events not in fromList are still added to toList.
		fromList.removeAll(visitEvents);

		for(VisitEvent event : visitEvents)
		{
			VisitKey key = VisitKey.fromVisitEvent(event);
			statusMap.put(key, toStatus);

			if (shouldNotify(fromStatus, toStatus))
				listener.onEvent(event);
		}
	}

	/**
	 * Sets the given trigger as fingerprint of the events in status 1.<br/>
	 * The events move to status 2 if the trigger has a GPS scan, else to status 3.
	 *
	 * @return the number of moved events
	 */
	public int attachTrigger(Fingerprint trigger)
	{
		// This local name hides the field; it is the status 1 list.
		List<VisitEvent> pendingEvents = getEvents(1);
		// Counted before moving, because moveEvents clears this list.
		int numberEvents = pendingEvents.size();

		for(VisitEvent event : pendingEvents)
		{
			// The fingerprint is set before the move, so a listener notified on the move to status
			// 3 sees it.
			event.setFingerprint(trigger);
		}

		// With a GPS scan, events wait in status 2 for attachAddress; without one they go straight
		// to 3 and are notified.
		if(trigger.getGpsScan() != null)
			moveEvents(1, 2);
		else
			moveEvents(1, 3);

		return numberEvents;
	}

	/**
	 * Attaches the address to the GPS scan of the event's trigger.<br/>
	 * Moves the event from status 2 to status 3.
	 */
	public void attachAddress(VisitEvent event, SerializableAddress address)
	{
		Fingerprint trigger = event.getFingerprint();
		// A missing trigger, GPS scan or address leaves the fingerprint unchanged, but the event
		// is still moved below.
		if(trigger != null)
		{
			GpsScan gpsScan = trigger.getGpsScan();
			if(gpsScan != null && address != null)
			{
				// Builders produce a new trigger with the address, which replaces the event's
				// fingerprint.
				GpsScan newLocation = gpsScan.toBuilder()
						.setAddress(address).build();
				event.setFingerprint(trigger.toBuilder().setGpsScan(newLocation).build());
			}
		}
		// Always moves from status 2 to 3, so a set listener is notified.
		moveEvent(event, 2, 3);
	}

	/**
	 * Removes any local visit event triggered by an active localization.
	 *
	 * @return the number of removed events
	 */
	public int removeActiveLocalizations()
	{
		List<VisitEvent> triggerEvents = getEvents(1);
		List<VisitEvent> addressEvents = getEvents(2);
		List<VisitEvent> toRemove = new ArrayList<>();

		for(VisitEvent event : triggerEvents)
		{
			// Calling equals on the literal keeps a null event type from throwing.
			if("active_localization".equals(event.getEventType()))
				toRemove.add(event);
		}

		for(VisitEvent event : addressEvents)
		{
			if("active_localization".equals(event.getEventType()))
				toRemove.add(event);
		}

		// Both lists get the whole set; removeAll ignores events a list does not hold.
		if(!toRemove.isEmpty())
		{
			removeEvents(1, toRemove);
			removeEvents(2, toRemove);
		}

		// Counts matches from statuses 1 and 2 together.
		return toRemove.size();
	}

	/**
	 * Get the lowest index of the non-empty status.
	 *
	 * @return the lowest status, 0 if the pipeline is empty.
	 */
	public int getLowestStatus()
	{
		// Returns 0 when nothing is tracked; otherwise the smallest status held in statusMap.
		return statusMap.isEmpty() ? 0 : Collections.min(statusMap.values());
	}

	/**
	 * Resets the pipeline
	 */
	public void clear()
	{
		// All three structures are cleared together so they stay in step.
		statusMap.clear();
		pendingEvents.clear();
		eventsPriorityQueue.clear();
	}

	/**
	 * Moves a given event from a status to a new one.
	 */
	private void moveEvent(VisitEvent event, int fromStatus, int toStatus)
	{
		VisitKey key = VisitKey.fromVisitEvent(event);
		// The listener is notified before the event leaves fromList, so during the callback it is
		// still listed under fromStatus.
		statusMap.put(key, toStatus);
		List<VisitEvent> fromList = getEvents(fromStatus);
		List<VisitEvent> toList = getEvents(toStatus);

		if (shouldNotify(fromStatus, toStatus))
			listener.onEvent(event);

		removeFromList(event, fromList);
		toList.add(event);
	}

	/**
	 * Removes {@link VisitEvent} from a given list.
	 * If the instance is not in the list, the first item with the same {@link VisitKey} is removed.
	 */
	private void removeFromList(VisitEvent event, List<VisitEvent> fromList)
	{
		// The first attempt matches by equals; the fallback finds another instance of the same
		// visit by VisitKey.
		if (fromList.remove(event))
			return;

		VisitKey key = VisitKey.fromVisitEvent(event);
		VisitEvent eventFound = null;
		for (VisitEvent item : fromList)
		{
			if (key.equals(VisitKey.fromVisitEvent(item)))
			{
				eventFound = item;
				break;
			}
		}

		// When nothing matches, eventFound is null and the list is unchanged unless it holds a
		// null element.
		fromList.remove(eventFound);
	}

	private void removeFromQueue(VisitEvent event)
	{
		if (eventsPriorityQueue.remove(event))
			return;

		VisitKey key = VisitKey.fromVisitEvent(event);
		VisitEvent eventFound = null;

		for (VisitEvent item : eventsPriorityQueue)
		{
			if (key.equals(VisitKey.fromVisitEvent(item)))
			{
				eventFound = item;
				break;
			}
		}

		// When nothing matches, eventFound is null and the queue is unchanged.
		eventsPriorityQueue.remove(eventFound);
	}

	private void addToQueue(List<VisitEvent> visitEventList)
	{
		eventsPriorityQueue.addAll(visitEventList);
		if (eventsPriorityQueue.size() > maxEvents)
			trimQueue();
	}

	private void trimQueue()
	{
		while (eventsPriorityQueue.size() > maxEvents)
		{
			// Evicted events also leave statusMap and their status list, so they leave the
			// pipeline entirely.
			VisitEvent event = eventsPriorityQueue.poll();
			if (event != null)
			{
				VisitKey eventKey = VisitKey.fromVisitEvent(event);
				Integer status = statusMap.remove(eventKey);
				if (status != null)
					removeFromList(event, getEvents(status));
			}
		}
	}

	private boolean shouldNotify(int fromStatus, int toStatus)
	{
		// With no listener set, moves happen without notification.
		return listener != null && (fromStatus == 2  || fromStatus == 1)
			   && toStatus == 3;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		VisitsPipeline that = (VisitsPipeline) o;
		// Equality compares the map, the lists and the queue; listener and maxEvents are ignored.
		return !(statusMap != null ? !statusMap.equals(that.statusMap) : that.statusMap != null)
				&& SparseArrayUtils.areEqual(pendingEvents, that.pendingEvents) &&
				CollectionUtils.areEqual(eventsPriorityQueue, that.eventsPriorityQueue);
	}

	@Override
	public int hashCode()
	{
		// Only the map: the queue and the sparse array hash by identity, while equals compares
		// their contents.
		return statusMap != null ? statusMap.hashCode() : 0;
	}

	@NonNull
	@Override
	public String toString()
	{
		return "VisitsPipeline{" +
			   "eventsPriorityQueue=" + eventsPriorityQueue +
			   ", statusMap=" + statusMap +
			   ", pendingEvents=" + pendingEvents +
			   '}';
	}
}
