// Stand-in for host code (not the real host): transition and transformation engines copying elements to the next architecture.
package host.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.polarsys.capella.core.data.cs.BlockArchitecture;
import org.polarsys.capella.core.model.helpers.BlockArchitectureExt;
import org.polarsys.capella.core.tiger.ITransfo;
import org.polarsys.capella.core.tiger.ITransfoRule;
import org.polarsys.capella.core.tiger.extension.ITransfoEngineExecuteExt;
import org.polarsys.capella.core.transition.common.handlers.activity.IActivityExtender;
import org.polarsys.capella.core.transition.common.handlers.traceability.ITraceabilityHandler;
import org.polarsys.capella.core.transition.common.merge.scope.ITargetModelScope;
import org.polarsys.kitalpha.cadence.core.api.parameter.ActivityParameters;
import org.polarsys.kitalpha.emde.model.Element;
import org.polarsys.kitalpha.transposer.rules.handler.rules.api.IContext;

/**
 * Runs a simplified transition on one element. The constructor fills the context map with the keys
 * that activity extenders read: the sources, the resource, traceability handlers that resolve
 * through trace(), a merge scope backed by the merged flag, and the target container. transition()
 * calls the registered extenders' pre-activity and then post-activity hooks for initialize,
 * transform and finalize. It copies the element between the pre and post calls of transform and
 * returns the first status that is not OK. transform() wraps either the copy or a dry-run trace
 * lookup in the engine's pre- and post-execute extensions.
 */
public class Transition implements IContext, ITransfo {
    private final Map<Object, Object> values = new HashMap<>();
    private final EObject source;
    private boolean dryRun;
    private boolean merged;

    public Transition(EObject source) {
        this.source = source;
        ITraceabilityHandler traces = (element, context) -> trace(element) == null ? List.of() : List.of(trace(element));
        put("TRANSITION_SOURCES", List.of(source));
        put("_T_T_Res", source.eResource());
        put("TTaH", traces);
        put("TTrH", traces);
        put("MERGE_TARGET_SCOPE", (ITargetModelScope) () -> merged);
        put("transfoSource", source);
        put("transfoTargetContainer", next(source));
    }

    public IStatus transition() throws CoreException {
        ActivityParameters parameters = new ActivityParameters();
        for (String activity : List.of("initialize", "transform", "finalize")) {
            List<IActivityExtender> extenders = new ArrayList<>();
            for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("host.standin.iActivityExtender")) {
                if (activity.equals(element.getAttribute("activity"))) {
                    extenders.add((IActivityExtender) element.createExecutableExtension("class"));
                }
            }
            for (int post = 0; post < 2; post++) {
                if (post == 1 && activity.equals("transform")) {
                    copy(source);
                }
                for (IActivityExtender extender : extenders) {
                    IStatus status = post == 0 ? extender.preActivity(this, activity, parameters) : extender.postActivity(this, activity, parameters);
                    if (!status.isOK()) {
                        return status;
                    }
                }
            }
        }
        return Status.OK_STATUS;
    }

    public EObject transform(boolean dry) throws Exception {
        dryRun = dry;
        List<ITransfoEngineExecuteExt> extensions = new ArrayList<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("host.standin.iTransfoEngineExecuteExt")) {
            extensions.add((ITransfoEngineExecuteExt) element.createExecutableExtension("class"));
        }
        for (ITransfoEngineExecuteExt extension : extensions) {
            extension.preExecute(this);
        }
        EObject result = dry ? trace(source) : copy(source);
        for (ITransfoEngineExecuteExt extension : extensions) {
            extension.postExecute(this);
        }
        return result;
    }

    public static EObject trace(EObject source) {
        BlockArchitecture next = next(source);
        for (Iterator<EObject> it = next == null ? null : next.eAllContents(); it != null && it.hasNext();) {
            EObject candidate = it.next();
            if (candidate.eClass() == source.eClass() && ((Element) candidate).getName().equals(((Element) source).getName())) {
                return candidate;
            }
        }
        return null;
    }

    private static BlockArchitecture next(EObject element) {
        BlockArchitecture root = BlockArchitectureExt.getRootBlockArchitecture(element);
        return root == null || root.getAllocatingArchitectures().isEmpty() ? null : root.getAllocatingArchitectures().get(0);
    }

    @SuppressWarnings("unchecked")
    private EObject copy(EObject element) {
        boolean architecture = element instanceof BlockArchitecture;
        EObject trace = architecture ? next(element) : trace(element);
        if (trace == null && BlockArchitectureExt.getRootBlockArchitecture(element) != null) {
            Element copy = (Element) EcoreUtil.create(element.eClass());
            copy.setId(UUID.randomUUID().toString());
            copy.setName(architecture ? "Physical" : ((Element) element).getName());
            ((List<EObject>) (architecture ? element.eContainer() : copy(element.eContainer())).eGet(element.eContainingFeature())).add(copy);
            if (architecture) {
                ((BlockArchitecture) element).getAllocatingArchitectures().add((BlockArchitecture) copy);
            }
            merged = true;
            trace = copy;
        }
        return trace;
    }

    @Override
    public Object get(Object key) {
        return values.get(key);
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public void put(Object key, Object value) {
        values.put(key, value);
    }

    @Override
    public boolean isDryRun() {
        return dryRun;
    }

    @Override
    public ITransfoRule findCachedMatchingRule(EObject element) {
        return element::eClass;
    }
}
