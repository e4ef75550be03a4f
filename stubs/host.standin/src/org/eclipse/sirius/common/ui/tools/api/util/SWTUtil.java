// Stand-in for host code (not the real host): SWT composite helpers.
package org.eclipse.sirius.common.ui.tools.api.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public final class SWTUtil {
    private SWTUtil() {
    }

    public static Composite createCompositeBothFill(Composite parent, int numColumns, boolean makeColumnsEqualWidth) {
        return createComposite(parent, numColumns, makeColumnsEqualWidth, GridData.FILL_BOTH);
    }

    public static Composite createCompositeHorizontalFill(Composite parent, int numColumns, boolean makeColumnsEqualWidth) {
        return createComposite(parent, numColumns, makeColumnsEqualWidth, GridData.FILL_HORIZONTAL);
    }

    private static Composite createComposite(Composite parent, int numColumns, boolean equalWidth, int fillStyle) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(numColumns, equalWidth));
        composite.setLayoutData(new GridData(fillStyle));
        return composite;
    }
}
