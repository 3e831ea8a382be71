package com.elnenor.hzbeautycommonlib.Statistics;

import org.json.JSONObject;

/**
 * A statistics event posted on the EventBus: who (distinct id) and what (properties).
 */
public abstract class BaseEvent
{
	public enum Action
	{
		START,
		END,
	}

	public enum PagerProperty
	{
		ACTIVITY,
		FRAGMENT,
	}

	protected String distinct_id;
	protected JSONObject properties;

	public String getDistinct_id()
	{
		return distinct_id;
	}

	public void setDistinct_id(String distinct_id)
	{
		this.distinct_id = distinct_id;
	}

	public JSONObject getProperties()
	{
		return properties;
	}

	public void setProperties(JSONObject properties)
	{
		this.properties = properties;
	}
}
