/*
 * Shared state for one BPMN-to-designer conversion: the source Definitions, the ProcessModel being
 * built, and three lookup maps. The transformer sets the definitions first, fills the diagram map
 * from each BPMN plane and the flow-element map from a process. Element transformers then use
 * modelsMap to record what each JAXB flow element became, so that element is converted only once.
 * initiateFlowElementMap reads the target namespace, so setDefinitions must be called before it.
 */
package org.ow2.orchestra.designer.models.transformers.bpmn2designer;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.ProcessModel;
import org.ow2.orchestra.jaxb.bpmn.Definitions;
import org.ow2.orchestra.jaxb.bpmn.TFlowElement;
import org.ow2.orchestra.jaxb.bpmn.TProcess;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNEdge;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNPlane;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNShape;
import org.ow2.orchestra.jaxb.bpmn.di.DiagramElement;

public final class Bpmn2DesignerContext {
	
	private ProcessModel processModel;
	
	private Definitions definitions;
	
	/**
	 * Keyed by the JAXB object itself; ElementTransformer skips any element already present here.
	 */
	private final Map<TFlowElement, AbstractElement> modelsMap = new HashMap<TFlowElement, AbstractElement>();
	
	/**
	 * Shapes and edges keyed by the QName of the BPMN element they draw.
	 */
	private final Map<QName, DiagramElement> diagramElementsMap = new HashMap<QName, DiagramElement>();
	/**
	 * Keyed by target namespace plus id, the same QName form in which incoming and outgoing refs
	 * are looked up.
	 */
	private final Map<QName, TFlowElement> flowElementsMap = new HashMap<QName, TFlowElement>();

	public ProcessModel getProcessModel() {
		return processModel;
	}
	
	public void setProcessModel(ProcessModel processModel) {
		this.processModel = processModel;
	}
	
	public Map<TFlowElement, AbstractElement> getModelsMap() {
		return modelsMap;
	}
	
	public Map<QName, DiagramElement> getDiagramElementsMap() {
		return diagramElementsMap;
	}
	
	public Map<QName, TFlowElement> getFlowElementsMap() {
		return flowElementsMap;
	}
	
	public Definitions getDefinitions() {
		return definitions;
	}
	
	public void setDefinitions(Definitions definitions) {
		this.definitions = definitions;
	}
	
	public void initiateDiagramElementMap(BPMNPlane plane) {
		
		// Edges and shapes are keyed by their bpmnElement ref, so a later entry with the same ref
		// overwrites an earlier one; nested planes are walked recursively, and other diagram
		// elements are ignored.
		for(JAXBElement<? extends DiagramElement> jaxbElement : plane.getDiagramElements()) {
			
			if(jaxbElement.getValue() instanceof BPMNEdge) {
			
				BPMNEdge edge = (BPMNEdge) jaxbElement.getValue();
				diagramElementsMap.put(edge.getBpmnElement(), edge);
				
			} else if(jaxbElement.getValue() instanceof BPMNShape) {
				
				BPMNShape shape = (BPMNShape) jaxbElement.getValue();
				diagramElementsMap.put(shape.getBpmnElement(), shape);
				
			} else if(jaxbElement.getValue() instanceof BPMNPlane) {
				
				initiateDiagramElementMap((BPMNPlane) jaxbElement.getValue());
				
			}
			
		}
		
	}
	
	public void initiateFlowElementMap(TProcess process) {
		
		TFlowElement flowElement;
		
		for(JAXBElement<? extends TFlowElement> jaxbElement : process.getFlowElements()) {
			flowElement = jaxbElement.getValue();
			// E.g. namespace urn:x and id task1 give the key {urn:x}task1.
			flowElementsMap.put(new QName(getDefinitions().getTargetNamespace(), flowElement.getId()), flowElement);
		}
		
	}

}
