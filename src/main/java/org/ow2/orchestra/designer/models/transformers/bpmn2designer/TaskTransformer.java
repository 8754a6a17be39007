package org.ow2.orchestra.designer.models.transformers.bpmn2designer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.PoolModel;
import org.ow2.orchestra.designer.bpmn.model.TaskModel;
import org.ow2.orchestra.designer.bpmn.model.TaskType;
import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;
import org.ow2.orchestra.jaxb.bpmn.DataInputAssociation;
import org.ow2.orchestra.jaxb.bpmn.DataOutputAssociation;
import org.ow2.orchestra.jaxb.bpmn.TDataObject;
import org.ow2.orchestra.jaxb.bpmn.TExpression;
import org.ow2.orchestra.jaxb.bpmn.TPotentialOwner;
import org.ow2.orchestra.jaxb.bpmn.TResourceRole;
import org.ow2.orchestra.jaxb.bpmn.TServiceTask;
import org.ow2.orchestra.jaxb.bpmn.TTask;
import org.ow2.orchestra.jaxb.bpmn.TUserTask;

/**
 * Converts a task; a task that is neither a service nor a user task leaves the type null.
 */
public final class TaskTransformer {

	private TaskTransformer() {}

	/**
	 * Registers the task in the models map, so sequence flows find it, and adds it to the process.
	 */
	public static void bpmnToModel(TTask tTask, Bpmn2DesignerContext context) {

		TaskModel taskModel = new TaskModel();
		taskModel.setId(tTask.getId());
		taskModel.setName(tTask.getName());

		if(tTask instanceof TServiceTask) {
			taskModel.setTaskType(TaskType.SERVICE);
			taskModel.setOperation(bpmnToModelOperation(((TServiceTask) tTask).getOperationRef(), context));
		} else if(tTask instanceof TUserTask) {
			taskModel.setTaskType(TaskType.USER);
			// Each potential owner with an expression overwrites the one before, so the last wins.
			// Other resource roles are ignored.
			for(JAXBElement<? extends TResourceRole> resourceRole : tTask.getResourceRoles()) {
				if(resourceRole.getValue() instanceof TPotentialOwner && resourceRole.getValue().getResourceAssignmentExpression() != null) {
					taskModel.setPotentialOwnerExpression(bpmnToModelText(resourceRole.getValue().getResourceAssignmentExpression().getExpression().getValue()));
				}
			}
		}

		// Input and output are read for every task, whether or not it has a type.
		taskModel.setInputExpression(bpmnToModelInputExpression(tTask.getDataInputAssociations()));
		taskModel.setOutputVariableName(bpmnToModelOutputVariableName(tTask.getDataOutputAssociations()));

		context.getModelsMap().put(tTask, taskModel);
		context.getProcessModel().getElements().add(taskModel);
		ShapeTransformer.bpmnToModel(tTask.getId(), taskModel, context);

	}

	/**
	 * Finds the operation whose id is the local part of the reference, among the interfaces of the
	 * process and of the pools. Null when the reference is null or names no known operation.
	 */
	static OperationModel bpmnToModelOperation(QName operationRef, Bpmn2DesignerContext context) {

		if(operationRef != null) {
			// The process is searched first, then pools in element order. The first matching
			// operation wins, so a duplicate id resolves to the earliest.
			List<PoolModel> pools = new ArrayList<PoolModel>();
			pools.add(context.getProcessModel());
			for(AbstractElement element : context.getProcessModel().getElements()) {
				if(element instanceof PoolModel) {
					pools.add((PoolModel) element);
				}
			}
			for(PoolModel pool : pools) {
				for(InterfaceModel interfaceModel : pool.getInterfaces().values()) {
					for(OperationModel operationModel : interfaceModel.getOperations().values()) {
						// Only the local part is compared and the namespace is ignored. For
						// example, "{a}op1" and "{b}op1" both match the operation with id "op1".
						if(operationRef.getLocalPart().equals(operationModel.getId())) {
							return operationModel;
						}
					}
				}
			}
		}
		return null;

	}

	/**
	 * The text of the first assignment's from expression, or null.
	 */
	static String bpmnToModelInputExpression(List<DataInputAssociation> dataInputAssociations) {

		for(DataInputAssociation dataInputAssociation : dataInputAssociations) {
			// Associations without assignments are skipped. Only the first assignment of the first
			// association that has one is used.
			if(!dataInputAssociation.getAssignments().isEmpty()) {
				return bpmnToModelText(dataInputAssociation.getAssignments().get(0).getFrom());
			}
		}
		return null;

	}

	/**
	 * The name of the first data object that an association writes into, or null.
	 */
	static String bpmnToModelOutputVariableName(List<DataOutputAssociation> dataOutputAssociations) {

		for(DataOutputAssociation dataOutputAssociation : dataOutputAssociations) {
			// Targets that are not data objects are skipped.
			if(dataOutputAssociation.getTargetRef() instanceof TDataObject) {
				return ((TDataObject) dataOutputAssociation.getTargetRef()).getName();
			}
		}
		return null;

	}

	/**
	 * The text content of an expression, or null when it has none.
	 */
	static String bpmnToModelText(TExpression expression) {

		// No content gives null. Content made only of non-text nodes gives an empty string
		// instead.
		if(expression == null || expression.getContent().isEmpty()) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for(Object content : expression.getContent()) {
			// Only text nodes are kept. Element children are dropped, so nested markup does not
			// survive import.
			if(content instanceof String) {
				text.append(content);
			}
		}
		return text.toString();

	}

}
