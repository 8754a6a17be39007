/*
 * Dispatches each designer model element to the transformer for its kind, then records on the
 * resulting BPMN flow node the QNames of its incoming and outgoing sequence flows. Both methods
 * read the shared context's models map: modelToBpmn uses it to skip elements already done, and the
 * linking step uses it to find the BPMN element built for a designer element.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import java.util.List;

import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.AbstractElementWithPosition;
import org.ow2.orchestra.designer.bpmn.model.EventModel;
import org.ow2.orchestra.designer.bpmn.model.GatewayModel;
import org.ow2.orchestra.designer.bpmn.model.PoolModel;
import org.ow2.orchestra.designer.bpmn.model.SequenceFlowModel;
import org.ow2.orchestra.designer.bpmn.model.TaskModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.TFlowElement;
import org.ow2.orchestra.jaxb.bpmn.TFlowNode;

public final class ElementTransformer {

    /**
     * Private constructor, since the class offers only static methods.
     */
    private ElementTransformer() {
    }

    /**
     * Transforms the given element, unless it was already transformed, and links its sequence flows
     * 
     * @param element
     * @param context
     * @throws TransformationException
     */
    public static void modelToBpmn(AbstractElement element, Designer2BpmnContext context) throws TransformationException {
        // A key in the models map marks an element as done, so an element reached twice is neither
        // converted nor relinked.
        if (context.getModelsMap().containsKey(element)) {
            return;
        }

        if (element instanceof GatewayModel) {
            GatewayTransformer.modelToBpmn((GatewayModel) element, context);

        } else if (element instanceof SequenceFlowModel) {
            SequenceFlowTransformer.modelToBpmn((SequenceFlowModel) element, context);

        } else if (element instanceof EventModel) {
            EventTransformer.modelToBpmn((EventModel) element, context);

        } else if (element instanceof TaskModel) {
            TaskTransformer.modelToBpmn((TaskModel) element, context);
        } else if (element instanceof PoolModel) {
            // pools are transformed beforehand
        } else {
            // Any other kind aborts the whole transformation, naming the element's simple class
            // name.
            throw new TransformationException("BPMN conversion error: unsupported model element "
                    + element.getClass().getSimpleName());
        }

        // Linking comes after the kind-specific transform because it looks up the produced element
        // in the models map.
        if (element instanceof AbstractElementWithPosition) {
            modelToBpmnIncomingOutgoingSequenceFlows((AbstractElementWithPosition) element, context);

        }
    }

    /**
     * Updates the connections of an element to the sequenceFlow
     * 
     * @param modelElement
     * @param context
     * @throws TransformationException
     */
    public static void modelToBpmnIncomingOutgoingSequenceFlows(final AbstractElementWithPosition modelElement,
            final Designer2BpmnContext context) throws TransformationException {
        // Nothing is linked when the map has no entry for the element, or when its value is a flow
        // element that is not a TFlowNode.
        TFlowElement contextElement = context.getModelsMap().get(modelElement);
        if (contextElement instanceof TFlowNode) {
            final TFlowNode bpmnElement = (TFlowNode) contextElement;
            List<SequenceFlowModel> incomingSequenceFlows = modelElement.getIncomingSequenceFlows();
            if (incomingSequenceFlows != null) {
                for (SequenceFlowModel incomingSequenceFlow : incomingSequenceFlows) {
                    QName incomingSequenceFlowQName = new QName(context.getDefinitions().getTargetNamespace(), incomingSequenceFlow
                            .getId());
                    // The contains test keeps each reference once, so a flow listed twice is not
                    // duplicated.
                    if (!bpmnElement.getIncomings().contains(incomingSequenceFlowQName)) {
                        bpmnElement.getIncomings().add(incomingSequenceFlowQName);
                    }
                }
            }
            List<SequenceFlowModel> outgoingSequenceFlows = modelElement.getOutgoingSequenceFlows();
            // A null list is skipped, and outgoing flows are handled like incoming ones.
            if (outgoingSequenceFlows != null) {
                for (SequenceFlowModel outgoingSequenceFlow : outgoingSequenceFlows) {
                    QName outgoingSequenceFlowQName = new QName(context.getDefinitions().getTargetNamespace(), outgoingSequenceFlow
                            .getId());
                    if (!bpmnElement.getOutgoings().contains(outgoingSequenceFlowQName)) {
                        bpmnElement.getOutgoings().add(outgoingSequenceFlowQName);
                    }
                }
            }
        }
    }

}
