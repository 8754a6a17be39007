package org.ow2.orchestra.designer.bpmn.model;

import java.io.Serializable;

/**
 * Base of every designer model element. It keeps the default identity equality: both transformers
 * key identity maps on model elements.
 */
public abstract class AbstractElement implements Serializable {

	private static final long serialVersionUID = 4786806888401165171L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
