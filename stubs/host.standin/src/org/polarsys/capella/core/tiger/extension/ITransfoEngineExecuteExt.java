// Stand-in for host code (not the real host): extension run before and after a Tiger transformation.
package org.polarsys.capella.core.tiger.extension;

import org.polarsys.capella.core.tiger.ITransfo;

public interface ITransfoEngineExecuteExt {
    void preExecute(ITransfo transfo) throws Exception;

    void postExecute(ITransfo transfo) throws Exception;
}
