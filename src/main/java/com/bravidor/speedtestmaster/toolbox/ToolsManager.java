/*
 * Holds one shared, mutable router list for the whole process, created by the holder-class idiom
 * on the first getInstance call. getRouters fills the list from ToolsRouter.values() only while it
 * is empty and returns the same list each time.
 */
package com.bravidor.speedtestmaster.toolbox;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToolsManager {

    private List<ToolsRouter> routers = new ArrayList<>();

    private static class SingletonPatternHolder {
        private static final ToolsManager routerManager = new ToolsManager();
    }

    public List<ToolsRouter> getRouters() {
        if (CollectionUtils.isEmpty(routers)) {
            routers.addAll(Arrays.asList(ToolsRouter.values()));
        }
        return routers;
    }

    public static ToolsManager getInstance() {
        return SingletonPatternHolder.routerManager;
    }
}
