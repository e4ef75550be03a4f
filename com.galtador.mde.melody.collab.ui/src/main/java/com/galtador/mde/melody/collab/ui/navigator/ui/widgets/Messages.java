/*
 * Holds localized titles and examples for the session composite. NLS fills each public static
 * field from the properties bundle named below, matched by field name, when the class loads.
 */
package com.galtador.mde.melody.collab.ui.navigator.ui.widgets;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.galtador.mde.melody.collab.ui.navigator.ui.widgets.messages"; //$NON-NLS-1$
	public static String SessionComposite_RepositoryName_Title;
	public static String SessionComposite_RepositoryUrl_Example;
	public static String SessionComposite_RepositoryUrl_Title;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
