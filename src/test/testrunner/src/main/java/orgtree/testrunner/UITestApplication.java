/*
 * Runs JUnit test classes inside a running workbench. start builds the real application from the
 * extension registry and registers itself as the test harness on the workbench's TestableObject.
 * It then blocks in the delegate's start while the workbench is up. Once the workbench is up it
 * calls runTests, which runs the listed classes through testable.runTest and keeps the Result, or
 * any Throwable, in volatile fields. testingFinished then closes the workbench, so the delegate
 * returns and start prints a summary and picks the exit code.
 */
package orgtree.testrunner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.Description;
import org.osgi.framework.Bundle;

/**
 * Like PDE's / Tycho's UI test harness: wraps the real application (-Dorgtree.test.application),
 * gets called back by the workbench once it is up (TestableObject), runs JUnit on the UI thread,
 * prints "N passed, N failed" and closes the workbench.
 * -Dorgtree.test.bundle=com.ibm.collaboration.realtime.orgtree  -Dorgtree.test.classes=a.B,c.D
 */
public class UITestApplication implements IApplication, ITestHarness {
    private TestableObject testable;
    /**
     * Written inside the runnable passed to runTest and read by start after the delegate returns;
     * volatile makes the write visible if those threads differ.
     */
    private volatile Result result;
    private volatile Throwable harnessError;

    @Override
    public Object start(IApplicationContext context) throws Exception {
        String appId = System.getProperty("orgtree.test.application", "com.ibm.collaboration.realtime.stubs.app");
        IApplication app = createApplication(appId);
        delegate = app;
        testable = PlatformUI.getTestableObject();
        // Must come before app.start, which blocks until the workbench closes; the workbench calls
        // runTests in between.
        testable.setTestHarness(this);
        Object rc = app.start(context);
        // result stays null if runTests never ran or failed before JUnit returned, and then all
        // counts are 0.
        int run = result == null ? 0 : result.getRunCount();
        int failed = result == null ? 0 : result.getFailureCount();
        int skipped = result == null ? 0 : result.getIgnoreCount();
        if (harnessError != null) { harnessError.printStackTrace(); }
        System.out.println();
        // Example: run 12, failed 2, skipped 1 prints "10 passed, 2 failed, 1 skipped"; the
        // skipped part is left out when it is 0.
        System.out.println((run - failed) + " passed, " + failed + " failed" + (skipped > 0 ? ", " + skipped + " skipped" : ""));
        // A run of zero tests also fails, for example when no class names were given.
        boolean ok = result != null && failed == 0 && run > 0 && harnessError == null;
        System.out.println("application returned " + rc);
        return ok ? IApplication.EXIT_OK : Integer.valueOf(1);
    }

    /**
     * Set in start so that stop can forward to the real application.
     */
    private IApplication delegate;

    @Override
    public void stop() {
        if (delegate != null) delegate.stop();
    }

    private IApplication createApplication(String id) throws Exception {
        // Looks up the id in the runtime's applications extension point.
        IExtension ext = Platform.getExtensionRegistry().getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, id);
        if (ext == null) throw new IllegalArgumentException("no application " + id);
        for (IConfigurationElement app : ext.getConfigurationElements()) {
            for (IConfigurationElement run : app.getChildren("run")) {
                // Only the first run element is used, and its class attribute is instantiated.
                return (IApplication) run.createExecutableExtension("class");
            }
        }
        throw new IllegalArgumentException("application " + id + " has no <run>");
    }

    @Override
    public void runTests() {
        testable.testingStarting();
        testable.runTest(() -> {
            try {
                Bundle b = Platform.getBundle(System.getProperty("orgtree.test.bundle", "com.ibm.collaboration.realtime.orgtree"));
                List<Class<?>> classes = new ArrayList<>();
                // Comma-separated class names; blank entries are skipped, so an empty property
                // loads nothing and start reports failure. The names are loaded through the test
                // bundle so they resolve against its classes.
                for (String cn : System.getProperty("orgtree.test.classes", "").split(",")) {
                    if (!cn.isBlank()) classes.add(b.loadClass(cn.trim()));
                }
                JUnitCore core = new JUnitCore();
                core.addListener(new RunListener() {
                    // Called for every test, including failed ones, so each FAIL line also has a
                    // TEST line.
                    @Override public void testFinished(Description d) { System.out.println("TEST " + d.getDisplayName()); }
                    @Override public void testFailure(Failure f) {
                        System.out.println("FAIL " + f.getDescription().getDisplayName() + ": " + f.getMessage());
                        System.out.println(f.getTrace());
                    }
                });
                result = core.run(Request.classes(classes.toArray(new Class<?>[0])));
            } catch (Throwable t) {
                // Catching Throwable keeps a load error such as a missing class from being lost;
                // start prints it and returns 1.
                harnessError = t;
            }
        });
        // Runs after runTest returns, so the result is already stored when the workbench closes.
        testable.testingFinished(); // closes the workbench
    }
}
