/*
 * Turns one designer task model into a BPMN task and adds it to the process held by the shared
 * context. A service task is linked to its interface operation. It gets message flows to and from
 * the operation's pool and an input/output specification. A user task gets two string-typed item
 * definitions, an input/output specification and a potential owner. Any other task is a plain
 * task. For service tasks, the context must already hold the interfaces, messages and a
 * collaboration with participants, because they are looked up there and never created.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.TaskModel;
import org.ow2.orchestra.designer.bpmn.model.TaskType;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.Assignment;
import org.ow2.orchestra.jaxb.bpmn.DataInput;
import org.ow2.orchestra.jaxb.bpmn.DataInputAssociation;
import org.ow2.orchestra.jaxb.bpmn.DataOutput;
import org.ow2.orchestra.jaxb.bpmn.DataOutputAssociation;
import org.ow2.orchestra.jaxb.bpmn.InputSet;
import org.ow2.orchestra.jaxb.bpmn.IoSpecification;
import org.ow2.orchestra.jaxb.bpmn.MessageFlow;
import org.ow2.orchestra.jaxb.bpmn.Operation;
import org.ow2.orchestra.jaxb.bpmn.OutputSet;
import org.ow2.orchestra.jaxb.bpmn.Participant;
import org.ow2.orchestra.jaxb.bpmn.ResourceAssignmentExpression;
import org.ow2.orchestra.jaxb.bpmn.TCollaboration;
import org.ow2.orchestra.jaxb.bpmn.TDataObject;
import org.ow2.orchestra.jaxb.bpmn.TExpression;
import org.ow2.orchestra.jaxb.bpmn.TFlowElement;
import org.ow2.orchestra.jaxb.bpmn.TFormalExpression;
import org.ow2.orchestra.jaxb.bpmn.TInterface;
import org.ow2.orchestra.jaxb.bpmn.TItemDefinition;
import org.ow2.orchestra.jaxb.bpmn.TMessage;
import org.ow2.orchestra.jaxb.bpmn.TPotentialOwner;
import org.ow2.orchestra.jaxb.bpmn.TRootElement;
import org.ow2.orchestra.jaxb.bpmn.TServiceTask;
import org.ow2.orchestra.jaxb.bpmn.TTask;
import org.ow2.orchestra.jaxb.bpmn.TUserTask;

public final class TaskTransformer {

    /**
     * Not instantiable; every entry point is static.
     */
    private TaskTransformer() {
    }

    /**
     * Picks the BPMN subtype from the task type, fills it in, then sets the id and name, records
     * the model-to-element pairing, appends the element to the process and transforms the shape.
     * Throws when the id is missing, when the operation cannot be resolved, or when an output
     * variable is needed and absent.
     */
    public static void modelToBpmn(final TaskModel taskModel, final Designer2BpmnContext context)
            throws TransformationException {
        // A null or empty id is rejected because every derived element id is built by prefixing
        // it. For example, task id "t1" yields "inMsgFlowt1", "dataInputt1", "vart1" and
        // so on; an empty id would make these collide across tasks.
        if (taskModel.getId() == null || taskModel.getId().equals("")) {
            throw new TransformationException("BPMN conversion error: A task has no id.");
        } else {

			// The JAXB wrapper is what goes into the process flow elements. It wraps the same task
			// object, so the id and name set after the branch still reach it.
			JAXBElement<? extends TTask> transformedJaxbElement;
        	TTask transformedTask;
        	
            if (TaskType.SERVICE.equals(taskModel.getTaskType())) {
            	transformedTask = new TServiceTask();
                transformedJaxbElement = context.getBpmnObjectFactory().createServiceTask((TServiceTask) transformedTask);
                // A service task without an operation gets no operation ref, no message flows and
                // no input/output specification.
                if (taskModel.getOperation() != null){
                    
    				TMessage inMessage = null;
                    TMessage outMessage = null;
                    // The element name is used only to build error messages.
                    Operation operation = modelToBpmnOperation(taskModel.getOperation(), "task " + taskModel.getName(), context);
                    ((TServiceTask)transformedTask).setOperationRef(new QName(context.getDefinitions().getTargetNamespace(), operation.getId()));
                    
                    // Scans every root element for messages whose ids match the local parts of the
                    // operation's in and out message refs; on duplicates the last match wins. The
                    // out message is looked for only when the operation declares an out ref.
                    for (JAXBElement<? extends TRootElement> rootElement : context.getDefinitions().getRootElements()) {
                        if (rootElement.getValue() instanceof TMessage){
                            if (((TMessage)rootElement.getValue()).getId().equals(operation.getInMessageRef().getLocalPart())){
                            	inMessage = (TMessage)rootElement.getValue();
                            }
                            if (operation.getOutMessageRef() != null && ((TMessage)rootElement.getValue()).getId().equals(operation.getOutMessageRef().getLocalPart())){
                            	outMessage = (TMessage)rootElement.getValue();
                            }
                        }
                    }
                    /**
                     * One message flow from the task to the pool for the operation input.
                     * One message flow from the pool to the task for the operation output (if there is one).
                     */
                    QName taskQName = new QName(context.getDefinitions().getTargetNamespace(), taskModel.getId());
                    // Both ends of each message flow are QNames in the definitions' target
                    // namespace. The pool is reached through the operation's interface model.
                    QName poolQName = new QName(context.getDefinitions().getTargetNamespace(), taskModel.getOperation().getInterfaceModel().getPoolModel().getId());
                    MessageFlow inMessageFlow = new MessageFlow();
				    inMessageFlow.setId("inMsgFlow" + taskModel.getId());
				    inMessageFlow.setMessageRef(operation.getInMessageRef());
				    inMessageFlow.setSourceRef(taskQName);
				    inMessageFlow.setTargetRef(poolQName);
				    context.getCollaboration().getMessageFlows().add(inMessageFlow);
                    // The reverse flow is added only when an output message was actually found
                    // among the root elements, not merely when the operation declares an out ref.
                    if (outMessage != null){
                    	MessageFlow outMessageFlow = new MessageFlow();
    				    outMessageFlow.setId("outMsgFlow" + taskModel.getId());
    				    outMessageFlow.setMessageRef(operation.getOutMessageRef());
    				    outMessageFlow.setSourceRef(poolQName);
    				    outMessageFlow.setTargetRef(taskQName);
    					context.getCollaboration().getMessageFlows().add(outMessageFlow);
                    }
    				
    				// For example, a one-way operation gives a hasOutput of false and a null
    				// output type. The task then gets an empty output set and needs no output
    				// variable.
    				generateInputOutput(taskModel, context, transformedTask, outMessage != null, inMessage.getItemRef(), outMessage != null ? outMessage.getItemRef() : null);
                }
            } else if (TaskType.USER.equals(taskModel.getTaskType())) {
            	transformedTask = new TUserTask();
                transformedJaxbElement = context.getBpmnObjectFactory().createUserTask((TUserTask) transformedTask);
                // Each user task gets its own item definitions, "inItem" and "outItem" plus its
                // id, both typed as XML Schema string. They are registered as root elements so
                // that the data input, output and variable can point to them by QName.
                TItemDefinition inItemDefinition = new TItemDefinition();
                inItemDefinition.setId("inItem" + taskModel.getId());
                inItemDefinition.setStructureRef(new QName("http://www.w3.org/2001/XMLSchema", "string", "xsd"));
	    		context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createItemDefinition(inItemDefinition));
	    		
	    		TItemDefinition outItemDefinition = new TItemDefinition();
	    		outItemDefinition.setId("outItem" + taskModel.getId());
	    		outItemDefinition.setStructureRef(new QName("http://www.w3.org/2001/XMLSchema", "string", "xsd"));
	    		context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createItemDefinition(outItemDefinition));
	    		
	    		// The hasOutput argument is true, so every user task needs an output variable name
	    		// or the conversion fails.
	    		generateInputOutput(
	    				taskModel, 
	    				context, 
	    				transformedTask, 
	    				true, 
	    				new QName(context.getDefinitions().getTargetNamespace(), inItemDefinition.getId()), 
	    				new QName(context.getDefinitions().getTargetNamespace(), outItemDefinition.getId()));
	    		
		        // The potential owner expression text becomes, unchanged, the content of a formal
		        // expression. That expression is wrapped in a resource assignment expression on a
		        // potential owner role.
		        TPotentialOwner potentialOwner = new TPotentialOwner();
				ResourceAssignmentExpression potentialOwnerAssignmentExpression = new ResourceAssignmentExpression();
				TFormalExpression potentialOwnerExpression = new TFormalExpression();
				potentialOwnerExpression.getContent().add(taskModel.getPotentialOwnerExpression());
				potentialOwnerAssignmentExpression.setExpression(context.getBpmnObjectFactory().createFormalExpression(potentialOwnerExpression));
				potentialOwner.setResourceAssignmentExpression(potentialOwnerAssignmentExpression);
				transformedTask.getResourceRoles().add(context.getBpmnObjectFactory().createPotentialOwner(potentialOwner));
            } else {
            	// Any other task type, including a null one, becomes a plain task without an
            	// input/output specification.
            	transformedTask = new TTask();
                transformedJaxbElement = context.getBpmnObjectFactory().createTask(transformedTask);
            }
            transformedTask.setId(taskModel.getId());
            transformedTask.setName(taskModel.getName());
            // Maps the designer model to its BPMN task in the context.
            context.getModelsMap().put(taskModel, transformedTask);
            context.getTProcess().getFlowElements().add(transformedJaxbElement);
            // The shape is transformed last, after the task is in the process.
            ShapeTransformer.modelToBpmn(taskModel, context);
        }
    }

    /**
     * Gives the task one data input named "payload", filled from the task's input expression. When
     * hasOutput is true it also gets one data output named "payload" wired to a process data
     * object. The specification always ends with exactly one input set and one output set.
     */
    private static void generateInputOutput(final TaskModel taskModel, final Designer2BpmnContext context, final TTask transformedTask,
            final boolean hasOutput, final QName inputType, final QName outputType) throws TransformationException {
    	
        IoSpecification ioSpecification = new IoSpecification();
        transformedTask.setIoSpecification(ioSpecification);

        // The input expression is copied as it is into the assignment; it is not checked for null
        // or emptiness here.
        String xpathExpression = taskModel.getInputExpression();
 
        //add a dataInput to the ioSpecification
        DataInput dataInput = new DataInput();
        dataInput.setItemSubjectRef(inputType);
        dataInput.setName("payload");
        dataInput.setId("dataInput" + taskModel.getId());
        ioSpecification.getDataInputs().add(dataInput);
 
        //add that input to an InputSet
        InputSet inputSet = new InputSet();
        // The input set refers to the data input through a JAXB reference element; the input
        // itself lives in the data inputs list.
        inputSet.getDataInputRefs().add(context.getBpmnObjectFactory().createInputSetDataInputRefs(dataInput));
        ioSpecification.getInputSets().add(inputSet);
 
        transformedTask.getDataInputAssociations().add(modelToBpmnDataInputAssociation(dataInput, xpathExpression));
        
        if (hasOutput){
            String variableName = taskModel.getOutputVariableName();
            // Only null is rejected. An empty name is accepted and produces a data object named
            // "".
            if (variableName == null){
	            throw new TransformationException("BPMN conversion error: No output variable defined for task " + taskModel.getName() + ".");
            }else{   	
		        // The variable is resolved before the data output is built. When a data object
		        // with this name exists, it is reused with its own item type, even if that type
		        // differs from outputType.
		        TDataObject variable = modelToBpmnVariable(variableName, taskModel.getId(), outputType, context);
	            
	            DataOutput dataOutput = new DataOutput();
		        dataOutput.setItemSubjectRef(outputType);
		        dataOutput.setName("payload");
		        dataOutput.setId("dataOutput" + taskModel.getId());
		        ioSpecification.getDataOutputs().add(dataOutput);
	
		        OutputSet outputSet = new OutputSet();
		        outputSet.getDataOutputRefs().add(context.getBpmnObjectFactory().createOutputSetDataOutputRefs(dataOutput));
		        ioSpecification.getOutputSets().add(outputSet);
	
		        // The output association links the data output to the variable by reference only.
		        // Unlike the input side, it carries no assignment.
		        DataOutputAssociation dataOutputAssociation = new DataOutputAssociation();
				dataOutputAssociation.getSourceReves().add(context.getBpmnObjectFactory().createTDataAssociationSourceRef(dataOutput));
				dataOutputAssociation.setTargetRef(variable);
				transformedTask.getDataOutputAssociations().add(dataOutputAssociation);
            }
		} else {
			// Without an output, an empty output set is still added, so the specification has
			// exactly one output set either way.
			ioSpecification.getOutputSets().add(new OutputSet());
		}      
    }

    /**
     * Returns a data input association whose assignment copies the expression into the data input.
     */
    static DataInputAssociation modelToBpmnDataInputAssociation(final DataInput dataInput, final String xpathExpression) {
        //Set the 'From' expression to the element's input expression.
        Assignment assignment = new Assignment();
        // The "from" side is a formal expression whose content is the raw expression text.
        TExpression fromExpression = new TFormalExpression();
        fromExpression.getContent().add(xpathExpression);
        assignment.setFrom(fromExpression);
        //Set the 'To' expression to the data input.
        TExpression toExpression = new TFormalExpression();
        // For a data input named "payload", this produces the text getDataInput("payload").
        toExpression.getContent().add("getDataInput(\"" + dataInput.getName() + "\")");
        assignment.setTo(toExpression);
        //add that assignment to DataInputAssociation
        DataInputAssociation dataInputAssociation = new DataInputAssociation();
        dataInputAssociation.setTargetRef(dataInput);
        dataInputAssociation.getAssignments().add(assignment);
        return dataInputAssociation;
    }

    /**
     * Returns the process data object of that name, created when there is none.
     */
    static TDataObject modelToBpmnVariable(final String variableName, final String elementId, final QName outputType, final Designer2BpmnContext context) {
        TDataObject variable = null;
        // An existing data object with the same name is reused, so elements writing one
        // variable share it. If several match, the last one wins.
        for (JAXBElement<? extends TFlowElement> flowElement : context.getTProcess().getFlowElements()){
        	if (flowElement.getValue() instanceof TDataObject && flowElement.getValue().getName().equals(variableName)){
        		variable = (TDataObject)flowElement.getValue();
        	}
        }
        if (variable == null){
	        variable = new TDataObject();
	        variable.setName(variableName);
	        // The id is derived from the first element that writes the variable. Later elements
	        // reuse this object, along with its item type.
	        variable.setId("var" + elementId);
	        variable.setItemSubjectRef(outputType);
	        context.getTProcess().getFlowElements().add(context.getBpmnObjectFactory().createDataObject(variable));
        }
        return variable;
    }

    /**
     * Resolves the operation in three steps. It finds the interface among the root elements by the
     * interface model's name, with the last match winning. It then requires a collaboration
     * participant that refers to that interface, taking the first match. Finally it picks the
     * operation by name within the interface, again with the last match winning. Each failure
     * throws with the element name; the participant is only checked for existence and is not
     * returned.
     */
    static Operation modelToBpmnOperation(final OperationModel operationModel, final String elementName, final Designer2BpmnContext context) throws TransformationException {
    	
        String interfaceName = operationModel.getInterfaceModel().getName();
        TInterface tInterface = null;
        for (JAXBElement<? extends TRootElement> rootElement : context.getDefinitions().getRootElements()) {
            if (rootElement.getValue() instanceof TInterface && ((TInterface) rootElement.getValue()).getName().equals(interfaceName)) {
                tInterface = (TInterface) rootElement.getValue();
            }
        }

        if (tInterface == null) {
            throw new TransformationException("BPMN conversion error: " + elementName + " use an unknown interface " + interfaceName);
        } else {
            if (context.getCollaboration() == null) {
                throw new TransformationException("BPMN conversion error: no collaboration defined for " + elementName);
            } else {
            	TCollaboration collaboration = context.getCollaboration();
                Participant interfaceParticipant = null;
                // The participant's interface refs must use the definitions' target namespace and
                // the interface id, or the contains check misses.
                QName interfaceQName = new QName(context.getDefinitions().getTargetNamespace(), tInterface.getId());
                for (Participant participant : collaboration.getParticipants()) {
                    if (participant.getInterfaceReves().contains(interfaceQName)) {
                        interfaceParticipant = participant;
                        break;
                    }
                }
                if (interfaceParticipant == null) {
                    throw new TransformationException("BPMN conversion error: no participant found for " + elementName);
                } else {
                    String operationName = operationModel.getName();
                    Operation operation = null;
                    for (Operation interfaceOperation : tInterface.getOperations()) {
                        if (interfaceOperation.getName().equals(operationName)) {
                            operation = interfaceOperation;
                        }
                    }
                    if (operation == null) {
                        throw new TransformationException("BPMN conversion error: no operation " + operationName + " defined for interface " + interfaceName + " (" + elementName + ")");
                    }
                    return operation;
                }
            }
        }
    }
}
