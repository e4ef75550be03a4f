/*
 * Runs after a transition activity whose target is an open CDO view. It first warns about
 * transition sources whose subtrees hold elements the user may not edit. It then computes the
 * target elements to lock, acquires those locks and stores them in the context under
 * PREVENTIVE_LOCKS. Each dialog lets the user cancel, which returns CANCEL_STATUS, or continue.
 * The elements come from the first source that has a root architecture, through the allocating
 * architecture of the expected type; for each source, a traced counterpart is preferred over a
 * package picked by target type name. The static isLockedByOther is also used by the Tiger engine
 * hook.
 */
package com.galtador.mde.melody.collab.ui.transition.handlers.activity;

import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.polarsys.capella.common.helpers.EObjectLabelProviderHelper;
import org.polarsys.capella.core.data.cs.BlockArchitecture;
import org.polarsys.capella.core.model.helpers.BlockArchitectureExt;
import org.polarsys.capella.core.transition.common.handlers.traceability.ITraceabilityHandler;
import org.polarsys.capella.core.transition.common.handlers.transformation.TransformationHandlerHelper;
import org.polarsys.kitalpha.cadence.core.api.parameter.ActivityParameters;
import org.polarsys.kitalpha.transposer.rules.handler.rules.api.IContext;

/**
 * This class implements an activity that checks whether source elements are
 * locked by others and acquires <i>preventive locks</i> on the impacted target
 * elements. Locks acquired by this activity are released by
 * {@link ReleaseLocksTransitionActivity}.
 */
public class CheckLocksTransitionActivity extends AbstractLocksTransactionActivity {

  /**
   * The finally block copies TTrH into TH on every exit: an invalid transaction, a cancel, or an
   * exception thrown by the check.
   */
  @Override
  public IStatus postActivity(IContext context, String activityIdentifier, ActivityParameters activityParams) {
    // When the transaction is not valid the check is skipped and the status is OK, so the
    // transition is not blocked.
    try {
      if (isValidTransaction(context)) {
        return checkLockElements(context, activityIdentifier, activityParams);
      }
    } finally {
      // Always set the "TH" entry from the "TTrH" entry
      context.put("TH", context.get("TTrH"));
    }
    return Status.OK_STATUS;
  }

  /**
   * Returns OK when nothing blocks and the locks are taken, and also when the user answers Yes in
   * either dialog.
   */
  public IStatus checkLockElements(IContext context, String activityIdentifier, ActivityParameters activityParams) {
    IStatus status = Status.OK_STATUS;

    // Holds the offending elements found inside the sources, not the sources themselves.
    Collection<EObject> lockedSources = getLockedSources(context);
    if (!lockedSources.isEmpty()) {
      MessageBox msg = new MessageBox(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.ICON_WARNING
          | SWT.YES | SWT.NO);
      msg.setText(Messages.CheckLocksTransitionActivity_sourceLockedByOtherTitle);
      msg.setMessage(MessageFormat.format("{0} {1}", getMessageForLockedSources(lockedSources),
          Messages.CheckLocksTransitionActivity_runTransitionQuestion));
      // Cancelling here returns before any lock is requested.
      if (msg.open() == SWT.NO) {
        // Cancel in case of locked elements
        return Status.CANCEL_STATUS;
      }
    }

    Collection<CDOObject> lockingElements = getElementsToLock(context);
    if (!lockingElements.isEmpty()) {
      try {
        // Only a non-null result is stored. Otherwise PREVENTIVE_LOCKS stays unset, and
        // getPreventiveLocks then yields an empty list.
        Collection<CDOObject> allLockedElements = CDOLockManager.INSTANCE.acquireLock(lockingElements, false, true);
        if (allLockedElements != null) {
          // Everything is ok, store on the context for check.
          setPreventiveLocks(context, allLockedElements);
        }
      } catch (LockedInstanceException exception) {
        MessageBox msg = new MessageBox(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.ICON_ERROR
            | SWT.YES | SWT.NO);
        msg.setText(Messages.CheckLocksTransitionActivity_unableToAcquirePreventiveLocksTitle);
        // Update message to display the element
        String message = MessageFormat.format(
            Messages.CheckLocksTransitionActivity_unableToAcquirePreventiveLocksMessage, EObjectLabelProviderHelper
                .getText(exception.getLockedElement()));
        msg.setMessage(MessageFormat.format("{0} {1}", message, Messages.CheckLocksTransitionActivity_runTransitionQuestion));
        // Answering Yes keeps the status OK, with no preventive locks stored by this call.
        if (msg.open() == SWT.NO) {
          // Cancel in case of locked element
          status = Status.CANCEL_STATUS;
        }
      }
    }

    return status;
  }

  @SuppressWarnings("unchecked")
  private Collection<EObject> getLockedSources(IContext context) {
    // Expects TRANSITION_SOURCES to hold a List of EObjects. The HashSet merges an element
    // reported for several sources into one entry.
    List<EObject> transfoSources = (List<EObject>) context.get("TRANSITION_SOURCES");
    Collection<EObject> lockedElements = new HashSet<EObject>();
    for (EObject transfoSource : transfoSources) {
      IPermissionAuthority permission = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(transfoSource);
      EObject lockedElement = isLockedByOther(permission, transfoSource);
      if (lockedElement != null) {
        lockedElements.add(lockedElement);
      }
    }
    return lockedElements;
  }

  private String getMessageForLockedSources(Collection<EObject> elements) {
    // Each label is quoted and followed by a comma, so labels A and B give the prefix followed by
    // "A","B", with the final comma kept.
    StringBuilder lockedElementMsg = new StringBuilder(Messages.CheckLocksTransitionActivity_sourceLockedByOtherMessage);
    for (EObject object : elements) {
      lockedElementMsg.append("\"").append(EObjectLabelProviderHelper.getText(object)).append("\",");
    }
    return lockedElementMsg.toString();
  }

  @SuppressWarnings("unchecked")
  private Collection<CDOObject> getElementsToLock(IContext context) {
    List<EObject> transfoSources = (List<EObject>) context.get("TRANSITION_SOURCES");

    // Retrieve the main source container
    BlockArchitecture sourceArchitecture = null;
    // The architecture of the first source that has one is used for all sources; with none, no
    // lock is added.
    for (EObject source : transfoSources) {
      sourceArchitecture = BlockArchitectureExt.getRootBlockArchitecture(source);
      if (sourceArchitecture != null) {
        break;
      }
    }
    if (sourceArchitecture == null) {
      return new HashSet<CDOObject>();
    }

    // Retrieve the target correspondent architecture
    EObject targetArchitecture = null;
    // Among the architectures allocating the source architecture, the first instance of its
    // expected target EClass is chosen. With no match, targetArchitecture stays null and the loop
    // below adds nothing.
    EClass targetType = TransformationHandlerHelper.getInstance(context).getTargetType(sourceArchitecture, context);
    for (EObject trace : sourceArchitecture.getAllocatingArchitectures()) {
      if (targetType.isInstance(trace)) {
        targetArchitecture = trace;
        break;
      }

    }

    // A Set, so sources that resolve to the same counterpart or package are locked once.
    Set<CDOObject> lockedElements = new HashSet<CDOObject>();
    for (EObject transfoSource : transfoSources) {
      if (targetArchitecture != null) {
        if (!listElementsToLockByTransformedElement(context, transfoSource, lockedElements)) {
          // Add impacted containing architecture to be locked
          listElementsToLockByArchitecture(context, transfoSource, targetArchitecture, lockedElements);
        }
      }
    }
    return lockedElements;
  }

  /**
   * Returns the element itself when the authority denies editing it, otherwise the first denied
   * element among its contents in eAllContents order. Null, a proxy, or a fully editable subtree
   * gives null. Example: an editable package holding a class that may not be edited returns the
   * class.
   */
  public static EObject isLockedByOther(IPermissionAuthority permission, EObject element) {
    if (element == null || element.eIsProxy()) {
      return null;
    }
    if (!permission.canEditInstance(element)) {
      return element;
    } else if (element.eContents().size() > 0) {
      // Check inner containment feature
      for (TreeIterator<EObject> iterator = element.eAllContents(); iterator.hasNext();) {
        EObject lockedElement = isLockedByOther(permission, iterator.next());
        if (lockedElement != null) {
          return lockedElement;
        }
      }
    }
    return null;
  }

  private boolean listElementsToLockByTransformedElement(IContext context, EObject transfoSource,
      Collection<CDOObject> lockedElements) {
    if (transfoSource != null) {
      ITraceabilityHandler handler = (ITraceabilityHandler) context.get("TTaH");
      // Traces come from the handler stored under TTaH. Entries that are not of the source's
      // expected target type are skipped, so a trace to another class is never locked.
      Collection<EObject> transformedElements = handler.retrieveTracedElements(transfoSource, context);
      EClass targetType = TransformationHandlerHelper.getInstance(context).getTargetType(transfoSource, context);
      for (EObject transformedElement : transformedElements) {
        if (transformedElement != null && !targetType.isInstance(transformedElement)) {
          continue;
        }
        // A null trace entry makes the search climb to the container, and the first CDOObject of
        // the target type ends it with true. An empty traces collection returns false without
        // climbing.
        if (transformedElement == null) {
          // Retrieve the container element
          return listElementsToLockByTransformedElement(context, transfoSource.eContainer(), lockedElements);
        } else if (transformedElement instanceof CDOObject) {
          lockedElements.add((CDOObject) transformedElement);
          return true;
        }
      }
    }
    // Also returned for a null transfoSource, which ends a climb that has passed the root.
    return false;
  }

  /**
   * Makes the same name-based package choice as the Tiger hook, but asks the transformation
   * handler for each source's target type. A null argument skips everything.
   */
  private void listElementsToLockByArchitecture(IContext context, EObject transfoSource, EObject transfoTargetContainer,
      Set<CDOObject> lockedElements) {
    if (context != null && transfoSource != null && transfoTargetContainer != null) {
      BlockArchitecture targetArchitecture = BlockArchitectureExt.getRootBlockArchitecture(transfoTargetContainer);
      Object lockedPackage = null;
      // Retrieve the target type
      EClass targetType = TransformationHandlerHelper.getInstance(context).getTargetType(transfoSource, context);
      // The first matching substring wins, tested in the order Actor, Function, Capability, Data,
      // Interface; any other name locks nothing.
      if (targetType.getName().contains("Actor")) {
        lockedPackage = BlockArchitectureExt.getActorPkg(targetArchitecture, false);
      } else if (targetType.getName().contains("Function")) {
        lockedPackage = BlockArchitectureExt.getFunctionPkg(targetArchitecture, false);
      } else if (targetType.getName().contains("Capability")) {
        lockedPackage = BlockArchitectureExt.getAbstractCapabilityPkg(targetArchitecture, false);
      } else if (targetType.getName().contains("Data")) {
        lockedPackage = BlockArchitectureExt.getDataPkg(targetArchitecture, false);
      } else if (targetType.getName().contains("Interface")) {
        lockedPackage = BlockArchitectureExt.getInterfacePkg(targetArchitecture, false);
      }

      if (lockedPackage != null && lockedPackage instanceof CDOObject) {
        lockedElements.add((CDOObject) lockedPackage);
      }
    }
  }
}
