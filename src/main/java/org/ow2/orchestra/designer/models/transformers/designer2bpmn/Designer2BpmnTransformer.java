/*
 * Builds a JAXB BPMN Definitions tree from a designer ProcessModel. modelToBpmn fills a fresh
 * Designer2BpmnContext with the Definitions, one executable process and a diagram plane that
 * points at that process. generateProcessInterfaces then adds a collaboration participant with its
 * interfaces, operations, messages and item definitions. Finally pools, and then every element,
 * are handed to the per-kind transformers. Ids are derived by prefixing designer ids, and
 * references between elements are QNames in the definitions' target namespace.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import java.util.Collection;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.PoolModel;
import org.ow2.orchestra.designer.bpmn.model.ProcessModel;
import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.Definitions;
import org.ow2.orchestra.jaxb.bpmn.Operation;
import org.ow2.orchestra.jaxb.bpmn.Participant;
import org.ow2.orchestra.jaxb.bpmn.TCollaboration;
import org.ow2.orchestra.jaxb.bpmn.TInterface;
import org.ow2.orchestra.jaxb.bpmn.TItemDefinition;
import org.ow2.orchestra.jaxb.bpmn.TMessage;
import org.ow2.orchestra.jaxb.bpmn.TProcess;
import org.ow2.orchestra.jaxb.bpmn.TRootElement;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNDiagram;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNPlane;

public final class Designer2BpmnTransformer {

    /**
     * Target namespace of every generated Definitions, and so the namespace URI of each QName
     * reference built from it.
     */
    public static final String DEFAULT_NAMESPACE = "http://orchestra.ow2.org/designer";

    public static Definitions modelToBpmn(ProcessModel processModel) throws TransformationException {

        final Designer2BpmnContext context = new Designer2BpmnContext();

        // Rejected up front because every derived id below, such as "definition" + id, would
        // otherwise be a bare prefix.
        if (processModel.getId() == null || processModel.getId().equals("")) {
            throw new TransformationException("BPMN conversion error: Process has no id.");
        }

        Definitions definitions = new Definitions();
        definitions.setTargetNamespace(DEFAULT_NAMESPACE);
        // With process id "p1" the ids become definitionp1, diagramp1, planep1 and later
        // participantp1, while the process keeps "p1".
        definitions.setId("definition" + processModel.getId());
        definitions.setName(processModel.getName());
        context.setDefinitions(definitions);

        context.setTProcess(new TProcess());
        context.getTProcess().setName(processModel.getName());
        context.getTProcess().setId(processModel.getId());
        context.getTProcess().setIsExecutable(true);
        // The process is wrapped through the factory because root elements are held as
        // JAXBElements.
        definitions.getRootElements().add(context.getBpmnObjectFactory().createProcess(context.getTProcess()));

        // Construct the bpmn diagram
        BPMNDiagram diagram = new BPMNDiagram();
        diagram.setId("diagram" + processModel.getId());
        diagram.setName(processModel.getName() + "_Diagram");

        BPMNPlane plane = new BPMNPlane();
        plane.setId("plane" + processModel.getId());
        plane.setBpmnElement(new QName(definitions.getTargetNamespace(), context.getTProcess().getId()));
        diagram.setBPMNPlane(plane);
        context.setBpmnPlane(plane);
        definitions.getBPMNDiagrams().add(diagram);



        // Runs after definitions and process are in the context, as it reads both without null
        // checks.
        generateProcessInterfaces(processModel, context);

        // Two passes: pools go first, then every element. ElementTransformer has an empty branch
        // for PoolModel and skips anything already in the models map, so pools are not transformed
        // twice.
        for (AbstractElement element : processModel.getElements()) {
            if (element instanceof PoolModel) {
                PoolTransformer.modelToBpmn((PoolModel) element, context);
            }
        }
        for (AbstractElement element : processModel.getElements()) {
            ElementTransformer.modelToBpmn(element, context);
        }

        return definitions;
    }

    /**
     * Generates interfaces for the participant for the given process model
     * 
     * @param processModel
     * @param context
     * @throws TransformationException
     */
    protected static void generateProcessInterfaces(ProcessModel processModel, Designer2BpmnContext context)
            throws TransformationException {

        // Created lazily, so repeated calls on one context add a single collaboration root.
        if (context.getCollaboration() == null) {
            TCollaboration collaboration = new TCollaboration();
            context.setCollaboration(collaboration);
            context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createCollaboration(collaboration));
        }

        TCollaboration collaboration = context.getCollaboration();
        Participant processParticipant = null;
        // Matches a participant whose processRef is this process; the loop does not stop, so the
        // last match wins.
        for (final Participant participant : collaboration.getParticipants()) {
            if ((new QName(context.getDefinitions().getTargetNamespace(), context.getTProcess().getId())).equals(participant
                    .getProcessRef())) {
                processParticipant = participant;
            }
        }
        // A new participant is named after the process: process "Order" with id "p1" gives
        // OrderParticipant and participantp1. It also gets a shape built from the process model.
        if (processParticipant == null) {
            processParticipant = new Participant();
            processParticipant.setProcessRef(new QName(context.getDefinitions().getTargetNamespace(), context.getTProcess().getId()));
            processParticipant.setName(context.getTProcess().getName() + "Participant");
            processParticipant.setId("participant" + context.getTProcess().getId());
            collaboration.getParticipants().add(processParticipant);

            // attach the participant's bpmn shape
            ShapeTransformer.modelToBpmn(processModel, processParticipant.getId(), context);
        }

        generateInterfaces(context, processParticipant, processModel.getInterfaces().values());
    }

    /**
     * Generates interfaces and operations for the participant found by parameters
     * 
     * @param context
     * @param participant
     * @param interfaces
     */
    public static void generateInterfaces(Designer2BpmnContext context, Participant participant,
            Collection<InterfaceModel> interfaces) {

        for (InterfaceModel interfaceModel : interfaces) {
            String interfaceName = interfaceModel.getName();

            // search for existing interface
            TInterface tInterface = null;
            // Interfaces are matched by name across all root elements, with the last match
            // winning. Two InterfaceModels sharing a name therefore reuse one TInterface, keeping
            // the first one's id and portType.
            for (JAXBElement<? extends TRootElement> rootElement : context.getDefinitions().getRootElements()) {
                if (rootElement.getValue() instanceof TInterface
                        && ((TInterface) rootElement.getValue()).getName().equals(interfaceName)) {
                    tInterface = (TInterface) rootElement.getValue();
                }
            }
            if (tInterface == null) {
                tInterface = new TInterface();
                tInterface.setId(interfaceModel.getId());
                tInterface.setName(interfaceName);
                if (interfaceModel.getPortTypeQName() != null) {
                    // QName.valueOf reads the {namespace}local form, or takes the whole string as
                    // the local part when there are no braces.
                    tInterface.setImplementationRef(QName.valueOf(interfaceModel.getPortTypeQName()));
                }
                context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createInterface(tInterface));

            }

            // Uses the TInterface's own id, which for a reused interface is the id it was first
            // created with.
            QName interfaceQName = new QName(context.getDefinitions().getTargetNamespace(), tInterface.getId());
            // Tested first so the same interface is not listed twice on a participant reached by
            // several calls.
            if (!participant.getInterfaceReves().contains(interfaceQName)) {
                participant.getInterfaceReves().add(interfaceQName);
            }

            for (final OperationModel operationModel : interfaceModel.getOperations().values()) {
                String operationName = operationModel.getName();
                // search for existing operation
                Operation operation = null;
                // Operations are matched by name within this interface, with the last match
                // winning.
                for (Operation interfaceOperation : tInterface.getOperations()) {
                    if (interfaceOperation.getName().equals(operationName)) {
                        operation = interfaceOperation;
                    }
                }
                if (operation == null) {
                    operation = new Operation();
                    operation.setId(operationModel.getId());
                    operation.setName(operationName);
                    tInterface.getOperations().add(operation);
                }

                // Messages are added only while the operation has none, so a reused operation
                // keeps its first input message.
                if (operation.getInMessageRef() == null) {

                    TItemDefinition itemDefinition = new TItemDefinition();
                    // Ids come from the operation id. For example, "op1" gives item
                    // "inMsgItemop1" and message "inMsgop1", and the message is named
                    // operationName plus "InMsg".
                    itemDefinition.setId("inMsgItem" + operationModel.getId());
                    // Unlike the output side below, the input message type is not tested for null
                    // before parsing.
                    itemDefinition.setStructureRef(QName.valueOf(operationModel.getInMessageType()));
                    context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createItemDefinition(itemDefinition));

                    TMessage message = new TMessage();
                    message.setName(operationName + "InMsg");
                    message.setId("inMsg" + operationModel.getId());
                    // The message refers to its item definition by QName in the target namespace,
                    // and the operation then refers to the message the same way.
                    message.setItemRef(new QName(context.getDefinitions().getTargetNamespace(), itemDefinition.getId()));
                    context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createMessage(message));

                    operation.setInMessageRef(new QName(context.getDefinitions().getTargetNamespace(), message.getId()));
                }

                // Mirrors the input side with outMsgItem and outMsg prefixes and an OutMsg name
                // suffix. An operation whose out type is null gets no out message.
                if (operationModel.getOutMessageType() != null && operation.getOutMessageRef() == null) {

                    TItemDefinition itemDefinition = new TItemDefinition();
                    itemDefinition.setId("outMsgItem" + operationModel.getId());
                    itemDefinition.setStructureRef(QName.valueOf(operationModel.getOutMessageType()));
                    context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createItemDefinition(itemDefinition));

                    TMessage message = new TMessage();
                    message.setName(operationName + "OutMsg");
                    message.setId("outMsg" + operationModel.getId());
                    message.setItemRef(new QName(context.getDefinitions().getTargetNamespace(), itemDefinition.getId()));
                    context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createMessage(message));

                    operation.setOutMessageRef(new QName(context.getDefinitions().getTargetNamespace(), message.getId()));
                }

            }

        }

    }
}
