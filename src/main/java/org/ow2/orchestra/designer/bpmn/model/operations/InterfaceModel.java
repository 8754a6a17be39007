package org.ow2.orchestra.designer.bpmn.model.operations;

import java.util.HashMap;
import java.util.Map;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.PoolModel;

/**
 * Interface of a pool. Operations are keyed by name in a final map that is returned live.
 */
public final class InterfaceModel extends AbstractElement {

	private static final long serialVersionUID = 4786806888401165173L;

	/**
	 * Back reference to the owning pool. Setting it does not add this interface to the pool's
	 * interfaces.
	 */
	private PoolModel poolModel;

	/**
	 * Port type as QName text, for example "{ns}local".
	 */
	private String portTypeQName;

	private final Map<String, OperationModel> operations = new HashMap<String, OperationModel>();

	public PoolModel getPoolModel() {
		return poolModel;
	}

	public void setPoolModel(PoolModel poolModel) {
		this.poolModel = poolModel;
	}

	public String getPortTypeQName() {
		return portTypeQName;
	}

	public void setPortTypeQName(String portTypeQName) {
		this.portTypeQName = portTypeQName;
	}

	/**
	 * Returns the map itself, not a copy. There is no setter, so operations are added and removed
	 * through this map.
	 */
	public Map<String, OperationModel> getOperations() {
		return operations;
	}

}
