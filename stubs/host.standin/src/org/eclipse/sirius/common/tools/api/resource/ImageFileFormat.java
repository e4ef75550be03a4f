// Stand-in for host code (not the real host): the image file formats known to the host.
package org.eclipse.sirius.common.tools.api.resource;

public final class ImageFileFormat {
    public static final ImageFileFormat[] VALUES = {new ImageFileFormat("bmp"), new ImageFileFormat("gif"),
        new ImageFileFormat("jpg"), new ImageFileFormat("jpeg"), new ImageFileFormat("png"), new ImageFileFormat("svg")};
    private final String name;

    private ImageFileFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
