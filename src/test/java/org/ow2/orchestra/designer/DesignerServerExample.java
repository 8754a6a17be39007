package org.ow2.orchestra.designer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;

import org.granite.config.GraniteConfig;
import org.granite.context.GraniteContext;
import org.granite.context.SimpleGraniteContext;
import org.granite.messaging.amf.io.AMF3Deserializer;
import org.granite.messaging.amf.io.AMF3Serializer;
import org.ow2.orchestra.designer.bpmn.model.ProcessModel;
import org.ow2.orchestra.designer.models.transformers.bpmn2designer.Bpmn2DesignerTransformer;
import org.ow2.orchestra.designer.models.transformers.designer2bpmn.Designer2BpmnTransformer;
import org.ow2.orchestra.jaxb.bpmn.Definitions;

/**
 * Does with this library what the designer's server does: reads the BPMN 2.0 file named on the
 * command line, converts it to the designer model, sends the model through GraniteDS's AMF3
 * serializer and reads it back, as the designer's client would receive it, then converts the
 * returned model to BPMN and writes it to standard output.
 */
public final class DesignerServerExample {

	/**
	 * The four generated packages: a context on Definitions alone drops the diagram's shapes and
	 * edges.
	 */
	public static final String JAXB_PACKAGES = "org.ow2.orchestra.jaxb.bpmn:org.ow2.orchestra.jaxb.bpmn.bpmndi"
			+ ":org.ow2.orchestra.jaxb.bpmn.dc:org.ow2.orchestra.jaxb.bpmn.di";

	private DesignerServerExample() {}

	public static void main(String[] args) throws Exception {
		JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_PACKAGES);
		// args[0] must name the BPMN file. Without it the array access throws
		// ArrayIndexOutOfBoundsException.
		Object read = jaxbContext.createUnmarshaller().unmarshal(new File(args[0]));
		// The unmarshaller may return the root wrapped in a JAXBElement or Definitions itself, and
		// both are accepted.
		Definitions definitions = (Definitions) (read instanceof JAXBElement ? ((JAXBElement<?>) read).getValue() : read);

		ProcessModel processModel = Bpmn2DesignerTransformer.bpmnToModel(definitions);

		// The AMF3 serializer and deserializer need the context bound to this thread. The finally
		// block releases it even when the round trip fails.
		startGraniteContext();
		try {
			processModel = (ProcessModel) amf3RoundTrip(processModel);
		} finally {
			GraniteContext.release();
		}

		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// Export runs on the model that came back, so anything AMF3 did not carry is missing from
		// the output.
		marshaller.marshal(Designer2BpmnTransformer.modelToBpmn(processModel), System.out);
	}

	/**
	 * The host's part: a granite-config that scans the classpath for externalizers, in a context
	 * bound to this thread.
	 */
	public static void startGraniteContext() throws Exception {
		String config = "<!DOCTYPE granite-config PUBLIC \"-//Granite Data Services//DTD granite-config internal//EN\""
				+ " \"http://www.graniteds.org/public/dtd/2.3.0/granite-config.dtd\"><granite-config scan=\"true\"/>";
		GraniteConfig graniteConfig = new GraniteConfig(null, new ByteArrayInputStream(config.getBytes("UTF-8")), null, null);
		SimpleGraniteContext.createThreadIntance(graniteConfig, null, new HashMap<String, Object>());
	}

	public static Object amf3RoundTrip(Object object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		AMF3Serializer serializer = new AMF3Serializer(bytes);
		serializer.writeObject(object);
		// Flushed before the bytes are taken, so everything written is in the array.
		serializer.flush();
		// Returns a new object graph. With identity equality, no element before the trip equals
		// one after it.
		return new AMF3Deserializer(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

}
