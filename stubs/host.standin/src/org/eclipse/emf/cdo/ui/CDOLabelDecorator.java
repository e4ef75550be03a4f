// Stand-in for host code (not the real host): CDO label decoration constants.
package org.eclipse.emf.cdo.ui;

public class CDOLabelDecorator {
    public static final String NO_DECORATION = "";
}
