// Stand-in for host code (not the real host): the activity explorer form editor of a session.
package org.eclipse.amalgam.explorer.activity.ui.api.editor;

import org.eclipse.amalgam.explorer.activity.ui.api.editor.input.ActivityExplorerEditorInput;
import org.eclipse.amalgam.explorer.activity.ui.api.editor.pages.BasicSessionActivityExplorerPage;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

public class ActivityExplorerEditor extends FormEditor {
    @Override
    protected void addPages() {
        for (String page : new String[] { "operational.analysis", "system.analysis", "logical.architecture", "physical.architecture", "epbs" }) {
            try {
                addPage(new BasicSessionActivityExplorerPage(this, "org.polarsys.capella.core.explorer.activity.ui.page." + page, page));
            } catch (PartInitException e) {
                ILog.of(ActivityExplorerEditor.class).log(e.getStatus());
            }
        }
    }

    @Override
    public ActivityExplorerEditorInput getEditorInput() {
        return super.getEditorInput() instanceof ActivityExplorerEditorInput
                ? (ActivityExplorerEditorInput) super.getEditorInput() : null;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
}
