// Stand-in for host code (not the real host): a local project kept aside before an import overrides it.
package fr.brarivan.dsl.viewpoint.collab.ui.internal.backup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;

public class BackupUnit {
    private final IProject project;

    public BackupUnit(IProject project) {
        this.project = project;
        Path source = project.getLocation().toPath();
        try (Stream<Path> files = Files.walk(source)) {
            Path backup = Files.createTempDirectory(project.getName() + "-backup");
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, backup.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public IProject getProject() {
        return project;
    }
}
