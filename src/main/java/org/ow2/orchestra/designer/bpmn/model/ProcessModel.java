/*
 * The process being designed: a pool that also owns a final list of elements, returned directly so
 * callers fill it in place.
 */
package org.ow2.orchestra.designer.bpmn.model;

import java.util.ArrayList;
import java.util.List;

public final class ProcessModel extends PoolModel {

	private static final long serialVersionUID = -8834374685389823765L;

	private final List<AbstractElement> elements = new ArrayList<AbstractElement>();

	public ProcessModel() {
		super();
	}

	public List<AbstractElement> getElements() {
		return elements;
	}


	
}
