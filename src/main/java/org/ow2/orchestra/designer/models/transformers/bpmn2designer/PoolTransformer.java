package org.ow2.orchestra.designer.models.transformers.bpmn2designer;

import org.ow2.orchestra.designer.bpmn.model.PoolModel;
import org.ow2.orchestra.jaxb.bpmn.Participant;

/**
 * Turns a participant that is not the converted process into a pool with its interfaces.
 */
public final class PoolTransformer {

	private PoolTransformer() {}

	public static void bpmnToModel(Participant participant, Bpmn2DesignerContext context) {

		PoolModel poolModel = new PoolModel();
		poolModel.setId(participant.getId());
		poolModel.setName(participant.getName());

		Bpmn2DesignerTransformer.generatePoolModelInterfaces(context, poolModel, participant);
		ShapeTransformer.bpmnToModel(participant.getId(), poolModel, context);

		// Listed among the process elements, where operation lookups find its interfaces. It is
		// not put in the models map.
		context.getProcessModel().getElements().add(poolModel);

	}

}
