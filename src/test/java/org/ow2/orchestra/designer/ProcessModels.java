/*
 * Builds designer process models in memory for the tests, wiring each element the way the
 * designer's client does. `add` gives an element its id, an upper-cased name and a position (x, x
 * / 2), then appends it to the process's element list. `task` and the pool built in `bankPay` both
 * go through `add`. `flow` links two elements in both directions and then appends the flow. The
 * element list keeps call order, and the tests read elements back by index, so the order in which
 * helpers are called matters.
 */
package org.ow2.orchestra.designer;

import org.ow2.orchestra.designer.bpmn.model.AbstractElementWithPosition;
import org.ow2.orchestra.designer.bpmn.model.EventModel;
import org.ow2.orchestra.designer.bpmn.model.EventType;
import org.ow2.orchestra.designer.bpmn.model.GatewayModel;
import org.ow2.orchestra.designer.bpmn.model.GatewayType;
import org.ow2.orchestra.designer.bpmn.model.PoolModel;
import org.ow2.orchestra.designer.bpmn.model.ProcessModel;
import org.ow2.orchestra.designer.bpmn.model.SequenceFlowModel;
import org.ow2.orchestra.designer.bpmn.model.TaskModel;
import org.ow2.orchestra.designer.bpmn.model.TaskType;
import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;

/**
 * Designer models built as the designer's client builds them, for the tests.
 */
public final class ProcessModels {

	private ProcessModels() {}

	/**
	 * A process with a bank pool offering payment.pay, and every kind of element:
	 * start -> receive -> charge -> split -> approve -> choice -> notify -> end,
	 * split -> archive -> wait -> timeout -> end.
	 */
	public static ProcessModel everyKind() {
		ProcessModel process = new ProcessModel();
		process.setId("order");
		process.setName("Order");
		process.setX(5);
		process.setY(6);
		// The pool is created first, so it is element 0 of the list, ahead of every node and flow.
		OperationModel pay = bankPay(process);

		// The x values step by 10 so that no two nodes share a position; for example, receive sits
		// at (20, 10).
		EventModel start = add(process, new EventModel(), "start", 10);
		EventModel receive = add(process, new EventModel(), "receive", 20);
		receive.setEventType(EventType.RECEIVE_MESSAGE);
		receive.setOperation(pay);
		receive.setVariableName("order");
		TaskModel charge = task(process, "charge", TaskType.SERVICE, 30);
		charge.setOperation(pay);
		charge.setOutputVariableName("receipt");
		GatewayModel split = add(process, new GatewayModel(), "split", 40);
		TaskModel approve = task(process, "approve", TaskType.USER, 50);
		approve.setOutputVariableName("decision");
		approve.setPotentialOwnerExpression("manager");
		GatewayModel choice = add(process, new GatewayModel(), "choice", 60);
		choice.setGatewayType(GatewayType.EXCLUSIVE);
		EventModel notify = add(process, new EventModel(), "notify", 70);
		notify.setEventType(EventType.SEND_MESSAGE);
		notify.setOperation(pay);
		notify.setExpression("$decision");
		EventModel end = add(process, new EventModel(), "end", 80);
		// A null task type makes `task` leave the input expression null as well.
		TaskModel archive = task(process, "archive", null, 90);
		GatewayModel wait = add(process, new GatewayModel(), "wait", 100);
		wait.setGatewayType(GatewayType.EXCLUSIVE_EVENT);
		EventModel timeout = add(process, new EventModel(), "timeout", 110);
		timeout.setEventType(EventType.TIMER);
		timeout.setTimerDate("2026-12-31T00:00:00");
		timeout.setTimerDuration("PT1H");

		// Each neighbouring pair gets a flow, from start→receive through notify→end, which gives
		// seven flows for the eight nodes.
		AbstractElementWithPosition[] chain = {start, receive, charge, split, approve, choice, notify, end};
		for (int i = 1; i < chain.length; i++) {
			flow(process, chain[i - 1], chain[i]);
		}
		// This second branch leaves split and rejoins at end through timeout, so split has two
		// outgoing flows and end has two incoming flows.
		flow(process, split, archive);
		flow(process, archive, wait);
		flow(process, wait, timeout);
		flow(process, timeout, end);
		return process;
	}

	/**
	 * Adds pool "bank" with interface "payment" and its operation "pay" to the process.
	 */
	public static OperationModel bankPay(ProcessModel process) {
		// The pool sits at x 500, so `add` places it at y 250.
		PoolModel bank = add(process, new PoolModel(), "bank", 500);
		InterfaceModel payment = new InterfaceModel();
		payment.setId("payment");
		payment.setName("Payment");
		payment.setPortTypeQName("{http://bank}PaymentPT");
		payment.setPoolModel(bank);
		// Interfaces are keyed by their name ("Payment"), not by their id, and operations likewise
		// ("Pay"); tests look them up by name.
		bank.getInterfaces().put(payment.getName(), payment);
		OperationModel pay = new OperationModel();
		pay.setId("pay");
		pay.setName("Pay");
		pay.setInMessageType("{http://bank}PayRequest");
		pay.setOutMessageType("{http://bank}PayResponse");
		pay.setInterfaceModel(payment);
		payment.getOperations().put(pay.getName(), pay);
		return pay;
	}

	public static TaskModel task(ProcessModel process, String id, TaskType type, int x) {
		TaskModel task = add(process, new TaskModel(), id, x);
		task.setTaskType(type);
		// For example, id "charge" gives "$charge".
		task.setInputExpression(type == null ? null : "$" + id);
		return task;
	}

	public static <T extends AbstractElementWithPosition> T add(ProcessModel process, T element, String id, int x) {
		element.setId(id);
		// For example, "charge" becomes "CHARGE". The y value uses integer division: 30 gives 15,
		// and 1 gives 0.
		element.setName(id.toUpperCase());
		element.setX(x);
		element.setY(x / 2);
		process.getElements().add(element);
		return element;
	}

	public static SequenceFlowModel flow(ProcessModel process, AbstractElementWithPosition source, AbstractElementWithPosition target) {
		SequenceFlowModel flow = new SequenceFlowModel();
		// The id concatenates the two ids with no spaces, so charge and archive give
		// "chargeToarchive" and the name "CHARGE to ARCHIVE". Both ends must already have an id
		// and a name.
		flow.setId(source.getId() + "To" + target.getId());
		flow.setName(source.getName() + " to " + target.getName());
		flow.setSource(source);
		flow.setTarget(target);
		// The flow is registered on both ends so it can be reached from either one. It is appended
		// to the process after both ends, because callers create the ends first.
		source.getOutgoingSequenceFlows().add(flow);
		target.getIncomingSequenceFlows().add(flow);
		process.getElements().add(flow);
		return flow;
	}

}
