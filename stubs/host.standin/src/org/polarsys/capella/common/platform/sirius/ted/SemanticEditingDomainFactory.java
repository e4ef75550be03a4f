// Stand-in for host code (not the real host): creates the semantic editing domains of sessions and tells the registered editing domain listeners.
package org.polarsys.capella.common.platform.sirius.ted;

import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.AbstractTransactionalCommandStack;
import org.polarsys.capella.common.ef.domain.IEditingDomainListener;

import host.standin.SharedSession;
import host.standin.Extensions;

public class SemanticEditingDomainFactory {
    private static List<IEditingDomainListener> editingDomainListeners;

    public SemanticEditingDomain createEditingDomain() {
        SemanticEditingDomain domain = new SemanticEditingDomain();
        for (IEditingDomainListener listener : domain.listeners) {
            listener.createdEditingDomain(domain);
        }
        return domain;
    }

    private static synchronized List<IEditingDomainListener> createListeners() {
        if (editingDomainListeners == null) {
            editingDomainListeners = Extensions.create("host.standin.editingDomainListener", IEditingDomainListener.class);
        }
        return editingDomainListeners;
    }

    public static class SemanticEditingDomain extends AdapterFactoryEditingDomain implements TransactionalEditingDomain {
        private final DataNotifier dataNotifier = new DataNotifier();
        private final List<IEditingDomainListener> listeners = createListeners();

        private SemanticEditingDomain() {
            // Built on AdapterFactoryEditingDomain with an empty command stack subclass, so
            // commands here run outside the transactions that Capella's semantic domain, a
            // TransactionalEditingDomainImpl, runs them in.
            super(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE),
                    new AbstractTransactionalCommandStack() {
                    }, new ResourceSetImpl());
            getResourceSet().eAdapters().add(dataNotifier);
        }

        public DataNotifier getDataNotifier() {
            return dataNotifier;
        }

        @Override
        public Command createCommand(Class<? extends Command> commandClass, CommandParameter parameter) {
            if (commandClass == SetCommand.class && SharedSession.delegatedListeners().stream().anyMatch(l -> !l.canSetProperty(parameter.getOwner()))) {
                return UnexecutableCommand.INSTANCE;
            }
            return super.createCommand(commandClass, parameter);
        }

        @Override
        public void dispose() {
            for (IEditingDomainListener listener : listeners) {
                listener.disposedEditingDomain(this);
            }
            getResourceSet().eAdapters().remove(dataNotifier);
            ((ComposedAdapterFactory) getAdapterFactory()).dispose();
        }
    }
}
