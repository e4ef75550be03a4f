package com.galtador.mde.melody.collab.ui.commands;

import com.galtador.mde.cdo.emf.transaction.MelodyTeamNature;
import com.galtador.mde.melody.collab.ui.navigator.wizard.DumpModelFromSharedSessionWizard;

import fr.brarivan.dsl.viewpoint.collab.ui.api.command.AbstractSharedProjectHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.PlatformUI;

/**
 * Dump ('cdo:// URL => platform:/resource)
 */
public class DumpToLocalHandler extends AbstractSharedProjectHandler { 

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
	    final Session collaborativeOpenedSession = getValidSession();
	    
		// With no valid session no dialog opens; the handler returns null in every case.
		if (collaborativeOpenedSession != null) {
			final WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
	                new DumpModelFromSharedSessionWizard(collaborativeOpenedSession));

			// The wizard receives the session and performs the dump; open blocks until the dialog
			// is closed.
			dialog.open();                
        }
        	
		return null;
	}  
	
	/**
	 * {@inheritDoc}
	 * @see fr.brarivan.dsl.viewpoint.collab.ui.api.command.AbstractSharedProjectHandler#isValidSession(org.eclipse.sirius.business.api.session.Session)
	 */
	@Override
	protected boolean isValidSession(Session session) {
		// A session whose resource is a workspace file is valid only if that file's project has
		// the Melody team nature and the inherited check also passes; any other session, including
		// null, is judged by the inherited check alone.
		if (session != null && session.getSessionResource() instanceof IFile) {
			IFile file = (IFile) session.getSessionResource();
			if (!MelodyTeamNature.hasMelodyTeamNature(file.getProject()) || !super.isValidSession(session)) {
				return false;
			}
			return true;
		}
		return super.isValidSession(session);
	}
}
