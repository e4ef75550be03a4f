// Stand-in for host code (not the real host): finds workspace files by extension.
package org.polarsys.capella.core.libraries.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class IFileRequestor {
    public List<IFile> search(IContainer container, String fileExtension, boolean recursive) {
        List<IFile> files = new ArrayList<>();
        collect(container, fileExtension, recursive, files);
        return files;
    }

    private void collect(IContainer container, String fileExtension, boolean recursive, List<IFile> files) {
        if (container == null || !container.isAccessible()) {
            return;
        }
        try {
            for (IResource member : container.members()) {
                if (member instanceof IFile && fileExtension.equals(member.getFileExtension())) {
                    files.add((IFile) member);
                } else if (recursive && member instanceof IContainer) {
                    collect((IContainer) member, fileExtension, true, files);
                }
            }
        } catch (CoreException e) {
            // an unreadable container contributes no file
        }
    }
}
