/*
 * Test runner of the host: Robolectric, with the app's org.apache.http taken from httpclient
 * instead of android-all's old copy (see BUILD.md).
 */
package stub;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class ShzhRunner extends RobolectricTestRunner {
    public ShzhRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass(ShzhRunner.class.getName())
                .build();
    }
}
