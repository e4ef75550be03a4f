// Stand-in for host code (not the real host): command stack of a transactional editing domain.
package org.eclipse.emf.transaction.impl;

import java.util.function.Consumer;

import org.eclipse.emf.common.command.BasicCommandStack;

public abstract class AbstractTransactionalCommandStack extends BasicCommandStack {
    private Consumer<Exception> exceptionHandler;

    public void setExceptionHandler(Consumer<Exception> handler) {
        this.exceptionHandler = handler;
    }

    @Override
    protected void handleError(Exception exception) {
        if (exceptionHandler != null) {
            exceptionHandler.accept(exception);
        } else {
            super.handleError(exception);
        }
    }
}
