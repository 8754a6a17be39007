/*
 * Task kinds held by TaskModel, which assigns none by default.
 */
package org.ow2.orchestra.designer.bpmn.model;

public enum TaskType {

	SERVICE,
	USER;
	
}
