package com.elnenor.hzbeautycommonlib.bus.event;

/**
 * Posted (sticky) after a successful login.
 */
public class LoginSuccessEvent
{
}
