/*
 * Gateway kinds held by GatewayModel, which starts as PARALLEL.
 */
package org.ow2.orchestra.designer.bpmn.model;

public enum GatewayType {

	PARALLEL,
	EXCLUSIVE,
	EXCLUSIVE_EVENT;
	
}
