// Stand-in for host code (not the real host): a commit of a shared session's transaction failed.
package fr.brarivan.dsl.viewpoint.collab.internal;

import org.eclipse.emf.cdo.transaction.CDOTransaction;

public class CommitFailedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final transient CDOTransaction transaction;

    public CommitFailedException(String message, Throwable cause, CDOTransaction transaction) {
        super(message, cause);
        this.transaction = transaction;
    }

    public CDOTransaction getCDOTransaction() {
        return transaction;
    }
}
