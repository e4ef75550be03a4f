// Stand-in for host code (not the real host): command rolling back a CDO transaction.
package fr.brarivan.dsl.viewpoint.collab.api.commands;

import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class RollbackCommand extends AbstractCommand {
    private final CDOTransaction transaction;

    public RollbackCommand(TransactionalEditingDomain domain, CDOTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    protected boolean prepare() {
        return transaction != null && !transaction.isClosed();
    }

    @Override
    public void execute() {
        transaction.rollback();
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void redo() {
        execute();
    }
}
