/*
 * Saves a collaborative modeling session by first asking the user for a commit description, then
 * running a collaborative save runnable with it. The synchronous save runs the runnable at once,
 * while the job-based save only builds and returns it. A cancel in the description prompt marks
 * the monitor canceled.
 */
package com.galtador.mde.melody.collab.ui.navigator.viewer;

import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.CollabSessionSavingService;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.progress.IJobRunnable;
import org.polarsys.capella.core.platform.sirius.ui.navigator.viewer.CapellaSaveable;

public class CapellaCollaborativeSaveable extends CapellaSaveable {

	private CollabSessionSavingService collabSessionSavingService;
	
	public CapellaCollaborativeSaveable(Session session) {
		super(session);
		this.collabSessionSavingService = new CollabSessionSavingService();
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			Optional<String> commitDescription = collabSessionSavingService.askEndUserCommitDescription(getSession(), false);
			new CapellaSaveCollabSessionRunnable(getSession(), commitDescription).run(monitor);
	    } catch (OperationCanceledException e) {
	    	monitor.setCanceled(true);
	    }
	}

	@Override
	public IJobRunnable doSave(IProgressMonitor monitor, IShellProvider shellProvider) throws CoreException {
		try {
			Optional<String> commitDescription = collabSessionSavingService.askEndUserCommitDescription(getSession(), false);
			return new CapellaSaveCollabSessionRunnable(getSession(), commitDescription);
		} catch (OperationCanceledException e) {
			monitor.setCanceled(true);
			// Rethrown so that no runnable is returned after a cancel; the caller sees both the
			// exception and the canceled monitor.
			throw e;
		}
	}
}
