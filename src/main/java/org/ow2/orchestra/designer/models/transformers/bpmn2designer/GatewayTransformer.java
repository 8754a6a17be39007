/*
 * Maps a BPMN gateway's subclass to a gateway type, then copies id and name, registers the model
 * against the BPMN gateway in the context map and in the process's elements, and positions it from
 * the diagram.
 */
package org.ow2.orchestra.designer.models.transformers.bpmn2designer;

import org.ow2.orchestra.designer.bpmn.model.GatewayModel;
import org.ow2.orchestra.designer.bpmn.model.GatewayType;
import org.ow2.orchestra.jaxb.bpmn.TEventBasedGateway;
import org.ow2.orchestra.jaxb.bpmn.TExclusiveGateway;
import org.ow2.orchestra.jaxb.bpmn.TGateway;
import org.ow2.orchestra.jaxb.bpmn.TParallelGateway;

/**
 * Converts parallel, exclusive and event-based gateways; the designer has no other kind, so other
 * gateways are skipped like other unknown elements.
 */
public final class GatewayTransformer {

	private GatewayTransformer() {}

	public static void bpmnToModel(TGateway tGateway, Bpmn2DesignerContext context) {

		GatewayModel gatewayModel = new GatewayModel();

		if(tGateway instanceof TParallelGateway) {
			gatewayModel.setGatewayType(GatewayType.PARALLEL);
		} else if(tGateway instanceof TExclusiveGateway) {
			gatewayModel.setGatewayType(GatewayType.EXCLUSIVE);
		} else if(tGateway instanceof TEventBasedGateway) {
			gatewayModel.setGatewayType(GatewayType.EXCLUSIVE_EVENT);
		} else {
			// Returning here adds nothing to the context map, so a later lookup for this gateway
			// finds no model.
			return;
		}

		gatewayModel.setId(tGateway.getId());
		gatewayModel.setName(tGateway.getName());
		context.getModelsMap().put(tGateway, gatewayModel);
		context.getProcessModel().getElements().add(gatewayModel);
		ShapeTransformer.bpmnToModel(tGateway.getId(), gatewayModel, context);

	}

}
