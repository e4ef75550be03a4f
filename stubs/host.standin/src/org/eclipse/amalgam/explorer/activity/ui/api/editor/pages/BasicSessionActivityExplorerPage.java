// Stand-in for host code (not the real host): a page of the activity explorer editor.
package org.eclipse.amalgam.explorer.activity.ui.api.editor.pages;

import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

public class BasicSessionActivityExplorerPage extends FormPage {
    public BasicSessionActivityExplorerPage(FormEditor editor, String id, String title) {
        super(editor, id, title);
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        managedForm.addPart(new AbstractFormPart() {
        });
    }

    public void markAsDirty() {
        if (getManagedForm() == null) {
            return;
        }
        for (IFormPart part : getManagedForm().getParts()) {
            if (part instanceof AbstractFormPart) {
                ((AbstractFormPart) part).markStale();
            }
        }
    }
}
