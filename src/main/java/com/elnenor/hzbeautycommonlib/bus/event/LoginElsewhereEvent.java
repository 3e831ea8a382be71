package com.elnenor.hzbeautycommonlib.bus.event;

/**
 * Posted (sticky) when the account was logged in on another device.
 */
public class LoginElsewhereEvent
{
}
