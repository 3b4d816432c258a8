// Stand-in for the Sophix hotfix SDK's statistics reporter (not served; the statistics service is not rebuilt): the
// event is only logged.
package com.taobao.sophix.d;

public class StatsReporter {
    private static final StatsReporter instance = new StatsReporter();

    public static StatsReporter getInstance() {
        return instance;
    }

    public void report(String module, String point, String... args) {
        LogUtils.debug("StatsReporter", module + "/" + point, (Object[]) args);
    }
}
