// Stand-in for host code (not the real host): the example host's commands to edit, add a scenario and delete.
package host.standin.example;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.transaction.CDOUserSavepoint;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.polarsys.capella.core.data.interaction.AbstractCapability;
import org.polarsys.capella.core.data.interaction.InteractionPackage;
import org.polarsys.capella.core.data.interaction.Scenario;
import org.polarsys.kitalpha.emde.model.Element;

import host.standin.Delete;
import host.standin.SharedSession;

public final class ModelCommands {
    private ModelCommands() {
    }

    public static String run(SharedSession session, String[] args) {
        List<Resource> resources = new ArrayList<>(session.getSemanticResources());
        resources.add(session.getSessionResource());
        String result = args[0] + " " + args[1];
        CDOUserSavepoint savepoint = session.getTransaction().setSavepoint();
        try {
            switch (args[0]) {
            case "edit" -> ((Element) find(resources, args[1])).setName(args[2]);
            case "add-scenario" -> {
                Scenario scenario = (Scenario) EcoreUtil.create((EClass) InteractionPackage.eINSTANCE.getEClassifier("Scenario"));
                scenario.setName(args[2]);
                ((AbstractCapability) find(resources, args[1])).getOwnedScenarios().add(scenario);
            }
            default -> result += Delete.run(List.of(find(resources, args[1]))).isOK() ? ": deleted" : ": cancelled";
            }
        } catch (LockedInstanceException e) {
            // The host undoes a refused command as a whole. CDO changes a clean object before its transaction handlers
            // refuse the change, which the rollback does not see: that object is reloaded as well.
            savepoint.rollback();
            session.getTransaction().reload((CDOObject) e.getLockedElement());
            result += ": locked by another user: " + name(e.getLockedElement());
        }
        List<Object> locked = new ArrayList<>();
        resources.forEach(r -> r.getAllContents().forEachRemaining(o -> {
            if (o instanceof CDOObject object && object.cdoWriteLock().isLocked()) {
                locked.add(name(object));
            }
        }));
        return result + ", locked by me: " + locked;
    }

    private static EObject find(List<Resource> resources, String name) {
        for (Resource resource : resources) {
            for (EObject object : (Iterable<EObject>) resource::getAllContents) {
                if (name.equals(name(object))) {
                    return object;
                }
            }
        }
        throw new IllegalArgumentException("no element named " + name);
    }

    private static Object name(EObject object) {
        EStructuralFeature feature = object.eClass().getEStructuralFeature("name");
        return feature == null ? null : object.eGet(feature);
    }
}
