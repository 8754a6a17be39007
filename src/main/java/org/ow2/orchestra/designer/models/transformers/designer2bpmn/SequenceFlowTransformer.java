/*
 * Builds a BPMN sequence flow from a flow model, wires its source and target by converting each
 * end through ElementTransformer and reading the result from the context's models map, and draws
 * the flow as a straight edge with two waypoints. The flow is registered and added to the process
 * before its ends are converted, so their conversion can find it.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElementWithPosition;
import org.ow2.orchestra.designer.bpmn.model.SequenceFlowModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.TFlowElement;
import org.ow2.orchestra.jaxb.bpmn.TSequenceFlow;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNEdge;
import org.ow2.orchestra.jaxb.bpmn.dc.Point;

public final class SequenceFlowTransformer {

    private SequenceFlowTransformer() {
    }

    public static void modelToBpmn(final SequenceFlowModel sequenceFlowModel, final Designer2BpmnContext context)
            throws TransformationException {
        final TSequenceFlow sequenceFlow = new TSequenceFlow();
        sequenceFlow.setId(sequenceFlowModel.getId());
        sequenceFlow.setName(sequenceFlowModel.getName());
        context.getModelsMap().put(sequenceFlowModel, sequenceFlow);
        context.getTProcess().getFlowElements().add(context.getBpmnObjectFactory().createSequenceFlow(sequenceFlow));

        sequenceFlow.setSourceRef(modelToBpmnFlowNode(sequenceFlowModel.getSource(), context));
        sequenceFlow.setTargetRef(modelToBpmnFlowNode(sequenceFlowModel.getTarget(), context));

        final BPMNEdge edge = new BPMNEdge();
        edge.setBpmnElement(new QName(context.getDefinitions().getTargetNamespace(), sequenceFlowModel.getId()));
        // Waypoints take the ends' own coordinates, the same x and y their shapes' bounds get: an
        // end at 100, 50 and one at 300, 50 give the points (100, 50) and (300, 50).
        edge.getWaypoints().add(modelToBpmnWaypoint(sequenceFlowModel.getSource()));
        edge.getWaypoints().add(modelToBpmnWaypoint(sequenceFlowModel.getTarget()));
        context.getBpmnPlane().getDiagramElements().add(context.getBpmndiObjectFactory().createBPMNEdge(edge));
    }

    /**
     * Returns the flow node made for the element, transforming the element first when needed.
     */
    private static TFlowElement modelToBpmnFlowNode(final AbstractElementWithPosition element, final Designer2BpmnContext context)
            throws TransformationException {
        ElementTransformer.modelToBpmn(element, context);
        return context.getModelsMap().get(element);
    }

    /**
     * Reads the end's coordinates directly, so both ends of the flow must be non-null.
     */
    private static Point modelToBpmnWaypoint(final AbstractElementWithPosition element) {
        final Point point = new Point();
        point.setX(element.getX());
        point.setY(element.getY());
        return point;
    }

}
