/*
 * Lets the GraniteDS AMF layer externalize each class whose package name starts with the BPMN
 * model package, subpackages included.
 */
package org.ow2.orchestra.designer.granite.externalizer;

import org.granite.messaging.amf.io.util.externalizer.DefaultExternalizer;

public final class DesignerExternalizer extends DefaultExternalizer {

	@Override
	public int accept(Class<?> clazz) {
		return clazz.getPackage().getName().startsWith("org.ow2.orchestra.designer.bpmn.model") ? 0 : -1;
	}

}
