/*
 * Keeps Capella property sections in step with collaborative locks. When a section registers for
 * an element of a CollaborativeSession, a ListenerRefresher is added both to a static list and to
 * that session's permission authority. When the authority reports the element locked and it cannot
 * be edited here, the section's listener is queued on the shared disable job. When the element is
 * released, the listener goes on the enable job, which re-enables it and reloads its data from the
 * current tree selection. unregister and unregisterSession take refreshers off the authority and
 * the list and dispose them, which also removes their listener from both jobs.
 */
package com.galtador.mde.melody.collab.ui.lock.listeners;

import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.ecore.extender.business.api.permission.IAuthorityListener;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.polarsys.capella.core.model.handler.helpers.CapellaAdapterHelper;
import org.polarsys.capella.core.model.handler.provider.IReadOnlyListener;
import org.polarsys.capella.core.model.handler.provider.IReadOnlySectionHandler;
import org.polarsys.capella.core.ui.properties.sections.AbstractSection;

/**
 * Handler to disable Layer ModelElement Sections;
 */
public class CDOReadOnlySectionHandler implements IReadOnlySectionHandler {

  /**
   * Authority listener that disables or enables a read-only listener when its semantic element is locked or released.
   */
  private class ListenerRefresher implements IAuthorityListener {
    /**
     * Both fields are compared by identity in equals and in the notify methods, and dispose sets
     * them to null.
     */
    EObject semanticElement;
    IReadOnlyListener listener;

    ListenerRefresher(EObject semanticElement, IReadOnlyListener listener) {
      this.semanticElement = semanticElement;
      this.listener = listener;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj instanceof ListenerRefresher) {
        ListenerRefresher otherListener = (ListenerRefresher) obj;
        // Identity on both fields makes a second refresher for the same element and listener equal
        // to the first.
        if (otherListener.semanticElement == this.semanticElement && otherListener.listener == this.listener) {
          return true;
        } else {
          return false;
        }
      }
      return super.equals(obj);
    }

    @Override
    public int hashCode() {
      // Consistent with equals because it sums the hash codes of the same two fields; both must be
      // non-null, which register checks before building a refresher.
      return listener.hashCode() + semanticElement.hashCode();
    }

    @Override
    public void notifyIsLocked(Collection<EObject> instances) {
      for (EObject eObject : instances) {
        notifyIsLocked(eObject);
      }
    }

    @Override
    public void notifyIsReleased(Collection<EObject> instances) {
      for (EObject eObject : instances) {
        notifyIsReleased(eObject);
      }
    }

    @Override
    public void notifyIsLocked(EObject instance) {
      // Only events for the exact instance this refresher watches count, and a lock is acted on
      // only when the permission authority says this client cannot edit the element.
      if (semanticElement == instance) {
        if (isLockedByOthers(semanticElement)) {
          disableJob.addElement(listener);
        }
      }
    }

    @Override
    public void notifyIsReleased(EObject instance) {
      if (semanticElement == instance) {
        // A release needs no permission check: any release of the watched instance queues the
        // listener for enabling.
        enableJob.addElement(listener);
      }
    }

    /**
     * dispose this object.
     */
    public void dispose() {
      // Takes the listener out of both shared jobs before the fields are cleared.
      disableJob.removeElement(listener);
      enableJob.removeElement(listener);
      semanticElement = null;
      listener = null;
    }
  }

  /**
   * All {@link ListenerRefresher} (of all {@link Session} instances)
   */
  private static List<ListenerRefresher> __authorityListeners = new ArrayList<>(0);

  /**
   * The current job
   */
  final protected static AbstractRefreshUiJob<IReadOnlyListener> disableJob = new DisableJob();

  /**
   * The current job
   */
  final protected static AbstractRefreshUiJob<IReadOnlyListener> enableJob = new EnableJob();

  /**
   * {@link AbstractRefreshUiJob} subclass used to disable property views.
   */
  private static class DisableJob extends AbstractRefreshUiJob<IReadOnlyListener> {

    /**
     * Both jobs are built once as static fields, so every handler instance and every session
     * shares them.
     */
    public DisableJob() {
      super(Messages.CDOReadOnlySectionHandler_disableJobName, 500L);
    }

    /*
     * Disables view
     */
    @Override
    protected void doIT(Collection<IReadOnlyListener> elements) {
      // Each queued listener is disabled and its title bar refreshed so that the locked state
      // shows.
      for (IReadOnlyListener iReadOnlyListener : elements) {
        iReadOnlyListener.setEnabled(false);
        iReadOnlyListener.refreshTitleBar();
      }
    }
  }

  /**
   * {@link AbstractRefreshUiJob} subclass used to enable property views.
   */
  private static class EnableJob extends AbstractRefreshUiJob<IReadOnlyListener> {

    public EnableJob() {
      super(Messages.CDOReadOnlySectionHandler_enableJobName, 500L);
    }

    /*
     * Enables view
     */
    @Override
    protected void doIT(Collection<IReadOnlyListener> elements) {
      for (IReadOnlyListener iReadOnlyListener : elements) {
        iReadOnlyListener.setEnabled(true);
        iReadOnlyListener.refreshTitleBar();

        /**
         * If the section is an AbstractSection, load the section
         */
        if (iReadOnlyListener instanceof AbstractSection) {
          // Data is reloaded only when the first element of a tree selection is an EObject, passed
          // through CapellaAdapterHelper.resolveDescriptorOrBusinessObject before loadData; any
          // other selection leaves the section enabled with its data unchanged.
          if (((AbstractSection) iReadOnlyListener).getSelection() instanceof TreeSelection) {
            AbstractSection section = (AbstractSection) iReadOnlyListener;
            TreeSelection selection = (TreeSelection) section.getSelection();
            Object selectedElement = selection.getFirstElement();
            if (selectedElement instanceof EObject) {
              EObject eobj = (EObject) selectedElement;
              section.loadData(CapellaAdapterHelper.resolveDescriptorOrBusinessObject(eobj));
            }
          }
        }
      }
    }
  }

  /**
   * Dispose
   */
  public static void unregisterSession(Session session) {
    // Only the refreshers whose element belongs to the closing session are removed from its
    // authority (failures are ignored), disposed and dropped; those of other sessions stay.
    for (Iterator<ListenerRefresher> it = __authorityListeners.iterator(); it.hasNext();) {
      ListenerRefresher refresher = it.next();
      // A refresher is matched to the closing session through its element, using the same lookup
      // as register.
      if (getSession(refresher.semanticElement) != session) {
        continue;
      }
      try {
        session.getModelAccessor().getPermissionAuthority().removeAuthorityListener(refresher);
      } catch (Exception e) {
      }
      it.remove();
      refresher.dispose();
    }
  }

  /**
   * Check if the element is locked by others
   */
  public boolean isLockedByOthers(EObject semanticElement) {
    // Any element whose authority does not allow editing counts as locked by others.
    try {
      IPermissionAuthority permissionAuthority =
          PermissionAuthorityRegistry.getDefault().getPermissionAuthority(semanticElement);
      return !permissionAuthority.canEditInstance(semanticElement);
    } catch (IllegalStateException ex) {
      // resource has no authority
      return false;
    }
  }

  @Override
  public void register(EObject semanticElement, IReadOnlyListener listener) {
    // Null arguments are ignored and nothing is registered.
    if (semanticElement == null || listener == null) {
      return;
    }
    Session session = getSession(semanticElement);
    // Only collaborative sessions get a refresher; for any other session, lock events never reach
    // the section.
    if (session instanceof CollaborativeSession) {
      ListenerRefresher listenerRefresher = new ListenerRefresher(semanticElement, listener);
      // The contains check uses equals, so registering the same element and listener twice adds
      // one refresher and one authority listener, not two.
      if (__authorityListeners.contains(listenerRefresher) == false) {
        __authorityListeners.add(listenerRefresher);
        session.getModelAccessor().getPermissionAuthority().addAuthorityListener(listenerRefresher);
      }
    }
  }

  @Override
  public void unregister(EObject semanticElement, IReadOnlyListener listener) {
    // Every exception, including one from getSession or the authority, is swallowed, so unregister
    // never fails for its caller.
    try {
      Session session = getSession(semanticElement);
      if (session instanceof CollaborativeSession) {
        // collect the refreshers of this listener
        Collection<ListenerRefresher> listenerRefreshers = new ArrayList<ListenerRefresher>();
        // Matching is by listener identity only: refreshers of this listener for any element are
        // removed, each from the authority of the session found for the element passed in.
        for (ListenerRefresher authorityListener : __authorityListeners) {
          if (authorityListener.listener == listener) {
            listenerRefreshers.add(authorityListener);
          }
        }
        // Matches are collected first because removing from the ArrayList while iterating it would
        // throw a ConcurrentModificationException.
        for (ListenerRefresher listenerRefresher : listenerRefreshers) {
          session.getModelAccessor().getPermissionAuthority().removeAuthorityListener(listenerRefresher);
          __authorityListeners.remove(listenerRefresher);
          listenerRefresher.dispose();
        }
      }
    } catch (Exception ex) {
    }
  }

  private static Session getSession(EObject semanticElement) {
    // A DRepresentation is first resolved to its semantic object, so the session found is the one
    // holding the model it shows.
    if (semanticElement instanceof DRepresentation) {
      return SessionManager.INSTANCE.getSession(CapellaAdapterHelper.resolveSemanticObject(semanticElement, true));
    } else {
      return SessionManager.INSTANCE.getSession(semanticElement);
    }
  }

  /**
   * True if the element is controllable
   */
  public boolean isControllable(EObject semanticElement) {
    // A null element is not controllable; otherwise an element is controllable exactly when its
    // resource is not a CDOResource.
    if (semanticElement == null) {
      return false;
    }

    return !(semanticElement.eResource() instanceof CDOResource);
  }

}
