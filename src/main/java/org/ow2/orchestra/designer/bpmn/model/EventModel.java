/*
 * Designer model of a BPMN event: its kind, timer date and duration strings, an operation, a
 * variable name and an expression, plus the position and flow lists of its base class. Each field
 * is a plain holder, and no field is checked against another, so the timer strings are not tied to
 * the TIMER kind.
 */
package org.ow2.orchestra.designer.bpmn.model;

import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;

public final class EventModel extends AbstractElementWithPosition {
	private static final long serialVersionUID = 4786806888401165168L;

	/**
	 * Starts as NONE, so getEventType returns null only after setEventType(null).
	 */
	private EventType eventType = EventType.NONE;
	
	private String timerDate;
	private String timerDuration;
	
	private OperationModel operation;
	
	private String variableName;
	
	private String expression;
	
	public EventModel() {
		super();
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public void setTimerDate(String timerDate) {
		this.timerDate = timerDate;
	}

	public String getTimerDate() {
		return timerDate;
	}

	public void setTimerDuration(String timerDuration) {
		this.timerDuration = timerDuration;
	}

	public String getTimerDuration() {
		return timerDuration;
	}

	public void setOperation(OperationModel operation) {
		this.operation = operation;
	}

	public OperationModel getOperation() {
		return operation;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getVariableName() {
		return variableName;
	}

}
