// Stand-in for host code (not the real host): importer of local models into the shared repository.
package com.galtador.mde.cdo.emf.transaction;

import org.eclipse.emf.cdo.transaction.CDOTransaction;

public class MelodyCDOImporter extends fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter {
    public MelodyCDOImporter() {
        super();
    }

    public MelodyCDOImporter(CDOTransaction transaction) {
        super(transaction);
    }
}
