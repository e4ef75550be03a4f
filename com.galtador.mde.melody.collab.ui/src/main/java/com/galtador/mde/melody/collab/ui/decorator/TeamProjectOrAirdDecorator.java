package com.galtador.mde.melody.collab.ui.decorator;

import com.galtador.mde.cdo.emf.transaction.MelodyTeamNature;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.util.Couple;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.decorators.SharedProjectOrAirdDecorator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSession;
import org.eclipse.sirius.ui.tools.api.views.common.item.AnalysisResourceItem;
import org.eclipse.swt.graphics.Image;
import org.polarsys.capella.core.sirius.ui.helper.SessionHelper;

/**
 * Extends {@link SharedProjectOrAirdDecorator} to add "Shared" image decorator to "Shared" projects.
 */
public class TeamProjectOrAirdDecorator extends SharedProjectOrAirdDecorator {
	/** Cache of decorated images. */
	protected final Map<String, Image> _decoratedImagesCache = new HashMap<String, Image>();

	/** Decoration for shared element. */
	protected final Image _sharedElementDecoration = CDOSiriusUIActivator.getDefault().getImage(
			IImageKeys.SHARED_OVR_IMAGE_DESCRIPTOR);

	/** Position of {@link #_sharedElementDecoration} in composed image. */
	protected final ComposedImage.Point _sharedElementDecorationPosition = new ComposedImage.Point();

	/**
	 * Constructor.
	 */
	public TeamProjectOrAirdDecorator() {
		super();
		// Offset of the shared overlay inside the composed image.
		_sharedElementDecorationPosition.x = 11;
		_sharedElementDecorationPosition.y = 9;
	}

	public Image decorateImage(Image initialImage, Object element) {
		// Projects, aird files and analysis sessions are decorated only when the project has the
		// Melody team nature; CDO-backed resource items always are.
		if (element instanceof IProject && isRemoteProject((IProject) element)) {
			return getDecoratedImage(initialImage, element);
		} else if (element instanceof IFile) {
			if ("aird".equals(((IFile) element).getFileExtension()) //$NON-NLS-1$
					&& isRemoteProject(((IFile) element).getProject())) {
				return getDecoratedImage(initialImage, element);
			}
		} else if (element instanceof DAnalysisSession) {
			IFile localAirdFile = SessionHelper.getFirstAnalysisFile((DAnalysisSession) element);
			if (localAirdFile != null && isRemoteProject(localAirdFile.getProject())) {
				return getDecoratedImage(initialImage, element);
			}
		} else if (element instanceof AnalysisResourceItem) {
			if (((AnalysisResourceItem) element).getWrappedObject() instanceof CDOResource) {
				return getDecoratedImage(initialImage, element);
			}
		}
		// Anything not matched keeps its original image unchanged.
		return initialImage;
	}

	public String decorateText(String text, Object element) {
		if (!(element instanceof IFile)) {
			return null;
		}
		// aird file
		IFile file = (IFile) element;
		// Appends the current CDO user, e.g. "model.aird" becomes "model.aird [alice]"; a missing
		// session, manager or connection gives no decoration.
		if ("aird".equals(file.getFileExtension()) && isRemoteProject(file.getProject())) { //$NON-NLS-1$
			try {
				Session session = SessionHelper.getSession(file);
				if (session == null) {
					return null;
				}
				CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(session);
				if (manager == null || manager.getCurrentCDOSession() == null) {
					return null;
				}
				return text + " [" + manager.getCurrentCDOSession().getUserID() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} catch (RepositoryConnectionException e) {
				return null;
			}

		}
		return null;
	}

	/**
	 * Return the decorated image for the given element.
	 * 
	 * @param initialImage
	 *            Initial image used
	 * @param element
	 *            element decorated
	 * @return decorated image
	 */
	protected Image getDecoratedImage(Image initialImage, Object element) {
		// Images are cached by key and never disposed here; the key holds initialImage, so each base
		// image gets its own composed image.
		final String decoratedImageKey = generateDecoratedImageKey(element) + System.identityHashCode(initialImage);
		Image decoratedImage = _decoratedImagesCache.get(decoratedImageKey);
		if (decoratedImage == null) {
			Couple<List<Object>, List<ComposedImage.Point>> imageStructures = getImageStructures(element, initialImage);
			List<Object> images = imageStructures.getKey();
			// The overlay is appended last, so it is drawn above the base images at its fixed
			// position.
			images.add(_sharedElementDecoration);
			List<ComposedImage.Point> positions = imageStructures.getValue();
			positions.add(_sharedElementDecorationPosition);
			decoratedImage = getComposedImage(decoratedImageKey, images, positions);
			_decoratedImagesCache.put(decoratedImageKey, decoratedImage);
		}
		return decoratedImage;
	}

	/**
	 * Return the key used to retrieve or store composed image in the cache from given object to decorate.
	 * 
	 * @param element
	 *            the object to decorate
	 * @return The key
	 */
	protected String generateDecoratedImageKey(final Object element) {
		// Projects with the same set of natures share a cached image; the ids are sorted so that
		// declaration order does not split the cache.
		if (element instanceof IProject) {
			try {
				final String[] natureIds = ((IProject) element).getDescription().getNatureIds();
				Arrays.sort(natureIds);
				return element.getClass().getName() + Arrays.toString(natureIds);
			} catch (CoreException e) {
				// do nothing
			}
		}
		// Also used when the project description cannot be read, so such projects share a single
		// key per class.
		return element.getClass().getName();
	}

	/**
	 * @param project
	 * @return <code>true</code> if the given IProject is recognized as shared.
	 */
	protected boolean isRemoteProject(IProject project) {
		return MelodyTeamNature.hasMelodyTeamNature(project);
	}

}
