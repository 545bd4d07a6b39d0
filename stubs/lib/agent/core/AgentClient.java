// Stand-in for the agent SDK's AgentClient (the SDK can't be had here): one instance per process
// that keeps what it was given, with getters so a test can see that calls reached it.
package lib.agent.core;

import android.content.Context;

public class AgentClient {
    private static AgentClient instance;

    private final Context context;
    private String key;
    private int first;
    private int second;
    private int code;
    private boolean released;
    private boolean disposed;

    private AgentClient(Context context) {
        this.context = context;
    }

    public static AgentClient getInstance(Context context) {
        if (instance == null) {
            instance = new AgentClient(context);
        }
        return instance;
    }

    public void initialize(String key) {
        this.key = key;
    }

    public void setPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void release() {
        released = true;
    }

    public void dispose() {
        disposed = true;
    }

    public String getKey() {
        return key;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getCode() {
        return code;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
