/*
 * Converts JAXB BPMN Definitions into a designer ProcessModel. bpmnToModel builds a shared context
 * and indexes the shapes and edges of every diagram. Then, for each process root element, it
 * indexes the flow elements, copies the name and id, reads collaborations for pools and
 * interfaces, and hands each flow element to ElementTransformer. The participant that refers to
 * this process gives the process model its interfaces and its shape, while every other participant
 * is passed to PoolTransformer.
 */
package org.ow2.orchestra.designer.models.transformers.bpmn2designer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.PoolModel;
import org.ow2.orchestra.designer.bpmn.model.ProcessModel;
import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.Definitions;
import org.ow2.orchestra.jaxb.bpmn.Operation;
import org.ow2.orchestra.jaxb.bpmn.Participant;
import org.ow2.orchestra.jaxb.bpmn.TCollaboration;
import org.ow2.orchestra.jaxb.bpmn.TFlowElement;
import org.ow2.orchestra.jaxb.bpmn.TInterface;
import org.ow2.orchestra.jaxb.bpmn.TItemDefinition;
import org.ow2.orchestra.jaxb.bpmn.TMessage;
import org.ow2.orchestra.jaxb.bpmn.TProcess;
import org.ow2.orchestra.jaxb.bpmn.TRootElement;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNDiagram;

public final class Bpmn2DesignerTransformer {

	public static ProcessModel bpmnToModel(Definitions definitions) throws TransformationException {

		Bpmn2DesignerContext context = new Bpmn2DesignerContext();
		context.setDefinitions(definitions);

		ProcessModel processModel = new ProcessModel();
		context.setProcessModel(processModel);

		// Diagram elements are indexed before any process is read, so later steps can look up
		// shapes and edges by element QName.
		for(BPMNDiagram diagram : definitions.getBPMNDiagrams()) {
			context.initiateDiagramElementMap(diagram.getBPMNPlane());
		}

		for(JAXBElement<? extends TRootElement> rootElement : definitions.getRootElements()) {

			// Only root elements whose JAXB declared type is exactly TProcess are converted here;
			// other root kinds are skipped.
			if(rootElement.getDeclaredType().equals(TProcess.class)) {

				TProcess tProcess = (TProcess) rootElement.getValue();
				
				// Flow elements are indexed before any is converted, because ElementTransformer
				// resolves incoming and outgoing refs through this map and may convert a
				// referenced flow before the loop reaches it.
				context.initiateFlowElementMap(tProcess);

				// The id must be set before bpmnToModelProcessInterfaces, which builds the process
				// QName from it.
				processModel.setName(tProcess.getName());
				processModel.setId(tProcess.getId());
				
				bpmnToModelProcessInterfaces(context);

				for(JAXBElement<? extends TFlowElement> flowElement : tProcess.getFlowElements()) {
					ElementTransformer.bpmnToModel(flowElement.getValue(), context);
				}

			}
		}
		return processModel;
	}

	/**
	 * Scans the participants of every collaboration and compares each processRef with namespace
	 * plus process id; e.g. with namespace urn:x and id p1, only a participant whose processRef is
	 * {urn:x}p1 supplies this process's interfaces and shape.
	 */
	private static void bpmnToModelProcessInterfaces(Bpmn2DesignerContext context) throws TransformationException {
		
		ProcessModel processModel = context.getProcessModel();

		QName processQName = new QName(context.getDefinitions().getTargetNamespace(), processModel.getId());
		
		for(JAXBElement<? extends TRootElement> rootElement : context.getDefinitions().getRootElements()) {
			if(rootElement.getDeclaredType().equals(TCollaboration.class)) {
				TCollaboration collaboration = (TCollaboration) rootElement.getValue();
				for(Participant participant : collaboration.getParticipants()) {
					// A null processRef fails equals, so such participants also take the else
					// branch.
					if(processQName.equals(participant.getProcessRef())) {
						
						generatePoolModelInterfaces(context, processModel, participant);					
				
						ShapeTransformer.bpmnToModel(participant.getId(), processModel, context);
						
					} else {
						PoolTransformer.bpmnToModel(participant, context);
					}
			
				}
			}
		}
	}
	
	/**
	 * First collects the interfaces this participant references, then builds one InterfaceModel
	 * for each and one OperationModel for each operation, resolving message types through the
	 * TMessage and TItemDefinition root elements. An interface matches when namespace plus its id
	 * is among the participant's interfaceRefs; e.g. {urn:x}if1 matches a TInterface with id if1.
	 */
	public static void generatePoolModelInterfaces(Bpmn2DesignerContext context, PoolModel poolModel, Participant participant) {
		
		InterfaceModel interfaceModel;
		
		List<TInterface> poolInterfaces = new ArrayList<TInterface>();
		
		for(JAXBElement<? extends TRootElement> rootElement : context.getDefinitions().getRootElements()) {
			if(rootElement.getDeclaredType().equals(TInterface.class)) {
				TInterface tInterface = (TInterface) rootElement.getValue();
				QName tInterfaceQName = new QName(context.getDefinitions().getTargetNamespace(), tInterface.getId());
				if(participant.getInterfaceReves().contains(tInterfaceQName)) {
					poolInterfaces.add(tInterface);
				}	
			}
		}
		
		for(TInterface poolInterface : poolInterfaces) {
			interfaceModel = new InterfaceModel();
			interfaceModel.setName(poolInterface.getName());
			interfaceModel.setId(poolInterface.getId());
			interfaceModel.setPoolModel(poolModel);
			// Keyed by name, so two interfaces with the same name leave only the later one in the
			// map.
			poolModel.getInterfaces().put(interfaceModel.getName(), interfaceModel);
			
			// The port type stays unset without an implementationRef; otherwise the QName's string
			// form, such as {ns}PortType, is stored.
			if(poolInterface.getImplementationRef() != null) {	
				interfaceModel.setPortTypeQName(poolInterface.getImplementationRef().toString());	
			}
			
			for(Operation operation : poolInterface.getOperations()) {
				
				OperationModel operationModel = new OperationModel();
				operationModel.setName(operation.getName());
				operationModel.setId(operation.getId());
				operationModel.setInterfaceModel(interfaceModel);
				// Operations are likewise keyed by name, so a duplicate name keeps only the last
				// operation.
				interfaceModel.getOperations().put(operationModel.getName(), operationModel);
				
				TMessage inMessage = null, outMessage = null;
				
				// Messages are matched by id against only the local part of each ref, ignoring its
				// namespace. An inMessageRef is required here, and only outMessageRef may be null.
				for(JAXBElement<? extends TRootElement> rootElement : context.getDefinitions().getRootElements()) {
					if(rootElement.getValue() instanceof TMessage) {
						if(((TMessage)rootElement.getValue()).getId().equals(operation.getInMessageRef().getLocalPart())) {
							inMessage = (TMessage) rootElement.getValue();
						} 
						
						if(operation.getOutMessageRef() != null && ((TMessage)rootElement.getValue()).getId().equals(operation.getOutMessageRef().getLocalPart())) {
							outMessage = (TMessage) rootElement.getValue();
						}
					}
				}
				
				// Item definitions are matched the same way, and their structureRef is stored as
				// text. Each type is set only when its message was found.
				for(JAXBElement<? extends TRootElement> rootElement : context.getDefinitions().getRootElements()) {
					if(rootElement.getValue() instanceof TItemDefinition) {
						if(inMessage!=null && ((TItemDefinition)rootElement.getValue()).getId().equals(inMessage.getItemRef().getLocalPart())) {
							operationModel.setInMessageType(((TItemDefinition)rootElement.getValue()).getStructureRef().toString());
						} 
						
						if(outMessage!=null && ((TItemDefinition)rootElement.getValue()).getId().equals(outMessage.getItemRef().getLocalPart())) {
							operationModel.setOutMessageType(((TItemDefinition)rootElement.getValue()).getStructureRef().toString());
						}
					}
				}
				
			}
			
		}
		
	}

}
