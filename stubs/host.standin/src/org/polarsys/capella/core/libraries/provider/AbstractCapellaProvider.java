// Stand-in for host code (not the real host): base of the Capella library providers.
package org.polarsys.capella.core.libraries.provider;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.polarsys.capella.common.libraries.IModel;
import org.polarsys.capella.common.libraries.IModelIdentifier;
import org.polarsys.capella.core.libraries.model.ModelIdentifier;

public abstract class AbstractCapellaProvider {
    public abstract Collection<IModelIdentifier> getAvailableModels();

    public abstract Collection<IModelIdentifier> getAvailableModels(TransactionalEditingDomain domain);

    public abstract IModel getModelDefinition(IModelIdentifier identifier, TransactionalEditingDomain domain);

    protected abstract Collection<IModelIdentifier> getModels(IProject project);

    protected abstract Collection<IModelIdentifier> getIdentifiers(IFile airdFile);

    protected abstract boolean isHandled(URI uri);

    protected ModelIdentifier createModelIdentifier(Resource resource) {
        if (resource == null || resource.getURI() == null) {
            return null;
        }
        return new ModelIdentifier(resource.getURI());
    }

    protected Resource getResource(TransactionalEditingDomain domain, URI uri, boolean loadOnDemand) {
        return domain.getResourceSet().getResource(uri, loadOnDemand);
    }

    protected IModel createModel(ModelIdentifier identifier, TransactionalEditingDomain domain) {
        return new CapellaModel(identifier, domain);
    }

    private record CapellaModel(ModelIdentifier identifier, TransactionalEditingDomain domain) implements IModel {
    }

    protected boolean isLocalProject(TransactionalEditingDomain domain) {
        if (domain == null) {
            return true;
        }
        for (Resource resource : domain.getResourceSet().getResources()) {
            if (resource.getURI() != null && "cdo".equals(resource.getURI().scheme())) {
                return false;
            }
        }
        return true;
    }
}
