/*
 * Kinds of event an EventModel can hold; NONE is its default.
 */
package org.ow2.orchestra.designer.bpmn.model;

public enum EventType {

	RECEIVE_MESSAGE,
	SEND_MESSAGE,
	TIMER,
	NONE;
	
}
