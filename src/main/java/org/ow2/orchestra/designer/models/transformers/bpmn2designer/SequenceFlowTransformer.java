/*
 * Converts a BPMN sequence flow into a flow model, then resolves both ends through
 * ElementTransformer, which converts an end when needed and leaves it in the context's models map.
 * The flow is registered before its ends so that a conversion reaching back to it finds it done.
 * Ends that are not flow elements, or whose model has no position, come back as null.
 */
package org.ow2.orchestra.designer.models.transformers.bpmn2designer;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.AbstractElementWithPosition;
import org.ow2.orchestra.designer.bpmn.model.SequenceFlowModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.TFlowElement;
import org.ow2.orchestra.jaxb.bpmn.TSequenceFlow;

public final class SequenceFlowTransformer {

	private SequenceFlowTransformer() {}

	public static void bpmnToModel(TSequenceFlow tSequenceFlow, Bpmn2DesignerContext context) throws TransformationException {

		SequenceFlowModel sequenceFlowModel = new SequenceFlowModel();
		sequenceFlowModel.setId(tSequenceFlow.getId());
		sequenceFlowModel.setName(tSequenceFlow.getName());

		// Registered before its ends are converted: their wiring comes back to this flow and must
		// find it converted already.
		context.getModelsMap().put(tSequenceFlow, sequenceFlowModel);
		context.getProcessModel().getElements().add(sequenceFlowModel);

		sequenceFlowModel.setSource(bpmnToModelFlowNode(tSequenceFlow.getSourceRef(), context));
		sequenceFlowModel.setTarget(bpmnToModelFlowNode(tSequenceFlow.getTargetRef(), context));

	}

	/**
	 * Returns the model of a flow's end, converting the end first when needed.
	 */
	private static AbstractElementWithPosition bpmnToModelFlowNode(Object flowNodeRef, Bpmn2DesignerContext context) throws TransformationException {

		// A reference of any other type, including null, fails this test and yields null.
		if(flowNodeRef instanceof TFlowElement) {
			ElementTransformer.bpmnToModel((TFlowElement) flowNodeRef, context);
			AbstractElement element = context.getModelsMap().get(flowNodeRef);
			if(element instanceof AbstractElementWithPosition) {
				return (AbstractElementWithPosition) element;
			}
		}
		return null;

	}

}
