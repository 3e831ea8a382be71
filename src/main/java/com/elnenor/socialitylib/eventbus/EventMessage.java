/*
 * Pairs one EventId with the varargs arguments given to the constructor, and hands both back
 * unchanged through the getters.
 */
package com.elnenor.socialitylib.eventbus;

/**
 * EventBus 传递的事件消息：事件ID加上附带的参数
 */

public class EventMessage
{
    private EventId eventId;
    private Object[] args;

    public EventMessage(EventId eventId, Object... args)
    {
        this.eventId = eventId;
        this.args = args;
    }

    public EventId getEventId()
    {
        return eventId;
    }

    public Object[] getArgs()
    {
        return args;
    }
}
