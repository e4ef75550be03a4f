/*
 * Before model elements are deleted, this builds EMF notifications describing the changes the
 * deletion would cause and passes them to the CDO lock manager, so the affected objects are locked
 * first. preDelete drives the flow. getImpactedEObjectsNotifications keeps only InternalEObject
 * inputs and flattens, per element, one containment notification plus one notification per inverse
 * reference found through a Sirius cross-reference adapter. The combined collection goes to
 * lockElementsFromNotifications, and any failure cancels the deletion.
 */
package com.galtador.mde.melody.collab.ui.commands;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sirius.common.tools.api.util.SiriusCrossReferenceAdapter;
import org.polarsys.capella.core.model.handler.command.AbstractCapellaDeleteHook;
import org.polarsys.capella.core.platform.sirius.ui.commands.Messages;

public class CDODeleteCommandDelegation extends AbstractCapellaDeleteHook {

	/**
	 * Returns OK when locking succeeds; any exception, including one from the lock manager, is
	 * shown in an error dialog with its message and turns the result into CANCEL.
	 */
	public IStatus preDelete(Collection<?> elementsToDelete) {
		IStatus result = Status.OK_STATUS;
		try {
			Collection<Notification> impactedNotification = getImpactedEObjectsNotifications(elementsToDelete);
			CDOLockManager.INSTANCE.lockElementsFromNotifications(impactedNotification);
		} catch (Exception e) {
			MessageDialog.openError(null, Messages.CapellaDeleteCommand_DeleteCommandError_Message,
					e.getMessage());
			result = Status.CANCEL_STATUS;
		}
		return result;
	}

	private Collection<Notification> getImpactedEObjectsNotifications(Collection<?> elementsToDelete) {
		// Inputs that are not InternalEObject are dropped without notice; the LinkedHashSet keeps
		// notifications in input order.
		return elementsToDelete.stream()
				.filter(InternalEObject.class::isInstance)
				.map(InternalEObject.class::cast)
				.flatMap(this::getImpactedNotifications)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	private Stream<Notification> getImpactedNotifications(InternalEObject deletedEObject) {
		Collection<Notification> notifications = new ArrayList<>();

		// Add a first notification for the parent that would have removed the child
		int oldContainerFeatureID = deletedEObject.eContainerFeatureID();
		InternalEObject oldContainer = deletedEObject.eInternalContainer();
		// Models the container letting go of the child: a SET on the containing feature whose old
		// value is the container and new value null; a root object gives a null old value.
		notifications.add(new ENotificationImpl(deletedEObject, Notification.SET, oldContainerFeatureID,
				oldContainer, null));

		// Add notification for removing cross referenced feature like: Capability Realization
		Optional<ECrossReferenceAdapter> optionalECrossReferencerAdapter = getECrossReferencerAdapter(deletedEObject);
		if (optionalECrossReferencerAdapter.isPresent()) {
			Collection<EStructuralFeature.Setting> inverseReferences = optionalECrossReferencerAdapter.get()
					.getInverseReferences(deletedEObject, false);

			for (EStructuralFeature.Setting setting : inverseReferences) {
				EObject referencingEObject = setting.getEObject();
				EStructuralFeature feature = setting.getEStructuralFeature();
				// A many-valued feature loses one entry, hence REMOVE; a single-valued one is
				// reset, hence SET to null. Example: an element referenced from one list feature
				// and one single feature yields REMOVE and SET, three notifications counting the
				// container one.
				int notificationType = feature.isMany() ? Notification.REMOVE : Notification.SET;
				notifications.add(
						new ENotificationImpl((InternalEObject) referencingEObject, notificationType, feature,
								deletedEObject, null));
			}
		}

		return notifications.stream();
	}

	/**
	 * Returns the first adapter that is a SiriusCrossReferenceAdapter; when none is attached, only
	 * the container notification is produced for the element.
	 */
	private Optional<ECrossReferenceAdapter> getECrossReferencerAdapter(InternalEObject notifier) {
		for (Adapter adapter : notifier.eAdapters()) {
			if (adapter instanceof SiriusCrossReferenceAdapter) {
				return Optional.of((ECrossReferenceAdapter) adapter);
			}
		}
		return Optional.empty();
	}

}
