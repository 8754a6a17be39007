/*
 * Positioned diagram node for a BPMN gateway; its kind is PARALLEL until set otherwise.
 */
package org.ow2.orchestra.designer.bpmn.model;

public final class GatewayModel extends AbstractElementWithPosition {

	private static final long serialVersionUID = -8523185964189696683L;
	
	private GatewayType gatewayType = GatewayType.PARALLEL;

	public GatewayType getGatewayType() {
		return gatewayType;
	}

	public void setGatewayType(GatewayType gatewayType) {
		this.gatewayType = gatewayType;
	}

}
