/*
 * Positioned node for a BPMN task: its TaskType, an operation, an output variable name, and input
 * and potential-owner expressions held as strings. No field is checked against another.
 */
package org.ow2.orchestra.designer.bpmn.model;

import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;

public final class TaskModel extends AbstractElementWithPosition {
	private static final long serialVersionUID = 4786806888401165169L;
	
	/**
	 * Unlike the event and gateway kinds, this has no default and stays null until setTaskType is
	 * called, so readers must handle null.
	 */
	private TaskType taskType;
	
	private OperationModel operation;
	
	private String outputVariableName;
	
	private String inputExpression;
	private String potentialOwnerExpression;
	
	public TaskModel() {
		super();
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}

	public OperationModel getOperation() {
		return operation;
	}

	public void setOperation(OperationModel operation) {
		this.operation = operation;
	}

	public String getOutputVariableName() {
		return outputVariableName;
	}

	public void setOutputVariableName(String outputVariableName) {
		this.outputVariableName = outputVariableName;
	}

	public String getInputExpression() {
		return inputExpression;
	}

	public void setInputExpression(String inputExpression) {
		this.inputExpression = inputExpression;
	}

	public String getPotentialOwnerExpression() {
		return potentialOwnerExpression;
	}

	public void setPotentialOwnerExpression(String potentialOwnerExpression) {
		this.potentialOwnerExpression = potentialOwnerExpression;
	}

}
