/*
 * Builds one BPMN event from an event model, choosing its kind from the event type and from
 * whether the model has incoming and outgoing flows, then adds it to the process's flow elements,
 * registers it in the context map against the model and places its shape. Message definitions and
 * data associations reuse TaskTransformer's operation, variable and association builders.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.EventModel;
import org.ow2.orchestra.designer.bpmn.model.EventType;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.DataInput;
import org.ow2.orchestra.jaxb.bpmn.DataOutput;
import org.ow2.orchestra.jaxb.bpmn.DataOutputAssociation;
import org.ow2.orchestra.jaxb.bpmn.ObjectFactory;
import org.ow2.orchestra.jaxb.bpmn.Operation;
import org.ow2.orchestra.jaxb.bpmn.TCatchEvent;
import org.ow2.orchestra.jaxb.bpmn.TEndEvent;
import org.ow2.orchestra.jaxb.bpmn.TEvent;
import org.ow2.orchestra.jaxb.bpmn.TEventDefinition;
import org.ow2.orchestra.jaxb.bpmn.TFormalExpression;
import org.ow2.orchestra.jaxb.bpmn.TIntermediateCatchEvent;
import org.ow2.orchestra.jaxb.bpmn.TIntermediateThrowEvent;
import org.ow2.orchestra.jaxb.bpmn.TMessageEventDefinition;
import org.ow2.orchestra.jaxb.bpmn.TStartEvent;
import org.ow2.orchestra.jaxb.bpmn.TThrowEvent;
import org.ow2.orchestra.jaxb.bpmn.TTimerEventDefinition;

/**
 * The kind of BPMN event follows the event type and the flows: message receipts and timers catch,
 * message sends throw, and an event without incoming (outgoing) flow starts (ends) the process.
 */
public final class EventTransformer {

    private EventTransformer() {
    }

    public static void modelToBpmn(final EventModel eventModel, final Designer2BpmnContext context) throws TransformationException {
        final EventType eventType = eventModel.getEventType();
        // A null list of flows counts as none, as in ElementTransformer's linking.
        final boolean hasIncoming = eventModel.getIncomingSequenceFlows() != null && !eventModel.getIncomingSequenceFlows().isEmpty();
        final boolean hasOutgoing = eventModel.getOutgoingSequenceFlows() != null && !eventModel.getOutgoingSequenceFlows().isEmpty();
        final ObjectFactory factory = context.getBpmnObjectFactory();
        final JAXBElement<? extends TEvent> transformedJaxbElement;

        // Catch branch: with an incoming flow the event becomes an intermediate catch, otherwise a
        // start event. For example, a timer with no incoming flow becomes a start event holding a
        // timer definition.
        if (EventType.RECEIVE_MESSAGE.equals(eventType) || EventType.TIMER.equals(eventType)) {
            final JAXBElement<? extends TCatchEvent> catchJaxbElement = hasIncoming
                    ? factory.createIntermediateCatchEvent(new TIntermediateCatchEvent())
                    : factory.createStartEvent(new TStartEvent());
            final TCatchEvent catchEvent = catchJaxbElement.getValue();
            // Date and duration are copied only when set, so a timer with neither still gets an
            // empty timer definition.
            if (EventType.TIMER.equals(eventType)) {
                final TTimerEventDefinition timer = new TTimerEventDefinition();
                if (eventModel.getTimerDate() != null) {
                    timer.setTimeDate(modelToBpmnFormalExpression(eventModel.getTimerDate()));
                }
                if (eventModel.getTimerDuration() != null) {
                    timer.setTimeDuration(modelToBpmnFormalExpression(eventModel.getTimerDuration()));
                }
                catchEvent.getEventDefinitions().add(factory.createTimerEventDefinition(timer));
            } else {
                // An event without an operation gets no message definition but can still get its
                // data output.
                modelToBpmnMessageEventDefinition(eventModel, catchEvent.getEventDefinitions(), context);
                if (eventModel.getVariableName() != null) {
                    // The received message is written into the process data object of that name.
                    final DataOutput dataOutput = new DataOutput();
                    // The output is named payload and its id is dataOutput followed by the event
                    // id, so event "E1" gives "dataOutputE1"; output ids are only as unique as
                    // event ids.
                    dataOutput.setName("payload");
                    dataOutput.setId("dataOutput" + eventModel.getId());
                    catchEvent.getDataOutputs().add(dataOutput);

                    final DataOutputAssociation dataOutputAssociation = new DataOutputAssociation();
                    // The association reads from the data output and writes into the process
                    // variable that TaskTransformer returns for the variable name.
                    dataOutputAssociation.getSourceReves().add(factory.createTDataAssociationSourceRef(dataOutput));
                    dataOutputAssociation.setTargetRef(TaskTransformer.modelToBpmnVariable(eventModel.getVariableName(), eventModel.getId(), null, context));
                    catchEvent.getDataOutputAssociations().add(dataOutputAssociation);
                }
            }
            transformedJaxbElement = catchJaxbElement;

        } else if (EventType.SEND_MESSAGE.equals(eventType) || hasIncoming && hasOutgoing) {
            // An outgoing flow makes an intermediate throw and no outgoing flow makes an end
            // event, so a send with only an incoming flow ends the process.
            final JAXBElement<? extends TThrowEvent> throwJaxbElement = hasOutgoing
                    ? factory.createIntermediateThrowEvent(new TIntermediateThrowEvent())
                    : factory.createEndEvent(new TEndEvent());
            final TThrowEvent throwEvent = throwJaxbElement.getValue();
            if (EventType.SEND_MESSAGE.equals(eventType)) {
                modelToBpmnMessageEventDefinition(eventModel, throwEvent.getEventDefinitions(), context);
                if (eventModel.getExpression() != null) {
                    final DataInput dataInput = new DataInput();
                    dataInput.setName("payload");
                    // The input id follows the same pattern as the output one: event "E2" gives
                    // "dataInputE2".
                    dataInput.setId("dataInput" + eventModel.getId());
                    throwEvent.getDataInputs().add(dataInput);
                    throwEvent.getDataInputAssociations().add(TaskTransformer.modelToBpmnDataInputAssociation(dataInput, eventModel.getExpression()));
                }
            }
            transformedJaxbElement = throwJaxbElement;

        } else if (hasIncoming) {
            transformedJaxbElement = factory.createEndEvent(new TEndEvent());
        } else {
            transformedJaxbElement = factory.createStartEvent(new TStartEvent());
        }

        final TEvent transformedEvent = transformedJaxbElement.getValue();
        transformedEvent.setId(eventModel.getId());
        transformedEvent.setName(eventModel.getName());
        // Registering the BPMN event lets SequenceFlowTransformer read it as a flow's source or
        // target after converting this event.
        context.getModelsMap().put(eventModel, transformedEvent);
        context.getTProcess().getFlowElements().add(transformedJaxbElement);
        ShapeTransformer.modelToBpmn(eventModel, context);
    }

    /**
     * Adds a message definition naming the event's operation and its input message, when the event
     * has an operation.
     */
    private static void modelToBpmnMessageEventDefinition(final EventModel eventModel,
            final List<JAXBElement<? extends TEventDefinition>> eventDefinitions, final Designer2BpmnContext context)
            throws TransformationException {
        if (eventModel.getOperation() != null) {
            final Operation operation = TaskTransformer.modelToBpmnOperation(eventModel.getOperation(), "event " + eventModel.getName(), context);
            final TMessageEventDefinition messageEventDefinition = new TMessageEventDefinition();
            // The operation reference is qualified with the definitions' target namespace, and the
            // message reference is the operation's in message even for a send event.
            messageEventDefinition.setOperationRef(new QName(context.getDefinitions().getTargetNamespace(), operation.getId()));
            messageEventDefinition.setMessageRef(operation.getInMessageRef());
            eventDefinitions.add(context.getBpmnObjectFactory().createMessageEventDefinition(messageEventDefinition));
        }
    }

    /**
     * Wraps the text as the content of a new formal expression.
     */
    private static TFormalExpression modelToBpmnFormalExpression(final String text) {
        final TFormalExpression expression = new TFormalExpression();
        expression.getContent().add(text);
        return expression;
    }

}
