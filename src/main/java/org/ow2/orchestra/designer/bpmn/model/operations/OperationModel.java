/*
 * Holds one operation with a link to its interface and its input and output message types; the
 * BPMN converter finds an operation by comparing its id with the local part of an operation
 * reference, and task and event conversion attach the operation found.
 */
package org.ow2.orchestra.designer.bpmn.model.operations;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;

/**
 * Operation of an interface. Message types are QName text, for example "{ns}local".
 */
public final class OperationModel extends AbstractElement {

	private static final long serialVersionUID = 4786806888401165174L;

	private InterfaceModel interfaceModel;

	private String inMessageType;
	private String outMessageType;

	public InterfaceModel getInterfaceModel() {
		return interfaceModel;
	}

	public void setInterfaceModel(InterfaceModel interfaceModel) {
		this.interfaceModel = interfaceModel;
	}

	public String getInMessageType() {
		return inMessageType;
	}

	public void setInMessageType(String inMessageType) {
		this.inMessageType = inMessageType;
	}

	public String getOutMessageType() {
		return outMessageType;
	}

	public void setOutMessageType(String outMessageType) {
		this.outMessageType = outMessageType;
	}

}
