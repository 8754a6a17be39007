package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElementWithPosition;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNShape;
import org.ow2.orchestra.jaxb.bpmn.dc.Bounds;
import org.ow2.orchestra.jaxb.bpmn.di.DiagramElement;

/**
 * Places a BPMN shape on the plane at the element's position. The model has no size, so width and
 * height stay 0.
 */
public final class ShapeTransformer {

    private ShapeTransformer() {
    }

    public static void modelToBpmn(final AbstractElementWithPosition element, final Designer2BpmnContext context) {
        modelToBpmn(element, element.getId(), context);
    }

    /**
     * The shape draws the BPMN element of the given id. A shape already on the plane for it is
     * reused.
     */
    public static void modelToBpmn(final AbstractElementWithPosition element, final String bpmnElementId,
            final Designer2BpmnContext context) {
        final QName bpmnElementQName = new QName(context.getDefinitions().getTargetNamespace(), bpmnElementId);
        // A shape already on the plane for this QName is updated instead of duplicated. Any other
        // diagram element under that QName is left as it is, and a new shape is added.
        final DiagramElement diagramElement = context.getDiagramElementOnPlane(bpmnElementQName);
        final BPMNShape shape;
        if (diagramElement instanceof BPMNShape) {
            shape = (BPMNShape) diagramElement;
        } else {
            shape = new BPMNShape();
            shape.setBpmnElement(bpmnElementQName);
            context.getBpmnPlane().getDiagramElements().add(context.getBpmndiObjectFactory().createBPMNShape(shape));
        }
        // Reused shapes also get new bounds, so any earlier width and height are dropped.
        final Bounds bounds = new Bounds();
        bounds.setX(element.getX());
        bounds.setY(element.getY());
        shape.setBounds(bounds);
    }

}
