package org.ow2.orchestra.designer.models.exceptions;

/**
 * Raised when a model cannot be converted to BPMN or back.
 */
public class TransformationException extends Exception {

	private static final long serialVersionUID = 4786806888401165175L;

	/**
	 * Carries only a message. No cause is kept, so the text has to describe the failure.
	 */
	public TransformationException(String message) {
		super(message);
	}

}
