/*
 * Extends a lock across the part/type relation. A change on a part asks to lock the part's type,
 * and a change on a type asks to lock every part typed by it. Each target is mapped to its
 * semantic CDO object, null results are dropped and duplicates are skipped.
 */
package com.galtador.mde.melody.collab.ui.lock;

import fr.brarivan.dsl.viewpoint.collab.api.lock.SiriusCDOLockStrategy;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOSiriusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.polarsys.capella.common.data.modellingcore.AbstractType;
import org.polarsys.capella.core.data.cs.Part;
import org.polarsys.capella.core.model.handler.helpers.CrossReferencerHelper;

/**
 * Lock part type when a part is modified and vice-versa.
 */
public class PartLockStrategy implements SiriusCDOLockStrategy {

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<? extends CDOObject> getElementsToLock(Notification notification) {
    ArrayList<CDOObject> elementsToLock = new ArrayList<CDOObject>();
    Object notifier = notification.getNotifier();

    // A part without a type contributes nothing from this branch.
    if (notifier instanceof Part) {
      Part part = (Part) notifier;
      AbstractType type = part.getAbstractType();
      if (type != null) {
        CDOObject cdoObject = CDOSiriusUtil.getSemanticCDOObject(type);
        if ((cdoObject != null) && (!elementsToLock.contains(cdoObject))) {
          elementsToLock.add(cdoObject);
        }
      }
    }

    // This is a separate check, not an else branch: a notifier that is both a part and a type gets
    // both sets of targets.
    if (notifier instanceof AbstractType) {
      AbstractType type = (AbstractType) notifier;
      List<EObject> referencingElements = CrossReferencerHelper.getReferencingElements(type);
      for (EObject referencingElement : referencingElements) {
        if (referencingElement instanceof Part) {
          Part referencingPart = (Part) referencingElement;
          // Cross-references also include elements that point at the type for other reasons, so
          // only parts whose own type is this type are kept.
          if (type.equals(referencingPart.getAbstractType())) {
            CDOObject cdoObject = CDOSiriusUtil.getSemanticCDOObject(referencingPart);
            if ((cdoObject != null) && (!elementsToLock.contains(cdoObject))) {
              elementsToLock.add(cdoObject);
            }
          }
        }
      }
    }

    // The list is empty when the notifier is neither a part nor a type.
    return elementsToLock;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isRelevantNotification(Notification notification) {
    // every notification is considered relevant
    return true;
  }

}
