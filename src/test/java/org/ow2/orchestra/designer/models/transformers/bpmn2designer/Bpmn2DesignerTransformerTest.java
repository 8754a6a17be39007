/*
 * Tests the conversion of BPMN definitions back into designer models. The main test goes from
 * model to BPMN, through XML text, back to a model, and compares a textual description of every
 * element. The other two tests tamper with the unmarshalled definitions first. One points an
 * incoming reference at a gateway, which must fail. The other points an in-message at an unknown
 * QName, which must leave only that message type unset. `describe` turns a model into a string
 * that does not depend on list order, using JavaBeans introspection.
 */
package org.ow2.orchestra.designer.models.transformers.bpmn2designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.Test;
import org.ow2.orchestra.designer.DesignerServerExample;
import org.ow2.orchestra.designer.ProcessModels;
import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.PoolModel;
import org.ow2.orchestra.designer.bpmn.model.ProcessModel;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.designer.models.transformers.designer2bpmn.Designer2BpmnTransformer;
import org.ow2.orchestra.jaxb.bpmn.Definitions;
import org.ow2.orchestra.jaxb.bpmn.TFlowElement;
import org.ow2.orchestra.jaxb.bpmn.TFlowNode;
import org.ow2.orchestra.jaxb.bpmn.TInterface;
import org.ow2.orchestra.jaxb.bpmn.TProcess;
import org.ow2.orchestra.jaxb.bpmn.TRootElement;

public class Bpmn2DesignerTransformerTest {

	@Test
	public void everyElementKindSurvivesTheRoundTripThroughXml() throws Exception {
		ProcessModel original = ProcessModels.everyKind();

		// Going through XML means the reader works on what JAXB parses back, not on the objects
		// the writer built.
		ProcessModel back = Bpmn2DesignerTransformer.bpmnToModel(throughXml(Designer2BpmnTransformer.modelToBpmn(original)));

		// Comparing maps of strings checks that the ids are the same and that every description
		// matches. On failure, the whole differing text is shown.
		assertEquals(describeAll(original), describeAll(back));
	}

	@Test
	public void incomingReferenceToNoSequenceFlowIsRejected() throws Exception {
		Definitions definitions = throughXml(Designer2BpmnTransformer.modelToBpmn(ProcessModels.everyKind()));
		// The cast relies on the process being the first root element the writer produced.
		TProcess process = (TProcess) definitions.getRootElements().get(0).getValue();
		for (JAXBElement<? extends TFlowElement> element : process.getFlowElements()) {
			if ("archive".equals(element.getValue().getId())) {
				((TFlowNode) element.getValue()).getIncomings().add(new QName(definitions.getTargetNamespace(), "split"));
			}
		}
		try {
			Bpmn2DesignerTransformer.bpmnToModel(definitions);
			fail("a reference to a gateway was taken as a sequence flow");
		} catch (TransformationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("incoming element {http://orchestra.ow2.org/designer}split of archive"));
		}
	}

	@Test
	public void inMessageFoundNowhereLeavesTheInTypeUnset() throws Exception {
		Definitions definitions = throughXml(Designer2BpmnTransformer.modelToBpmn(ProcessModels.everyKind()));
		for (JAXBElement<? extends TRootElement> element : definitions.getRootElements()) {
			if (element.getValue() instanceof TInterface) {
				((TInterface) element.getValue()).getOperations().get(0).setInMessageRef(new QName("urn:imported", "payRequest"));
			}
		}

		for (AbstractElement element : Bpmn2DesignerTransformer.bpmnToModel(definitions).getElements()) {
			if (element instanceof PoolModel) {
				OperationModel pay = ((PoolModel) element).getInterfaces().get("Payment").getOperations().get("Pay");
				assertNull(pay.getInMessageType());
				assertEquals("{http://bank}PayResponse", pay.getOutMessageType());
			}
		}
	}

	private static Definitions throughXml(Definitions definitions) throws Exception {
		JAXBContext context = JAXBContext.newInstance(DesignerServerExample.JAXB_PACKAGES);
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(definitions, xml);
		// Marshalling and unmarshalling with the same context gives back a freshly parsed
		// `Definitions`.
		return (Definitions) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
	}

	/**
	 * Every element of the process, the process itself included, with all its properties, keyed by
	 * id.
	 */
	private static Map<String, String> describeAll(ProcessModel process) throws Exception {
		// The TreeMap sorts by id, so the order of elements in either model does not affect the
		// comparison.
		Map<String, String> all = new TreeMap<String, String>();
		all.put(process.getId(), describe(process, true));
		for (AbstractElement element : process.getElements()) {
			all.put(element.getId(), describe(element, true));
		}
		return all;
	}

	/**
	 * Other elements are named by their id; collections are sorted, map values described whole.
	 */
	private static String describe(Object value, boolean whole) throws Exception {
		// A property that points at another element gives only that element's id. Two-way links,
		// such as a flow's source and that source's outgoing flows, therefore do not expand into
		// each other without end.
		if (value instanceof AbstractElement && !whole) {
			return ((AbstractElement) value).getId();
		} else if (value instanceof Collection) {
			List<String> parts = new ArrayList<String>();
			for (Object part : (Collection<?>) value) {
				parts.add(describe(part, false));
			}
			// Sorting makes list order irrelevant; for example, end's two incoming flows may come
			// back in either order.
			Collections.sort(parts);
			return parts.toString();
		} else if (value instanceof Map) {
			// Map values are described in full, and the keys are sorted through the TreeMap, so
			// they must be mutually comparable.
			Map<Object, String> parts = new TreeMap<Object, String>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				parts.put(entry.getKey(), describe(entry.getValue(), true));
			}
			return parts.toString();
		} else if (value instanceof AbstractElement) {
			StringBuilder text = new StringBuilder(value.getClass().getSimpleName());
			// The stop class `Object` leaves out `getClass`. Every other bean property is read
			// through its getter, and its value is described by id, as a list, or as text.
			for (PropertyDescriptor property : Introspector.getBeanInfo(value.getClass(), Object.class).getPropertyDescriptors()) {
				text.append(' ').append(property.getName()).append('=').append(describe(property.getReadMethod().invoke(value), false));
			}
			return text.toString();
		}
		// Strings, numbers, enums and null all fall through to here; null becomes "null".
		return String.valueOf(value);
	}

}
