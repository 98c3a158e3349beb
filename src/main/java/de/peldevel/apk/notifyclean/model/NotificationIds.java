/*
 * Mutable holder of four public view ids, each starting at -1 until a caller assigns it.
 */
package de.peldevel.apk.notifyclean.model;

/**
 * View ids learned from the marker notifications; -1 means not found.
 */
public class NotificationIds
{
	public int headId = -1;
	public int bodyId = -1;
	public int expaId = -1;
	public int lineId = -1;

	public NotificationIds()
	{
	}
}
