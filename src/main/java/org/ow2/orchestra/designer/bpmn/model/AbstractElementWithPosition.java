/*
 * Base for diagram nodes that hold an x/y position and two lists of sequence flows, one entering
 * the node and one leaving it. Both lists start empty and the getters return them directly, so
 * callers add flows in place; the setters replace a list outright.
 */
package org.ow2.orchestra.designer.bpmn.model;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractElementWithPosition extends AbstractElement {

	private static final long serialVersionUID = 4786806888401165170L;

	/**
	 * Coordinates stay 0 when never set.
	 */
	private int x = 0;
	private int y = 0;

	/**
	 * Created in the constructor so callers can add without a null check; passing null to a setter
	 * removes that guarantee.
	 */
	private List<SequenceFlowModel> incomingSequenceFlows;
	private List<SequenceFlowModel> outgoingSequenceFlows;
	
	public AbstractElementWithPosition() {
		super();
		this.incomingSequenceFlows = new ArrayList<SequenceFlowModel>();
		this.outgoingSequenceFlows = new ArrayList<SequenceFlowModel>();
	}

	public final int getX() {
		return x;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final int getY() {
		return y;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final List<SequenceFlowModel> getIncomingSequenceFlows() {
		return incomingSequenceFlows;
	}

	public final void setIncomingSequenceFlows(List<SequenceFlowModel> incomingSequenceFlows) {
		this.incomingSequenceFlows = incomingSequenceFlows;
	}

	public final List<SequenceFlowModel> getOutgoingSequenceFlows() {
		return outgoingSequenceFlows;
	}

	public final void setOutgoingSequenceFlows(List<SequenceFlowModel> outgoingSequenceFlows) {
		this.outgoingSequenceFlows = outgoingSequenceFlows;
	}

}
