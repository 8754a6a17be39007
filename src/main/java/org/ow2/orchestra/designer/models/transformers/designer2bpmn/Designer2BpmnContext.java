/*
 * Holds the state shared by one designer-to-BPMN transformation: JAXB object factories for the
 * BPMN, BPMNDI and DC packages, the Definitions root being built, the process, collaboration and
 * diagram plane, and a map from designer elements to the BPMN flow elements built for them.
 * Designer2BpmnTransformer.modelToBpmn creates a fresh context, sets definitions, process and
 * plane before any sub-transformer runs, and passes the same instance to every call. Getters
 * return null if they are read before their setter.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.jaxb.bpmn.Definitions;
import org.ow2.orchestra.jaxb.bpmn.ObjectFactory;
import org.ow2.orchestra.jaxb.bpmn.TCollaboration;
import org.ow2.orchestra.jaxb.bpmn.TFlowElement;
import org.ow2.orchestra.jaxb.bpmn.TProcess;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNEdge;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNPlane;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNShape;
import org.ow2.orchestra.jaxb.bpmn.di.DiagramElement;

public final class Designer2BpmnContext {

    /**
     * Each factory wraps typed objects in the JAXBElements that the root element and diagram
     * element lists hold.
     */
    private final ObjectFactory bpmnObjectFactory = new ObjectFactory();

    private final org.ow2.orchestra.jaxb.bpmn.bpmndi.ObjectFactory bpmndiObjectFactory = new org.ow2.orchestra.jaxb.bpmn.bpmndi.ObjectFactory();

    private final org.ow2.orchestra.jaxb.bpmn.dc.ObjectFactory bpmnDcObjectFactory = new org.ow2.orchestra.jaxb.bpmn.dc.ObjectFactory();

    private Definitions definitions = null;

    private TProcess tProcess = null;

    /**
     * Stays null until generateProcessInterfaces creates it, and that method tests for null so one
     * collaboration root is added per context.
     */
    private TCollaboration tCollaboration = null;

    private BPMNPlane bpmnPlane = null;

    /**
     * ElementTransformer treats a key here as already transformed and reads the value to link
     * sequence flows.
     */
    private final Map<AbstractElement, TFlowElement> modelsMap = new HashMap<AbstractElement, TFlowElement>();

    public Designer2BpmnContext() {
    }

    public ObjectFactory getBpmnObjectFactory() {
        return bpmnObjectFactory;
    }

    public org.ow2.orchestra.jaxb.bpmn.bpmndi.ObjectFactory getBpmndiObjectFactory() {
        return bpmndiObjectFactory;
    }

    public org.ow2.orchestra.jaxb.bpmn.dc.ObjectFactory getBpmnDcObjectFactory() {
        return bpmnDcObjectFactory;
    }

    public Definitions getDefinitions() {
        return definitions;
    }

    public void setDefinitions(Definitions definitions) {
        this.definitions = definitions;
    }

    public TProcess getTProcess() {
        return tProcess;
    }

    public void setTProcess(TProcess tProcess) {
        this.tProcess = tProcess;
    }

    /**
     * Returns the live map, so callers add entries to it directly.
     */
    public Map<AbstractElement, TFlowElement> getModelsMap() {
        return modelsMap;
    }

    public BPMNPlane getBpmnPlane() {
        return bpmnPlane;
    }

    public void setBpmnPlane(BPMNPlane bpmnPlane) {
        this.bpmnPlane = bpmnPlane;
    }

    /**
     * Scans the plane's diagram elements in order and returns the first nested plane, shape or
     * edge whose bpmnElement equals name; other diagram element kinds never match. Returns null
     * when name or the plane is null, or when nothing matches.
     */
    public DiagramElement getDiagramElementOnPlane(final QName name) {
        if (name != null && bpmnPlane != null) {
            for (final JAXBElement<? extends DiagramElement> jaxbDiag : bpmnPlane.getDiagramElements()) {

                final DiagramElement element = jaxbDiag.getValue();

                if (element instanceof BPMNPlane && name.equals(((BPMNPlane) element).getBpmnElement())) {
                    return element;

                } else if (element instanceof BPMNShape && name.equals(((BPMNShape) element).getBpmnElement())) {
                    return element;

                } else if (element instanceof BPMNEdge && name.equals(((BPMNEdge) element).getBpmnElement())) {
                    return element;

                }
            }
            return null;
        } else {
            return null;
        }
    }

    public void setCollaboration(final TCollaboration tCollaboration) {
        this.tCollaboration = tCollaboration;
    }

    public TCollaboration getCollaboration() {
        return tCollaboration;
    }
}
