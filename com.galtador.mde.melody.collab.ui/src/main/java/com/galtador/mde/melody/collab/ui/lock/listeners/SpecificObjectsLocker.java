package com.galtador.mde.melody.collab.ui.lock.listeners;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;

import java.util.Collections;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.revision.delta.CDOFeatureDelta;
import org.eclipse.emf.cdo.transaction.CDODefaultTransactionHandler1;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.transaction.CDOTransactionHandler1;
import org.polarsys.capella.core.data.interaction.InteractionPackage;

/**
 * A transaction handler that implements some specific behavior for locking some kind of elements.
 * 
 * 
 */
public class SpecificObjectsLocker extends CDODefaultTransactionHandler1 implements CDOTransactionHandler1 {

    /**
     * {@inheritDoc}
     */
    @Override
    public void modifyingObject(final CDOTransaction transaction, final CDOObject object, final CDOFeatureDelta featureChange) {

        // Specific locking at Scenario creation/deletion level : when a
        // capability has an added or removed scenario, the whole capability is
        // locked
        if (InteractionPackage.eINSTANCE.getAbstractCapability_OwnedScenarios().equals(featureChange.getFeature())) {
            // The owning capability itself is locked, not only the scenario, so concurrent
            // scenario additions or removals on it conflict.
            CDOLockManager.INSTANCE.acquireLock(Collections.singleton(object), false, false);
        }

        // The default handling still runs after the extra lock so the normal behavior of the base
        // handler is kept.
        super.modifyingObject(transaction, object, featureChange);
    }

}
