/*
 * Pairs an integer event code with its argument array; the getter returns the stored array itself,
 * not a copy.
 */
package com.elnenor.framework;

public class EventInfo {
	private int eventId;
	private Object[] eventArgs;
	
	public EventInfo(int eventId, Object... eventArgs){
		this.eventId = eventId;
		this.eventArgs = eventArgs;
	}
	
	public int getEventId(){
		return eventId;
	}
	
	public Object[] getEventArgs(){
		return eventArgs;
	}
}
