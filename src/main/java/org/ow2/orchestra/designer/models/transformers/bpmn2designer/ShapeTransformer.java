package org.ow2.orchestra.designer.models.transformers.bpmn2designer;

import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElementWithPosition;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNShape;
import org.ow2.orchestra.jaxb.bpmn.di.DiagramElement;

/**
 * Positions a model element at the bounds of the shape that draws the BPMN element of the given
 * id. Without such a shape the element stays at 0, 0.
 */
public final class ShapeTransformer {

	private ShapeTransformer() {}

	public static void bpmnToModel(String bpmnElementId, AbstractElementWithPosition element, Bpmn2DesignerContext context) {

		// Shapes are keyed by QName in the definitions' target namespace. A shape whose
		// bpmnElement uses another namespace is not found.
		DiagramElement diagramElement = context.getDiagramElementsMap().get(new QName(context.getDefinitions().getTargetNamespace(), bpmnElementId));

		if(diagramElement instanceof BPMNShape && ((BPMNShape) diagramElement).getBounds() != null) {
			// Bounds are doubles and are rounded to the nearest int: 10.5 gives 11, 10.4 gives 10.
			// Width and height are not read.
			element.setX((int) Math.round(((BPMNShape) diagramElement).getBounds().getX()));
			element.setY((int) Math.round(((BPMNShape) diagramElement).getBounds().getY()));
		}

	}

}
