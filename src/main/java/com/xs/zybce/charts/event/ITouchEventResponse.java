/*
 * Lets linked charts follow each other's scrolling, zooming, crosshair and touch release.
 */
package com.xs.zybce.charts.event;

import com.xs.zybce.charts.view.GridChart;

/**
 * Receives the events a chart broadcasts with notifyEventAll: 0 move, 1 zoom, 2 crosshair,
 * 3 touch released.
 */
public interface ITouchEventResponse {

	public void notifyEvent(int eventId, GridChart chart);
}
