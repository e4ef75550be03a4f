/*
 * Checks how the collaborative plugin behaves around shared model sessions. It covers default
 * preference values, what opening, updating and closing a session installs and removes, which
 * files and resources count as remote, which models the library provider offers, and how saving
 * treats read-only resources. Three of the five tests go through withSession, which commits a
 * sample model as bob, opens a session on it as alice, runs the test body and then tears both
 * down. The field helper reads private lists from the transaction and permission objects, so the
 * tests can see which filters and listeners are installed.
 */
package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.galtador.mde.cdo.emf.transaction.internal.change.InvalidationListener;
import com.galtador.mde.melody.collab.MelodyCDORepositoryManager;
import com.galtador.mde.melody.collab.ui.MelodyCollabNavigatorActivator;
import com.galtador.mde.melody.collab.ui.Messages;
import com.galtador.mde.melody.collab.ui.lock.listeners.CDOLockRefresher;
import com.galtador.mde.melody.collab.ui.lock.listeners.CDOReadOnlySectionHandler;
import com.galtador.mde.melody.collab.ui.lock.listeners.SpecificObjectsLocker;
import com.galtador.mde.melody.collab.ui.provider.CDOLibraryProvider;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.internal.lock.ChangeFilter;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import host.standin.SampleModel;
import host.standin.SharedSession;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.emf.cdo.internal.ui.bundle.OM;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.ecore.extender.business.api.permission.IAuthorityListener;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.polarsys.capella.common.libraries.ILibraryManager;
import org.polarsys.capella.common.libraries.IModelIdentifier;
import org.polarsys.capella.common.libraries.LibraryManager;
import org.polarsys.capella.core.data.capellamodeller.Project;
import org.polarsys.capella.core.libraries.model.ModelIdentifier;
import org.polarsys.capella.core.model.handler.provider.IReadOnlyListener;

/** Preferences, session lifecycle, remote resources, remote libraries, saving policy. */
public class SessionLifecycleTest {

  /**
   * Test body run against an open session; it may throw, and withSession still closes the session
   * and deletes the project afterwards.
   */
  interface Body {
    void run(SharedSession session) throws Exception;
  }

  /**
   * Runs the body on a fresh shared model named after the given name. The close and delete sit in
   * finally, so a failing assertion leaves no open session or workspace project behind for the
   * next test. Deleting by name relies on the local handle's project carrying that name, as
   * getProject(name) assumes.
   */
  private static void withSession(String name, Body body) throws Exception {
    RepositoryConfig config = CDOConfigUtils.createDefaultRepositoryConfig();
    SampleModel.commit(config, "bob", name);
    SharedSession session = SharedSession.open(SampleModel.createLocalHandle(config, name), "alice");
    try {
      body.run(session);
    } finally {
      session.close(new NullProgressMonitor());
      ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, null);
    }
  }

  /**
   * Reads a private field by reflection. getDeclaredField looks only at the runtime class itself,
   * so a field declared in a superclass raises NoSuchFieldException. The cast to T is unchecked,
   * so a wrong type only fails where the caller uses the value.
   */
  @SuppressWarnings("unchecked")
  private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(owner);
  }

  @Test
  public void preferenceDefaults() throws Exception {
    // START_TRANSIENT starts the navigator bundle for this run only, without recording the started
    // state.
    Platform.getBundle(MelodyCollabNavigatorActivator.PLUGIN_ID).start(Bundle.START_TRANSIENT);
    String key = CDOSiriusPreferenceKeys.PREF_ENABLE_LOCAL_REPRESENTATION_CREATION.name();
    // Instantiates the first preference initializer contributed by the navigator plugin, so the
    // test can rerun it while a system property is set.
    AbstractPreferenceInitializer initializer = (AbstractPreferenceInitializer) Arrays
        .stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.core.runtime.preferences"))
        .filter(e -> MelodyCollabNavigatorActivator.PLUGIN_ID.equals(e.getContributor().getName())).findFirst().get()
        .createExecutableExtension("class");
    assertEquals("", OM.PREF_LABEL_DECORATION.getValue());
    assertDefaults(null);
    // With this system property set to false, rerunning the initializer is expected to turn only
    // this key's default to false. The property is cleared in finally so it cannot leak into later
    // initializations or tests.
    System.setProperty(key, "false");
    try {
      initializer.initializeDefaultPreferences();
    } finally {
      System.clearProperty(key);
    }
    assertDefaults(key);
    // Rerunning without the property restores every default to true, so the test leaves the
    // defaults as it found them.
    initializer.initializeDefaultPreferences();
    assertDefaults(null);
  }

  /**
   * Checks every collaborative preference key, both in the default scope and through the
   * activator. Each key is expected true except falseKey, and with null all keys are true. The
   * fallback passed to getBoolean is the opposite of the expected value, so a key missing from the
   * default scope fails the check instead of passing on the fallback.
   */
  private static void assertDefaults(String falseKey) {
    for (CDOSiriusPreferenceKeys key : CDOSiriusPreferenceKeys.values()) {
      boolean expected = !key.name().equals(falseKey);
      assertEquals(expected, DefaultScope.INSTANCE.getNode("fr.brarivan.dsl.viewpoint.collab").getBoolean(key.name(), !expected));
      assertEquals(expected, CDOSiriusActivator.getDefault().getBooleanCollabPreference(key));
    }
  }

  @Test
  public void sessionLifecycle() throws Exception {
    // Log messages are collected across the whole session so the open and close entries can be
    // checked after the session is closed.
    List<String> logged = new ArrayList<>();
    ILogListener log = (status, plugin) -> logged.add(status.getMessage());
    LibraryManager libraries = (LibraryManager) ILibraryManager.INSTANCE;
    // The provider list as it was before the update; after updateSession the manager is expected
    // to hold a different list instance.
    List<Object> providers = libraries.getProviders();
    Platform.addLogListener(log);
    try {
      withSession("Lifecycle", session -> {
        CDOTransaction transaction = session.getTransaction();
        Resource semantic = session.getSemanticResources().iterator().next();
        // The change filter of the session's transaction must hold a predicate that accepts the
        // session resource but not the semantic resource.
        List<Predicate<Resource>> predicates = field(ChangeFilter.getChangeFilterFromTransaction(transaction), "resourcePredicates");
        assertTrue(predicates.stream().anyMatch(p -> p.test(session.getSessionResource()) && !p.test(semantic)));
        // After the update there must be exactly one invalidation listener, a
        // SpecificObjectsLocker transaction handler and a CDOLockRefresher on the permission
        // authority, each checked below.
        MelodyCDORepositoryManager.getInstance().updateSession(session);
        assertEquals(1, Arrays.stream(transaction.getListeners()).filter(InvalidationListener.class::isInstance).count());
        assertTrue(Arrays.stream(transaction.getTransactionHandlers1()).anyMatch(SpecificObjectsLocker.class::isInstance));
        assertNotSame(providers, libraries.getProviders());
        List<IAuthorityListener> listeners = field(session.getModelAccessor().getPermissionAuthority(), "listeners");
        assertTrue(listeners.stream().anyMatch(CDOLockRefresher.class::isInstance));

        // Loads a library resource into the transaction, then sends event 6. That event is
        // expected to unload this resource while keeping the semantic resource and every session
        // resource.
        Resource stray = transaction.getResource("/LifecycleLibrary/LifecycleLibrary.capella");
        SessionManager.INSTANCE.notifyListeners(session, 6);
        List<Resource> resources = transaction.getResourceSet().getResources();
        assertFalse(resources.contains(stray));
        assertTrue(resources.contains(semantic) && resources.containsAll(session.getAllSessionResources()));

        // Registering a read-only section handler adds exactly one authority listener. Event 8 is
        // then expected to empty the whole listener list, lock refresher included.
        int count = listeners.size();
        new CDOReadOnlySectionHandler().register(semantic.getContents().get(0), new IReadOnlyListener() {
          @Override
          public void setEnabled(boolean enabled) {
          }

          @Override
          public void refreshTitleBar() {
          }
        });
        assertEquals(count + 1, listeners.size());
        SessionManager.INSTANCE.notifyListeners(session, 8);
        assertTrue(listeners.isEmpty());

        // A transaction opened straight from the CDO session has no change filter, so
        // updateTransaction must reject it with the noChangeFilter message. The transaction is
        // closed in finally either way.
        CDOTransaction plain = session.getRepositoryManager().getCurrentCDOSession().openTransaction();
        try {
          MelodyCDORepositoryManager.getInstance().updateTransaction(plain);
          fail();
        } catch (IllegalStateException e) {
          assertEquals(Messages.MelodyCDORepositoryManager_noChangeFilterOnTransactionError, e.getMessage());
        } finally {
          plain.close();
        }
      });
    } finally {
      // Removed only after withSession has returned, so the message logged while the session
      // closes is captured.
      Platform.removeLogListener(log);
    }
    assertTrue(logged.stream().anyMatch(m -> m.startsWith("Team for Capella -> SESSION OPENED:")));
    assertTrue(logged.stream().anyMatch(m -> m.startsWith("Team for Capella -> SESSION CLOSED:")));
  }

  @Test
  public void remoteResourceDetection() throws Exception {
    MelodyCDORepositoryManager manager = MelodyCDORepositoryManager.getInstance();
    IFile handle = SampleModel.createLocalHandle(CDOConfigUtils.createDefaultRepositoryConfig(), "Detection");
    try {
      IFile plain = handle.getProject().getFile("plain.aird");
      IFile text = handle.getProject().getFile("text.aird");
      // Two local airds for contrast: one is valid XML with an analysis root, the other is not XML
      // at all.
      plain.create(new ByteArrayInputStream(
          "<?xml version=\"1.0\"?><viewpoint:DAnalysis xmlns:viewpoint=\"http://host.standin/viewpoint/1.0\"/>".getBytes()), true, null);
      text.create(new ByteArrayInputStream("not xml".getBytes()), true, null);
      // Only the local handle of a committed model is a remote aird; the XML aird, the text file
      // and null all answer false.
      assertTrue(manager.isRemoteAirdFile(handle));
      assertFalse(manager.isRemoteAirdFile(plain) || manager.isRemoteAirdFile(text) || manager.isRemoteAirdFile(null));

      ResourceSet set = new ResourceSetImpl();
      Resource local = set.getResource(URI.createPlatformResourceURI(handle.getFullPath().toString(), true), true);
      assertTrue(manager.isRemoteResource(local));
      // Copies of the remote root placed under a memory URI or a fragment URI are not remote, so
      // detection depends on the resource and its URI, not on its contents alone.
      for (String uri : new String[] { "memory:/Detection.aird", "platform:/resource/Detection/Detection.airdfragment" }) {
        Resource copy = set.createResource(URI.createURI(uri));
        copy.getContents().add(EcoreUtil.copy(local.getContents().get(0)));
        assertFalse(manager.isRemoteResource(copy));
      }
      // Loading the plain local aird as a resource does not make it remote, and null is rejected
      // without an exception.
      assertFalse(manager.isRemoteResource(set.getResource(URI.createPlatformResourceURI("/Detection/plain.aird", true), true)));
      assertFalse(manager.isRemoteResource(null));
    } finally {
      handle.getProject().delete(true, null);
    }
  }

  @Test
  public void remoteLibraries() throws Exception {
    withSession("Libraries", session -> {
      TransactionalEditingDomain domain = session.getTransactionalEditingDomain();
      CDOLibraryProvider provider = (CDOLibraryProvider) ((LibraryManager) ILibraryManager.INSTANCE).getProviders().stream()
          .filter(CDOLibraryProvider.class::isInstance).findFirst().get();
      // Models offered for the session's editing domain include the repository's library but not
      // the session's own semantic model. The library resolves to a model definition.
      List<ModelIdentifier> models = provider.getAvailableModels(domain).stream().map(ModelIdentifier.class::cast).toList();
      ModelIdentifier library = models.stream().filter(m -> m.getUri().toString().endsWith("/LibrariesLibrary/LibrariesLibrary.capella")).findFirst().get();
      assertFalse(models.stream().anyMatch(m -> m.getUri().toString().endsWith("/Libraries/Libraries.capella")));
      assertNotNull(provider.getModelDefinition(library, domain));
      URI semantic = session.getSemanticResources().iterator().next().getURI();
      // Without a domain, the provider also lists the session's semantic model, and a model that
      // has only a local handle and no open session.
      assertTrue(provider.getAvailableModels().stream().anyMatch(m -> semantic.equals(((ModelIdentifier) m).getUri())));
      RepositoryConfig config = CDOConfigUtils.createDefaultRepositoryConfig();
      SampleModel.commit(config, "bob", "LibrariesClosed");
      IFile closed = SampleModel.createLocalHandle(config, "LibrariesClosed");
      assertTrue(provider.getAvailableModels().stream().anyMatch(m -> ((ModelIdentifier) m).getUri().toString().endsWith("/LibrariesClosed/LibrariesClosed.capella")));
      assertNull(SharedSession.getSession(closed));
      closed.getProject().delete(true, null);

      // getModelDefinition answers null in three cases: an identifier of another kind, the session
      // resource URI, and the semantic model's local platform URI. A null domain gives no models.
      assertNull(provider.getModelDefinition(new IModelIdentifier() {
      }, domain));
      assertNull(provider.getModelDefinition(new ModelIdentifier(session.getSessionResource().getURI()), domain));
      assertNull(provider.getModelDefinition(new ModelIdentifier(URI.createPlatformResourceURI("/Libraries/Libraries.capella", true)), domain));
      assertTrue(provider.getAvailableModels(null).isEmpty());
      // Once the session is removed from the session manager, its domain gets no models.
      SessionManager.INSTANCE.remove(session);
      assertTrue(provider.getAvailableModels(domain).isEmpty());
    });
  }

  @Test
  public void savingPolicy() throws Exception {
    withSession("SavingPolicy", session -> {
      Resource semantic = session.getSemanticResources().iterator().next();
      ((Project) semantic.getContents().get(0)).setName("SavingPolicy saved");
      // Wrapped in a HashMap because Map.of is immutable and the test later flips the entry in
      // place. The editing domain is given this very map, so the put below changes what the next
      // save sees.
      Map<Resource, Boolean> readOnly = new HashMap<>(Map.of(semantic, true));
      ((AdapterFactoryEditingDomain) session.getTransactionalEditingDomain()).setResourceToReadOnlyMap(readOnly);
      // While the semantic resource is read-only, saving must leave the rename uncommitted and the
      // transaction dirty.
      session.save(new NullProgressMonitor());
      assertTrue(session.getTransaction().isDirty());
      readOnly.put(semantic, false);
      // Once the resource is writable, the same save commits the rename and clears the dirty
      // state.
      session.save(new NullProgressMonitor());
      assertFalse(session.getTransaction().isDirty());
    });
  }
}
