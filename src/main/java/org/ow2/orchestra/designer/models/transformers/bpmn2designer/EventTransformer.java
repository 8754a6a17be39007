/*
 * Converts one BPMN event into an event model, registers it in the context's models map against
 * the BPMN event and in the process's elements, and positions it from the diagram. Catch events
 * read their definitions with RECEIVE_MESSAGE as the message type and take their output variable;
 * throw events use SEND_MESSAGE and take their input expression. Operation lookup, text extraction
 * and association reading come from TaskTransformer, so pools and interfaces must already be in
 * the process model for an operation to be found.
 */
package org.ow2.orchestra.designer.models.transformers.bpmn2designer;

import java.util.List;

import javax.xml.bind.JAXBElement;

import org.ow2.orchestra.designer.bpmn.model.EventModel;
import org.ow2.orchestra.designer.bpmn.model.EventType;
import org.ow2.orchestra.jaxb.bpmn.TCatchEvent;
import org.ow2.orchestra.jaxb.bpmn.TEvent;
import org.ow2.orchestra.jaxb.bpmn.TEventDefinition;
import org.ow2.orchestra.jaxb.bpmn.TMessageEventDefinition;
import org.ow2.orchestra.jaxb.bpmn.TThrowEvent;
import org.ow2.orchestra.jaxb.bpmn.TTimerEventDefinition;

/**
 * A message definition makes a receipt in a catch event and a send in a throw event; a timer
 * definition makes a timer; an event without definition is NONE.
 */
public final class EventTransformer {

	private EventTransformer() {}

	public static void bpmnToModel(TEvent tEvent, Bpmn2DesignerContext context) {

		EventModel eventModel = new EventModel();
		eventModel.setId(tEvent.getId());
		eventModel.setName(tEvent.getName());

		// An event that is neither a catch nor a throw event gets only id, name and position, so
		// its type stays at EventModel's default.
		if(tEvent instanceof TCatchEvent) {
			TCatchEvent tCatchEvent = (TCatchEvent) tEvent;
			bpmnToModelEventDefinitions(tCatchEvent.getEventDefinitions(), EventType.RECEIVE_MESSAGE, eventModel, context);
			eventModel.setVariableName(TaskTransformer.bpmnToModelOutputVariableName(tCatchEvent.getDataOutputAssociations()));
		} else if(tEvent instanceof TThrowEvent) {
			TThrowEvent tThrowEvent = (TThrowEvent) tEvent;
			bpmnToModelEventDefinitions(tThrowEvent.getEventDefinitions(), EventType.SEND_MESSAGE, eventModel, context);
			eventModel.setExpression(TaskTransformer.bpmnToModelInputExpression(tThrowEvent.getDataInputAssociations()));
		}

		context.getModelsMap().put(tEvent, eventModel);
		context.getProcessModel().getElements().add(eventModel);
		ShapeTransformer.bpmnToModel(tEvent.getId(), eventModel, context);

	}

	/**
	 * Sets the event type from its definitions: messageType for a message definition, TIMER for a
	 * timer. Without either the type stays NONE.
	 */
	private static void bpmnToModelEventDefinitions(List<JAXBElement<? extends TEventDefinition>> eventDefinitions, EventType messageType, EventModel eventModel, Bpmn2DesignerContext context) {

		// Definitions are read in order and each match overwrites the type, so with both a message
		// and a timer definition the last one wins; a timer sets both date and duration, each null
		// when absent.
		for(JAXBElement<? extends TEventDefinition> eventDefinition : eventDefinitions) {
			if(eventDefinition.getValue() instanceof TMessageEventDefinition) {
				eventModel.setEventType(messageType);
				eventModel.setOperation(TaskTransformer.bpmnToModelOperation(((TMessageEventDefinition) eventDefinition.getValue()).getOperationRef(), context));
			} else if(eventDefinition.getValue() instanceof TTimerEventDefinition) {
				TTimerEventDefinition timer = (TTimerEventDefinition) eventDefinition.getValue();
				eventModel.setEventType(EventType.TIMER);
				eventModel.setTimerDate(TaskTransformer.bpmnToModelText(timer.getTimeDate()));
				eventModel.setTimerDuration(TaskTransformer.bpmnToModelText(timer.getTimeDuration()));
			}
		}

	}

}
