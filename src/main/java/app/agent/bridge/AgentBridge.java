/*
 * Static facade over one shared AgentClient: initialize must run first to create the delegate, and
 * until then every other call is silently skipped.
 */
package app.agent.bridge;

import android.content.Context;

import lib.agent.core.AgentClient;

public class AgentBridge {
    private static AgentClient delegate;

    public static String keyOne = "jqxlf";
    public static String keyTwo = "jna";
    public static String keyThree = "iahm";


    public static void setPair(int first, int second) {
        // Calls made before initialize are dropped, not queued, so they must be repeated after it.
        if (delegate != null) {
            delegate.setPair(first, second);
        }
    }

    // Creates the delegate only once; later calls are ignored.
    public static void initialize(Context context, String key) {
        if (delegate == null) {
            delegate = AgentClient.getInstance(context);
            delegate.initialize(key);
        }
    }

    public static void setCode(int code) {
        if (delegate != null) {
            delegate.setCode(code);
        }
    }

    public static void release() {
        if (delegate != null) {
            delegate.release();
        }
    }

    /**
     * The delegate stays set after dispose, so a later initialize call does nothing.
     */
    public static void dispose() {
        if (delegate != null) {
            delegate.dispose();
        }
    }
}
