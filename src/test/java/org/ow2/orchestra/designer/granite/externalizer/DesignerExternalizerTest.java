/*
 * Checks that the Granite configuration maps the designer model classes to `DesignerExternalizer`
 * and that a small model survives an AMF3 round trip. The round trip must keep both the field
 * values and the shared object references. Each test runs between starting a Granite context and
 * releasing it, because both tests read `GraniteContext.getCurrentInstance()`.
 */
package org.ow2.orchestra.designer.granite.externalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.granite.context.GraniteContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ow2.orchestra.designer.DesignerServerExample;
import org.ow2.orchestra.designer.ProcessModels;
import org.ow2.orchestra.designer.bpmn.model.PoolModel;
import org.ow2.orchestra.designer.bpmn.model.ProcessModel;
import org.ow2.orchestra.designer.bpmn.model.SequenceFlowModel;
import org.ow2.orchestra.designer.bpmn.model.TaskModel;
import org.ow2.orchestra.designer.bpmn.model.TaskType;
import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;

public class DesignerExternalizerTest {

	@Before
	public void startGraniteContext() throws Exception {
		// The context must exist before either test reads the current instance.
		DesignerServerExample.startGraniteContext();
	}

	@After
	public void releaseGraniteContext() {
		// This runs even when a test fails, so no context is left over for the next test.
		GraniteContext.release();
	}

	@Test
	public void scannedExternalizerTakesTheModelClassesOnly() {
		// The three sample classes come from both model packages: the BPMN model and the
		// operations model.
		for (Class<?> modelClass : new Class<?>[] {ProcessModel.class, TaskModel.class, OperationModel.class}) {
			assertTrue(modelClass.getName(), GraniteContext.getCurrentInstance().getGraniteConfig()
					.getExternalizer(modelClass.getName()) instanceof DesignerExternalizer);
		}
		// The test helper class lies outside the model packages and must not be given the designer
		// externalizer.
		assertFalse(GraniteContext.getCurrentInstance().getGraniteConfig()
				.getExternalizer(ProcessModels.class.getName()) instanceof DesignerExternalizer);
	}

	@Test
	public void modelComesBackThroughAmf3WithItsFieldsAndReferences() throws Exception {
		ProcessModel process = new ProcessModel();
		process.setId("order");
		process.setName("Order");
		OperationModel pay = ProcessModels.bankPay(process);
		TaskModel charge = ProcessModels.task(process, "charge", TaskType.SERVICE, 30);
		charge.setOperation(pay);
		ProcessModels.flow(process, charge, ProcessModels.task(process, "archive", null, 90));

		// The assertions below use identity (`assertSame`). An object shared by several elements
		// in the original must therefore come back as one object, not as separate copies.
		ProcessModel back = (ProcessModel) DesignerServerExample.amf3RoundTrip(process);

		assertEquals("Order", back.getName());
		// The index order follows the build order: pool, charge, archive, then the flow. Archive
		// comes before the flow because the nested `task` call runs before `flow` appends.
		PoolModel bank = (PoolModel) back.getElements().get(0);
		TaskModel chargeBack = (TaskModel) back.getElements().get(1);
		TaskModel archiveBack = (TaskModel) back.getElements().get(2);
		SequenceFlowModel flowBack = (SequenceFlowModel) back.getElements().get(3);
		assertEquals("bank", bank.getId());
		assertEquals(500, bank.getX());
		InterfaceModel payment = bank.getInterfaces().get("Payment");
		assertEquals("{http://bank}PaymentPT", payment.getPortTypeQName());
		assertSame(bank, payment.getPoolModel());
		OperationModel payBack = payment.getOperations().get("Pay");
		assertEquals("{http://bank}PayRequest", payBack.getInMessageType());
		assertEquals("{http://bank}PayResponse", payBack.getOutMessageType());
		assertSame(payment, payBack.getInterfaceModel());
		assertSame(payBack, chargeBack.getOperation());
		assertEquals(TaskType.SERVICE, chargeBack.getTaskType());
		assertEquals("$charge", chargeBack.getInputExpression());
		// 15 is 30 / 2, as computed in `ProcessModels.add`.
		assertEquals(15, chargeBack.getY());
		assertSame(chargeBack, flowBack.getSource());
		assertSame(archiveBack, flowBack.getTarget());
		// The flow listed on each end must be the very flow object stored in the element list.
		assertSame(flowBack, chargeBack.getOutgoingSequenceFlows().get(0));
		assertSame(flowBack, archiveBack.getIncomingSequenceFlows().get(0));
		assertEquals("CHARGE to ARCHIVE", flowBack.getName());
	}

}
