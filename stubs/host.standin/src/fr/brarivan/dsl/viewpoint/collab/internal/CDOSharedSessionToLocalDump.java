// Stand-in for host code (not the real host): dumps a shared session's resources to a local project.
package fr.brarivan.dsl.viewpoint.collab.internal;

import org.eclipse.emf.cdo.transaction.CDOTransaction;

import fr.brarivan.dsl.viewpoint.collab.api.CDOExporter;

public class CDOSharedSessionToLocalDump extends CDOExporter {
    public CDOSharedSessionToLocalDump(CDOTransaction transaction) {
        this.cdoView = transaction;
    }
}
