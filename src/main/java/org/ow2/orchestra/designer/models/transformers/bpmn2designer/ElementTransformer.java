/*
 * Sends each JAXB flow element to the transformer for its kind, then wires the resulting node to
 * its sequence flows. An element already in the context's modelsMap is skipped, so the wiring step
 * can convert a referenced sequence flow on demand and the main loop later passes over it. Only
 * gateways, sequence flows, events and tasks are dispatched, and other kinds yield no model.
 */
package org.ow2.orchestra.designer.models.transformers.bpmn2designer;

import java.util.List;

import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.AbstractElementWithPosition;
import org.ow2.orchestra.designer.bpmn.model.SequenceFlowModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.TEvent;
import org.ow2.orchestra.jaxb.bpmn.TFlowElement;
import org.ow2.orchestra.jaxb.bpmn.TFlowNode;
import org.ow2.orchestra.jaxb.bpmn.TGateway;
import org.ow2.orchestra.jaxb.bpmn.TSequenceFlow;
import org.ow2.orchestra.jaxb.bpmn.TTask;

public final class ElementTransformer {

	private ElementTransformer() {}
	
	public static void bpmnToModel(TFlowElement element, Bpmn2DesignerContext context) throws TransformationException {
		
		if(!context.getModelsMap().containsKey(element)) {
			
			if(element instanceof TGateway) {
				GatewayTransformer.bpmnToModel((TGateway) element, context);
			} else if(element instanceof TSequenceFlow) {
				SequenceFlowTransformer.bpmnToModel((TSequenceFlow) element, context);
			} else if(element instanceof TEvent) {
				EventTransformer.bpmnToModel((TEvent) element, context);
			} else if(element instanceof TTask) {
				TaskTransformer.bpmnToModel((TTask) element, context);
			}
			
			// Runs after the transform for the element's kind so that the node's model is already
			// in modelsMap when its flows are attached.
			if(element instanceof TFlowNode) {
				bpmnToModelIncomingOutgoingSequenceFlows((TFlowNode) element, context);
			}
			
		}
		
	}
	
	/**
	 * Looks up the node's model and, if it is positioned, resolves each incoming ref and then each
	 * outgoing ref through flowElementsMap. It converts that flow if needed and appends its model
	 * to the matching list in ref order.
	 */
	public static void bpmnToModelIncomingOutgoingSequenceFlows(TFlowNode bpmnElement, Bpmn2DesignerContext context) throws TransformationException {
		
		AbstractElement contextElement = context.getModelsMap().get(bpmnElement);
		
		// A node with no model, or with a model that has no position, gets no flows and raises no
		// error.
		if(contextElement instanceof AbstractElementWithPosition) {
			
			AbstractElementWithPosition modelElement = (AbstractElementWithPosition) contextElement;
			
			List<QName> incomingSequenceFlowRefs = bpmnElement.getIncomings();
			
			if(incomingSequenceFlowRefs != null) {
				for(QName incomingSequenceFlowRef : incomingSequenceFlowRefs) {
					// An unknown ref yields null here; bpmnToModel(null) then matches no branch,
					// no model is found, and the exception below is thrown.
					TFlowElement incomingElement = context.getFlowElementsMap().get(incomingSequenceFlowRef);
					bpmnToModel(incomingElement, context);
					AbstractElement abstractElement = context.getModelsMap().get(incomingElement);
					// A ref that names a node other than a flow, e.g. a task id listed as
					// incoming, converts that node and then also lands in the exception branch.
					if(abstractElement instanceof SequenceFlowModel) {
						modelElement.getIncomingSequenceFlows().add((SequenceFlowModel) abstractElement);
					} else {
						throw new TransformationException("BPMN conversion error: incoming element " + incomingSequenceFlowRef + " of " + bpmnElement.getId() + " does not reference a valid SequenceFlow.");
					}
				}
			}
			
			List<QName> outgoingSequenceFlowRefs = bpmnElement.getOutgoings();
			
			if(outgoingSequenceFlowRefs != null) {
				for(QName outgoingSequenceFlowRef : outgoingSequenceFlowRefs) {
					TFlowElement outgoingElement = context.getFlowElementsMap().get(outgoingSequenceFlowRef);
					// Resolved the same way as incoming refs; a ref listed twice adds the same
					// flow model twice.
					bpmnToModel(outgoingElement, context);
					AbstractElement abstractElement = context.getModelsMap().get(outgoingElement);
					if(abstractElement instanceof SequenceFlowModel) {
						modelElement.getOutgoingSequenceFlows().add((SequenceFlowModel) abstractElement);
					} else {
						throw new TransformationException("BPMN conversion error: outgoing element " + outgoingSequenceFlowRef + " of " + bpmnElement.getId() + " does not reference a valid SequenceFlow.");
					}
				}
			}
			
		}
		
	}
	
}
