package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import org.ow2.orchestra.designer.bpmn.model.PoolModel;
import org.ow2.orchestra.jaxb.bpmn.Participant;

/**
 * Turns a pool into a participant of the collaboration, with its interfaces and its shape. Message
 * flows of tasks point at the pool's id.
 */
public final class PoolTransformer {

    private PoolTransformer() {
    }

    public static void modelToBpmn(final PoolModel poolModel, final Designer2BpmnContext context) {
        final Participant participant = new Participant();
        participant.setId(poolModel.getId());
        participant.setName(poolModel.getName());
        // Added only to the collaboration. It is neither a process flow element nor an entry in
        // the models map.
        context.getCollaboration().getParticipants().add(participant);

        Designer2BpmnTransformer.generateInterfaces(context, participant, poolModel.getInterfaces().values());
        // The shape is keyed by the participant id, which is the pool id copied above.
        ShapeTransformer.modelToBpmn(poolModel, participant.getId(), context);
    }

}
