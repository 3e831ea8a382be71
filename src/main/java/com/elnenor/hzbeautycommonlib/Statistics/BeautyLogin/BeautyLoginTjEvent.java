package com.elnenor.hzbeautycommonlib.Statistics.BeautyLogin;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

/**
 * Login statistics: LOGIN_ID binds the user id, NORMAL reports an event with properties.
 */
public class BeautyLoginTjEvent extends BaseEvent
{
	public enum SensorAction
	{
		LOGIN_ID,
		NORMAL,
	}

	public SensorAction sensorAction = SensorAction.NORMAL;
}
