/*
 * Checks that AgentBridge's static calls reach the shared AgentClient. Only the first initialize's
 * key counts, and setPair, setCode, release and dispose must each show up as state on that client
 * afterwards.
 */
package app.agent.bridge;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lib.agent.core.AgentClient;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AgentBridgeTest {

    // The bridge's delegate is static and lives for the whole test JVM: this is its only test.
    @Test
    public void firstInitializeTakesThenCallsReachTheClient() {
        Application app = RuntimeEnvironment.getApplication();
        AgentBridge.initialize(app, "first-key");
        // This second call must leave the key alone; the assertion expects "first-key".
        AgentBridge.initialize(app, "second-key");
        AgentBridge.setPair(3, 4);
        AgentBridge.setCode(7);
        AgentBridge.release();
        AgentBridge.dispose();

        // The assertions rely on getInstance returning the same client the bridge has been
        // feeding.
        AgentClient client = AgentClient.getInstance(app);
        assertEquals("first-key", client.getKey());
        assertEquals(3, client.getFirst());
        assertEquals(4, client.getSecond());
        assertEquals(7, client.getCode());
        assertTrue(client.isReleased());
        assertTrue(client.isDisposed());
    }
}
