/*
 * Tests the writing of a designer model as BPMN XML. `write` converts the model, marshals it with
 * JAXB and parses it with a namespace-aware DOM. It then records the local name of each element
 * that has an id in `kinds`, and the target of each BPMNShape or BPMNEdge in `drawn`. The tests
 * check these records and a few attributes and texts. A table checks how an event's kind follows
 * from its type and its flows, and error cases must throw `TransformationException` with a given
 * message. JUnit makes a new instance for each test method, so the two fields start empty in every
 * test.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.ow2.orchestra.designer.DesignerServerExample;
import org.ow2.orchestra.designer.ProcessModels;
import org.ow2.orchestra.designer.bpmn.model.EventModel;
import org.ow2.orchestra.designer.bpmn.model.EventType;
import org.ow2.orchestra.designer.bpmn.model.ProcessModel;
import org.ow2.orchestra.designer.bpmn.model.TaskModel;
import org.ow2.orchestra.designer.bpmn.model.TaskType;
import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.Definitions;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Designer2BpmnTransformerTest {

	/** Local name of the XML element of each id, and the ids that shapes and edges draw. */
	private final Map<String, String> kinds = new HashMap<String, String>();
	/**
	 * Duplicates are kept so a test can check that an id is drawn exactly once.
	 */
	private final List<String> drawn = new ArrayList<String>();

	@Test
	public void everyElementKindIsWrittenAsBpmnXml() throws Exception {
		Element root = write(ProcessModels.everyKind());

		// Each row pairs an id with its expected local name. For example, receive
		// (RECEIVE_MESSAGE) becomes intermediateCatchEvent, split (whose gateway type `everyKind`
		// never sets) becomes parallelGateway, and archive (null task type) becomes a plain task.
		// Data objects are named "var" plus the id of each element that has a variable: receive,
		// charge and approve.
		String[][] expected = {{"order", "process"}, {"participantorder", "participant"}, {"bank", "participant"},
				{"payment", "interface"}, {"pay", "operation"}, {"inMsgpay", "message"}, {"outMsgpay", "message"},
				{"start", "startEvent"}, {"receive", "intermediateCatchEvent"}, {"charge", "serviceTask"},
				{"split", "parallelGateway"}, {"approve", "userTask"}, {"choice", "exclusiveGateway"},
				{"notify", "intermediateThrowEvent"}, {"end", "endEvent"}, {"archive", "task"},
				{"wait", "eventBasedGateway"}, {"timeout", "intermediateCatchEvent"}, {"varreceive", "dataObject"},
				{"varcharge", "dataObject"}, {"varapprove", "dataObject"}, {"inMsgFlowcharge", "messageFlow"},
				{"outMsgFlowcharge", "messageFlow"}, {"startToreceive", "sequenceFlow"}, {"timeoutToend", "sequenceFlow"}};
		for (String[] idAndKind : expected) {
			assertEquals(idAndKind[0], idAndKind[1], kinds.get(idAndKind[0]));
		}
		for (String id : new String[] {"participantorder", "bank", "start", "receive", "charge", "split", "approve", "choice",
				"notify", "end", "archive", "wait", "timeout", "startToreceive", "splitToarchive", "timeoutToend"}) {
			// An index that is at least 0 and equal to the last index means exactly one
			// occurrence.
			assertTrue(id + " is drawn once", drawn.indexOf(id) >= 0 && drawn.indexOf(id) == drawn.lastIndexOf(id));
		}
		// There are 13 shapes: the two participants plus the 11 nodes. There are 11 edges: the 7
		// chain flows plus the 4 branch flows.
		assertEquals(13 + 11, drawn.size());

		Element charge = byId(root, "charge");
		// The prefix the marshaller picks can vary. The greedy pattern replaces everything up to
		// the last colon, so "ns2:pay" becomes "tns:pay".
		assertEquals("tns:pay", charge.getAttribute("operationRef").replaceAll("^.*:", "tns:"));
		Element flow = byId(root, "splitToarchive");
		assertEquals("split", flow.getAttribute("sourceRef"));
		assertEquals("archive", flow.getAttribute("targetRef"));
		assertEquals("2026-12-31T00:00:00", text(byId(root, "timeout"), "timeDate"));
		assertEquals("PT1H", text(byId(root, "timeout"), "timeDuration"));
		assertEquals("$decision", text(byId(root, "notify"), "from"));
		assertEquals("manager", text(byId(root, "approve"), "formalExpression"));
		// The message received by receive is targeted at its data object, "var" plus the id.
		assertEquals("varreceive", ((Element) byId(root, "receive").getElementsByTagNameNS("*", "targetRef").item(0)).getTextContent());
		assertTrue(byId(root, "receive").getElementsByTagNameNS("*", "messageEventDefinition").getLength() == 1);
		// The first Bounds in document order is expected to carry the process position (5, 6) from
		// `everyKind`, written as floats.
		Element bounds = (Element) root.getElementsByTagNameNS("*", "Bounds").item(0);
		assertEquals("5.0", bounds.getAttribute("x"));
		assertEquals("6.0", bounds.getAttribute("y"));
	}

	@Test
	public void eventKindFollowsTypeAndFlows() throws Exception {
		// Columns: event type, has an incoming flow, has an outgoing flow, expected local name.
		// For example, SEND_MESSAGE with only an incoming flow must give endEvent, and with only
		// an outgoing flow must give intermediateThrowEvent.
		Object[][] cases = {{EventType.RECEIVE_MESSAGE, false, true, "startEvent"}, {EventType.TIMER, true, true, "intermediateCatchEvent"},
				{EventType.SEND_MESSAGE, true, false, "endEvent"}, {EventType.SEND_MESSAGE, false, true, "intermediateThrowEvent"},
				{EventType.NONE, false, false, "startEvent"}, {EventType.NONE, true, false, "endEvent"},
				{EventType.NONE, true, true, "intermediateThrowEvent"}};
		for (Object[] c : cases) {
			ProcessModel process = new ProcessModel();
			process.setId("p");
			EventModel event = ProcessModels.add(process, new EventModel(), "event", 1);
			event.setEventType((EventType) c[0]);
			if ((Boolean) c[1]) {
				// The neighbouring task is created inside the call, so it is added to the process
				// before the flow that links it.
				ProcessModels.flow(process, ProcessModels.task(process, "before", null, 0), event);
			}
			if ((Boolean) c[2]) {
				ProcessModels.flow(process, event, ProcessModels.task(process, "after", null, 2));
			}
			// Without clearing, an event missing from this case's XML would still be found from
			// the previous case.
			kinds.clear();
			write(process);
			assertEquals(c[0] + " in " + c[1] + " out " + c[2], c[3], kinds.get("event"));
		}
	}

	@Test
	public void errorsStopTheConversion() {
		ProcessModel noId = new ProcessModel();
		assertFails(noId, "Process has no id");

		ProcessModel taskWithoutId = new ProcessModel();
		taskWithoutId.setId("p");
		// The helper needs an id to build the task, so the id is removed afterwards.
		ProcessModels.task(taskWithoutId, "t", TaskType.SERVICE, 0).setId(null);
		assertFails(taskWithoutId, "A task has no id");

		ProcessModel userTaskWithoutOutput = new ProcessModel();
		userTaskWithoutOutput.setId("p");
		// A USER task is given no output variable, which the writer must reject.
		ProcessModels.task(userTaskWithoutOutput, "approve", TaskType.USER, 0);
		assertFails(userTaskWithoutOutput, "No output variable defined for task APPROVE");

		ProcessModel unknownInterface = new ProcessModel();
		unknownInterface.setId("p");
		// The interface belongs to no pool in the process, so the writer cannot find it.
		InterfaceModel ghost = new InterfaceModel();
		ghost.setName("Ghost");
		OperationModel operation = new OperationModel();
		operation.setName("Haunt");
		operation.setInterfaceModel(ghost);
		TaskModel task = ProcessModels.task(unknownInterface, "t", TaskType.SERVICE, 0);
		task.setOperation(operation);
		// The message uses the upper-cased name "T" that `add` gave the task.
		assertFails(unknownInterface, "task T use an unknown interface Ghost");
	}

	private static void assertFails(ProcessModel process, String message) {
		try {
			Designer2BpmnTransformer.modelToBpmn(process);
			// The AssertionError from `fail` is not a `TransformationException`, so it passes
			// through the catch and fails the test.
			fail("no error for " + message);
		} catch (TransformationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	private Element write(ProcessModel process) throws Exception {
		Definitions definitions = Designer2BpmnTransformer.modelToBpmn(process);
		StringWriter xml = new StringWriter();
		JAXBContext.newInstance(DesignerServerExample.JAXB_PACKAGES).createMarshaller().marshal(definitions, xml);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.toString()))).getDocumentElement();
		NodeList all = root.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			if (element.hasAttribute("id")) {
				kinds.put(element.getAttribute("id"), element.getLocalName());
			}
			// Matches the local names BPMNShape and BPMNEdge only.
			if (element.getLocalName().matches("BPMN(Shape|Edge)")) {
				// The prefix is stripped, so a value such as "tns:charge" is recorded as "charge".
				drawn.add(element.getAttribute("bpmnElement").replaceAll("^.*:", ""));
			}
		}
		return root;
	}

	private static Element byId(Element root, String id) {
		NodeList all = root.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < all.getLength(); i++) {
			if (id.equals(((Element) all.item(i)).getAttribute("id"))) {
				return (Element) all.item(i);
			}
		}
		// This fails the test and names the id that was not found.
		throw new AssertionError("no element " + id);
	}

	private static String text(Element element, String localName) {
		// Returns the text of the first descendant with that local name, in any namespace.
		return element.getElementsByTagNameNS("*", localName).item(0).getTextContent();
	}

}
