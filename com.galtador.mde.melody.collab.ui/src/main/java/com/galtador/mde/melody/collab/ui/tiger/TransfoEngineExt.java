/*
 * Takes a CDO lock before a Tiger transformation runs, unless the run is a dry run. preExecute
 * first checks whether the transformation source, or anything it contains, cannot be edited, and
 * asks the user whether to go on. It then picks one element to lock: the existing counterpart of
 * the source or of its nearest transformed ancestor, or else a package of the target architecture
 * chosen from the matching rule's target type. It acquires that lock through CDOLockManager. Each
 * refusal by the user is raised as an OperationCanceledException, and postExecute does nothing, so
 * nothing in this class releases the lock.
 */
package com.galtador.mde.melody.collab.ui.tiger;

import com.galtador.mde.melody.collab.ui.Messages;
import com.galtador.mde.melody.collab.ui.transition.handlers.activity.CheckLocksTransitionActivity;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.polarsys.capella.common.ui.providers.MDEAdapterFactoryLabelProvider;
import org.polarsys.capella.core.data.cs.BlockArchitecture;
import org.polarsys.capella.core.model.helpers.BlockArchitectureExt;
import org.polarsys.capella.core.tiger.ITransfo;
import org.polarsys.capella.core.tiger.ITransfoRule;
import org.polarsys.capella.core.tiger.extension.ITransfoEngineExecuteExt;
import org.polarsys.capella.core.tiger.helpers.Query;

/**
 * Implementation of {@link ITransfoEngineExecuteExt} that acquires locks before
 * a Tiger transformation is executed.<br/>
 */
public class TransfoEngineExt implements ITransfoEngineExecuteExt {

  /** The label provider used to format messages */
  protected MDEAdapterFactoryLabelProvider labelProvider = new MDEAdapterFactoryLabelProvider();

  /**
   * {@inheritDoc}
   * @throws OperationCanceledException if elements are already locked by
   *           another or if the locks can't be acquired.
   */
  @Override
  public void preExecute(ITransfo transfo) throws Exception {
    // Do not manage locks if dry run.
    if (!transfo.isDryRun()) {
      // Ends up holding at most one element: the counterpart added by the first helper, or else
      // the single package added by the second.
      Collection<CDOObject> lockedElements = new ArrayList<CDOObject>();
      // Retrieve the "main" transformed element
      EObject transfoSource = (EObject) transfo.get("transfoSource");
      // Try to retrieve the locked element by other
      IPermissionAuthority permission = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(transfoSource);
      // The permission authority registered for the source is asked. A non-null result is the
      // source itself or the first descendant that may not be edited; null means the whole subtree
      // is editable.
      EObject lockedElement = CheckLocksTransitionActivity.isLockedByOther(permission, transfoSource);
      if (lockedElement != null) {
        MessageBox msg = new MessageBox(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
            SWT.ICON_WARNING | SWT.YES | SWT.NO);
        msg.setText(Messages.CheckLocksTransitionActivity_sourceLockedByOtherTitle);
        // Update message to display the element
        String lockElementMessage = MessageFormat.format(Messages.TransfoEngineExt_elementLockedByOtherMessage,
            labelProvider.getText(lockedElement));
        msg.setMessage(MessageFormat.format("{0} {1}", lockElementMessage,
            Messages.CheckLocksTransitionActivity_runTransitionQuestion));
        // Answering Yes ignores the foreign lock and still goes on to collect and lock target
        // elements.
        if (msg.open() == SWT.NO) {
          // Cancel in case of locked element
          throw new OperationCanceledException(MessageFormat
              .format(Messages.TransfoEngineExt_OperationCancelMessageLockedElements, labelProvider.getText(lockedElement)));
        }
      }
      // Locking the counterpart is preferred; only when no step of the ancestor climb yields a
      // CDOObject counterpart does the code fall back to a whole target package.
      if (!listElementsToLockByTransformedElement(transfo, transfoSource, lockedElements)) {
        // Add impacted containing architecture to be locked
        listElementsToLockByArchitecture(transfo, lockedElements);
      }

      // Try to acquire the locks
      if (!lockedElements.isEmpty()) {
        try {
          // A non-empty result counts as success and ends preExecute; the returned collection is
          // not kept by this class.
          Collection<CDOObject> allLockedElements = CDOLockManager.INSTANCE.acquireLock(lockedElements, false, true);
          if (!allLockedElements.isEmpty()) {
            // Everything is ok
            return;
          }
          // Check if one impacted element is lock
          for (CDOObject element : lockedElements) {
            // The authority obtained for the source is reused for every element. If no element is
            // reported as locked, the loop ends and preExecute returns without throwing.
            EObject alreadyLockedElement = CheckLocksTransitionActivity.isLockedByOther(permission, element);
            if (alreadyLockedElement != null) {
              // Cancel in case of locked element
              throw new OperationCanceledException(MessageFormat
                      .format(Messages.TransfoEngineExt_OperationCancelMessageImpossibleToLockElement, labelProvider.getText(alreadyLockedElement)));
            }
          }
        } catch (LockedInstanceException exception) {
          // The user sees the element named by the exception, and answering Yes swallows the
          // exception, so preExecute returns normally without the lock.
          MessageBox msg = new MessageBox(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.ICON_ERROR
              | SWT.YES | SWT.NO);
          msg.setText(Messages.CheckLocksTransitionActivity_unableToAcquirePreventiveLocksTitle);
          // Update message to display the element
          String message = MessageFormat.format(Messages.CheckLocksTransitionActivity_unableToAcquirePreventiveLocksMessage,
              labelProvider.getText(exception.getLockedElement()));
          msg.setMessage(MessageFormat.format("{0} {1}", message, Messages.CheckLocksTransitionActivity_runTransitionQuestion));
          if (msg.open() == SWT.NO) {
            // Cancel in case of locked element
            throw new OperationCanceledException(MessageFormat
                .format(Messages.TransfoEngineExt_OperationCancelMessage, exception.getMessage()));
          }
        }
      }

    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void postExecute(ITransfo transfo) throws Exception {
    // Do nothing
  }

  /**
   * Climbs the containment chain and returns true after adding the first CDOObject counterpart
   * that Query resolves for transfoSource or an ancestor. Example: a function with no transformed
   * element whose parent package has one adds the parent's counterpart.
   */
  private boolean listElementsToLockByTransformedElement(ITransfo transfo, EObject transfoSource,
      Collection<CDOObject> lockedElements) {
    if (transfoSource != null) {
      // Test transformed
      Object transformedElement = Query.retrieveTransformedElement(transfoSource, transfo);
      if (transformedElement == null) {
        // Retrieve the container element
        return listElementsToLockByTransformedElement(transfo, transfoSource.eContainer(), lockedElements);
      } else if (transformedElement instanceof CDOObject) {
        lockedElements.add((CDOObject) transformedElement);
        return true;
      }
    }
    // Reached once the climb passes the root, where eContainer gives null, or when the counterpart
    // found is not a CDOObject; the second case stops the climb.
    return false;
  }

  /**
   * The transformation's cached rule for the source decides which target package is locked; with
   * no matching rule, nothing is added.
   */
  private void listElementsToLockByArchitecture(ITransfo transfo, Collection<CDOObject> lockedElements) throws Exception {
    EObject transfoTargetContainer = (EObject) transfo.get("transfoTargetContainer");
    EObject transfoSource = (EObject) transfo.get("transfoSource");
    ITransfoRule rule = transfo.findCachedMatchingRule(transfoSource);
    if (rule != null) {
      // Packages are looked up in the root block architecture above the target container.
      BlockArchitecture targetArchitecture = BlockArchitectureExt.getRootBlockArchitecture(transfoTargetContainer);
      Object lockedPackage = null;
      // Retrieve the target type
      if (rule.getTargetType().getName().contains("Actor")) {
        lockedPackage = BlockArchitectureExt.getActorPkg(targetArchitecture);
      } else if (rule.getTargetType().getName().contains("Function")) {
        lockedPackage = BlockArchitectureExt.getFunctionPkg(targetArchitecture);
      } else if (rule.getTargetType().getName().contains("Capability")) {
        lockedPackage = BlockArchitectureExt.getAbstractCapabilityPkg(targetArchitecture);
      } else if (rule.getTargetType().getName().contains("Data")) {
        lockedPackage = BlockArchitectureExt.getDataPkg(targetArchitecture);
      } else if (rule.getTargetType().getName().contains("Interface")) {
        lockedPackage = BlockArchitectureExt.getInterfacePkg(targetArchitecture);
      }

      // instanceof already rejects null, and a package that is not a CDOObject is never added.
      if (lockedPackage != null && lockedPackage instanceof CDOObject) {
        lockedElements.add((CDOObject) lockedPackage);
      }
    }
  }
}
