// Stand-in for host code (not the real host): the small shared sample model and the local handle of a shared project.
package host.standin;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.sirius.business.api.resource.ResourceDescriptor;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.ViewpointPackage;
import org.polarsys.capella.core.data.capellamodeller.CapellamodellerPackage;
import org.polarsys.capella.core.data.capellamodeller.Project;
import org.polarsys.capella.core.data.cs.BlockArchitecture;
import org.polarsys.capella.core.data.cs.Component;
import org.polarsys.capella.core.data.cs.CsPackage;
import org.polarsys.capella.core.data.cs.Part;
import org.polarsys.capella.core.data.interaction.AbstractCapability;
import org.polarsys.capella.core.data.interaction.InteractionPackage;
import org.polarsys.kitalpha.emde.model.Element;

import com.galtador.mde.cdo.emf.transaction.MelodyTeamNature;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

public final class SampleModel {
    private SampleModel() {
    }

    public static void commit(RepositoryConfig config, String userId, String name) {
        CDOTransaction transaction = SharedSession.manager(config, userId).getCurrentCDOSession().openTransaction(new ResourceSetImpl());
        try {
            if (transaction.hasResource("/" + name + "/" + name + ".aird")) {
                return;
            }
            Project project = element(CapellamodellerPackage.eINSTANCE, "Project", name);
            BlockArchitecture architecture = element(CsPackage.eINSTANCE, "BlockArchitecture", "Logical Architecture");
            project.getOwnedArchitectures().add(architecture);
            for (String type : new String[] { "Controller", "Sensor" }) {
                Component component = element(CsPackage.eINSTANCE, "Component", type);
                Part part = element(CsPackage.eINSTANCE, "Part", type.toLowerCase());
                part.setAbstractType(component);
                architecture.getOwnedComponents().add(component);
                architecture.getOwnedParts().add(part);
            }
            AbstractCapability capability = element(InteractionPackage.eINSTANCE, "AbstractCapability", "Monitor");
            capability.getOwnedScenarios().add(element(InteractionPackage.eINSTANCE, "Scenario", "Nominal"));
            architecture.getOwnedCapabilities().add(capability);
            transaction.createResource("/" + name + "/" + name + ".capella").getContents().add(project);
            CDOResource srm = transaction.createResource("/" + name + "/.representations/" + name + ".srm");
            DAnalysis analysis = create(ViewpointPackage.eINSTANCE, "DAnalysis");
            analysis.setUid(UUID.randomUUID().toString());
            analysis.getModels().add(project);
            for (Element target : new Element[] { architecture, capability }) {
                DRepresentation representation = create(ViewpointPackage.eINSTANCE, "DRepresentation");
                srm.getContents().add(representation);
                DRepresentationDescriptor descriptor = create(ViewpointPackage.eINSTANCE, "DRepresentationDescriptor");
                descriptor.setName(target.getName() + " Diagram");
                descriptor.setTarget(target);
                descriptor.setRepresentation(representation);
                descriptor.setRepPath(new ResourceDescriptor(srm.getURI()));
                analysis.getOwnedRepresentationDescriptors().add(descriptor);
            }
            transaction.createResource("/" + name + "/" + name + ".aird").getContents().add(analysis);
            EObject library = element(CapellamodellerPackage.eINSTANCE, "Library", name + "Library");
            transaction.createResource("/" + name + "Library/" + name + "Library.capella").getContents().add(library);
            DAnalysis libraryAnalysis = create(ViewpointPackage.eINSTANCE, "DAnalysis");
            libraryAnalysis.setUid(UUID.randomUUID().toString());
            libraryAnalysis.getModels().add(library);
            transaction.createResource("/" + name + "Library/" + name + "Library.aird").getContents().add(libraryAnalysis);
            analysis.getReferencedAnalysis().add(libraryAnalysis);
            transaction.setCommitComment("Sample model " + name);
            transaction.commit();
        } catch (CommitException e) {
            throw new IllegalStateException(e);
        } finally {
            transaction.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends EObject> T create(EPackage ePackage, String eClass) {
        return (T) EcoreUtil.create((EClass) ePackage.getEClassifier(eClass));
    }

    private static <T extends Element> T element(EPackage ePackage, String eClass, String name) {
        T element = create(ePackage, eClass);
        element.setId(UUID.randomUUID().toString());
        element.setName(name);
        return element;
    }

    public static IFile createLocalHandle(RepositoryConfig config, String name) {
        try {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
            if (!project.exists()) {
                project.create(null);
            }
            project.open(null);
            IProjectDescription description = project.getDescription();
            description.setNatureIds(new String[] { MelodyTeamNature.NATURE_ID });
            project.setDescription(description, null);
            IFile file = project.getFile(name + ".aird");
            Resource resource = new ResourceSetImpl().createResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true));
            resource.getContents().add(EcoreUtil.copy(config));
            resource.save(Collections.emptyMap());
            return file;
        } catch (CoreException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static IProject createLocalProject(String name) {
        try {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
            IProjectDescription description = project.getWorkspace().newProjectDescription(name);
            description.setNatureIds(new String[] { "org.polarsys.capella.project.nature" });
            project.create(description, null);
            project.open(null);
            Project model = element(CapellamodellerPackage.eINSTANCE, "Project", name);
            BlockArchitecture architecture = element(CsPackage.eINSTANCE, "BlockArchitecture", "Logical Architecture");
            architecture.getOwnedComponents().add(element(CsPackage.eINSTANCE, "Component", "Controller"));
            model.getOwnedArchitectures().add(architecture);
            DAnalysis analysis = create(ViewpointPackage.eINSTANCE, "DAnalysis");
            analysis.setUid(UUID.randomUUID().toString());
            analysis.getModels().add(model);
            ResourceSet resourceSet = new ResourceSetImpl();
            resourceSet.createResource(URI.createPlatformResourceURI(name + "/" + name + ".capella", true)).getContents().add(model);
            resourceSet.createResource(URI.createPlatformResourceURI(name + "/" + name + ".aird", true)).getContents().add(analysis);
            for (Resource resource : resourceSet.getResources()) {
                resource.save(Collections.emptyMap());
            }
            return project;
        } catch (CoreException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
