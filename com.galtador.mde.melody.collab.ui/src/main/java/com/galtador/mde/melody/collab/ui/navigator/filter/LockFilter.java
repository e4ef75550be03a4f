/*
 * Viewer filter that, when active, keeps a tree element only if it or some descendant is an
 * EObject locked by the current user or by another, as reported by its permission authority. When
 * inactive, every element passes. The descendant search walks the viewer's tree content provider
 * with a stack, so each element shown costs a visit of its subtree.
 */
package com.galtador.mde.melody.collab.ui.navigator.filter;

import java.util.Stack;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;

public class LockFilter extends ViewerFilter {

  /**
   * Starts inactive, so the viewer shows everything until setActive(true) is called.
   */
  private boolean active = false;

  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element) {
    if (active) {
      if (viewer instanceof AbstractTreeViewer) {
        if (((AbstractTreeViewer) viewer).getContentProvider() instanceof ITreeContentProvider) {
          ITreeContentProvider contentProvider =
              (ITreeContentProvider) ((AbstractTreeViewer) viewer).getContentProvider();
          // Depth-first search: for example, a package with a locked class two levels down is kept
          // because the class is popped after its parent's children are pushed.
          Stack<Object> elements = new Stack<Object>();
          elements.add(element);
          while (!elements.isEmpty()) {
            Object lastElement = elements.pop();
            if (lastElement instanceof EObject) {
              EObject eObject = (EObject) lastElement;
              IPermissionAuthority permissionAuthority =
                  PermissionAuthorityRegistry.getDefault().getPermissionAuthority(eObject);
              LockStatus lockStatus = permissionAuthority.getLockStatus(eObject);
              // Any other status, such as unlocked, lets the search continue into the children.
              if (LockStatus.LOCKED_BY_ME.equals(lockStatus) || LockStatus.LOCKED_BY_OTHER.equals(lockStatus)) {
                return true;
              }
            }
            // Children are requested for every element, EObject or not, so non-model nodes are
            // searched too.
            Object[] children = contentProvider.getChildren(lastElement);
            for (int i = 0; i < children.length; i++) {
              elements.add(children[i]);
            }
          }
          return false;
        }
      }
      // With filtering active, a viewer without a tree content provider shows nothing.
      return false;
    }
    return true;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isActive() {
    return active;
  }

}
