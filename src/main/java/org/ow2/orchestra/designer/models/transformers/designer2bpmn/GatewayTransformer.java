/*
 * Builds one BPMN gateway from a gateway model, choosing the element by gateway type, then copies
 * id and name, registers it in the context map against the model, adds it to the process's flow
 * elements and places its shape.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import javax.xml.bind.JAXBElement;

import org.ow2.orchestra.designer.bpmn.model.GatewayModel;
import org.ow2.orchestra.designer.bpmn.model.GatewayType;
import org.ow2.orchestra.jaxb.bpmn.TEventBasedGateway;
import org.ow2.orchestra.jaxb.bpmn.TExclusiveGateway;
import org.ow2.orchestra.jaxb.bpmn.TGateway;
import org.ow2.orchestra.jaxb.bpmn.TParallelGateway;

public final class GatewayTransformer {

    private GatewayTransformer() {
    }

    public static void modelToBpmn(final GatewayModel gatewayModel, final Designer2BpmnContext context) {
        final JAXBElement<? extends TGateway> transformedJaxbElement;
        // Any type other than EXCLUSIVE and EXCLUSIVE_EVENT, including null, falls through to a
        // parallel gateway.
        if (GatewayType.EXCLUSIVE.equals(gatewayModel.getGatewayType())) {
            transformedJaxbElement = context.getBpmnObjectFactory().createExclusiveGateway(new TExclusiveGateway());
        } else if (GatewayType.EXCLUSIVE_EVENT.equals(gatewayModel.getGatewayType())) {
            transformedJaxbElement = context.getBpmnObjectFactory().createEventBasedGateway(new TEventBasedGateway());
        } else {
            // PARALLEL, the model's default type
            transformedJaxbElement = context.getBpmnObjectFactory().createParallelGateway(new TParallelGateway());
        }
        final TGateway transformedGateway = transformedJaxbElement.getValue();
        transformedGateway.setId(gatewayModel.getId());
        transformedGateway.setName(gatewayModel.getName());
        // This map entry is what SequenceFlowTransformer reads to wire flows to this gateway.
        context.getModelsMap().put(gatewayModel, transformedGateway);
        context.getTProcess().getFlowElements().add(transformedJaxbElement);
        ShapeTransformer.modelToBpmn(gatewayModel, context);
    }

}
