/*
 * Positioned node for a pool, carrying its interfaces plus a WSDL path and namespace kept as plain
 * strings.
 */
package org.ow2.orchestra.designer.bpmn.model;

import java.util.HashMap;
import java.util.Map;

import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;

public class PoolModel extends AbstractElementWithPosition {
	
	/**
	 * Final and returned directly, so callers fill it in place; it is keyed by interface name, and
	 * a later interface with the same name replaces the earlier one.
	 */
	private final Map<String, InterfaceModel> interfaces = new HashMap<String, InterfaceModel>();

	public Map<String, InterfaceModel> getInterfaces() {
		return interfaces;
	}
	
	private String wsdlPath;
	private String wsdlNamespace;

	
	public String getWsdlPath() {
		return wsdlPath;
	}

	public void setWsdlPath(String wsdlPath) {
		this.wsdlPath = wsdlPath;
	}

	public String getWsdlNamespace() {
		return wsdlNamespace;
	}

	public void setWsdlNamespace(String wsdlNamespace) {
		this.wsdlNamespace = wsdlNamespace;
	}

	

}
