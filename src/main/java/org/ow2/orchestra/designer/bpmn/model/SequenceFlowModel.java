/*
 * Holds a sequence flow's two ends; the BPMN converter sets them after registering the flow, and
 * the reverse converter reads them to wire the BPMN flow and draw its edge.
 */
package org.ow2.orchestra.designer.bpmn.model;

/**
 * Sequence flow between two positioned elements.
 */
public final class SequenceFlowModel extends AbstractElement {

	private static final long serialVersionUID = 4786806888401165172L;

	private AbstractElementWithPosition source;
	private AbstractElementWithPosition target;

	public AbstractElementWithPosition getSource() {
		return source;
	}

	public void setSource(AbstractElementWithPosition source) {
		this.source = source;
	}

	public AbstractElementWithPosition getTarget() {
		return target;
	}

	public void setTarget(AbstractElementWithPosition target) {
		this.target = target;
	}

}
