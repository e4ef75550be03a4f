// Stand-in for host code (not the real host): the shared repository, CDO's in-memory repository started in-process.
package host.standin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.cdo.net4j.CDONet4jUtil;
import org.eclipse.emf.cdo.server.CDOServerUtil;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.mem.MEMStoreUtil;
import org.eclipse.emf.cdo.server.net4j.CDONet4jServerUtil;
import org.eclipse.net4j.Net4jUtil;
import org.eclipse.net4j.connector.IConnector;
import org.eclipse.net4j.jvm.JVMUtil;
import org.eclipse.net4j.util.container.ContainerUtil;
import org.eclipse.net4j.util.container.IManagedContainer;

public final class InMemoryRepository {
    private static final Map<String, IRepository> REPOSITORIES = new HashMap<>();
    private static IManagedContainer container;

    private InMemoryRepository() {
    }

    public static synchronized IConnector getConnector(String location, String repositoryName) {
        if (container == null) {
            IManagedContainer newContainer = ContainerUtil.createContainer();
            Net4jUtil.prepareContainer(newContainer);
            JVMUtil.prepareContainer(newContainer);
            CDONet4jUtil.prepareContainer(newContainer);
            CDONet4jServerUtil.prepareContainer(newContainer);
            newContainer.activate();
            container = newContainer;
        }
        if (!REPOSITORIES.containsKey(repositoryName)) {
            Map<String, String> props = new HashMap<>();
            props.put(IRepository.Props.OVERRIDE_UUID, "");
            props.put(IRepository.Props.SUPPORTING_AUDITS, "true");
            props.put(IRepository.Props.SUPPORTING_BRANCHES, "false");
            IRepository repository = CDOServerUtil.createRepository(repositoryName, MEMStoreUtil.createMEMStore(), props);
            CDOServerUtil.addRepository(container, repository);
            REPOSITORIES.put(repositoryName, repository);
        }
        JVMUtil.getAcceptor(container, location);
        return JVMUtil.getConnector(container, location);
    }
}
