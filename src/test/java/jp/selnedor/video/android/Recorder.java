/*
 * Records every call made on a proxy of a listener interface and hands the calls back by name,
 * oldest first. It blocks until a matching call arrives or 15 seconds pass. Listener threads call
 * invoke while test threads call await and count, all under the recorder's lock.
 */
package jp.selnedor.video.android;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a listener interface and keeps each call, in order, until a test takes it.
 */
public class Recorder implements InvocationHandler {

    private static final long TIMEOUT = 15000;
    /**
     * names and calls are parallel lists: the method name at each index belongs to the arguments
     * at the same index.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Object[]> calls = new ArrayList<>();

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        // equals, hashCode and toString on the proxy run on the recorder itself and are not
        // recorded.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        names.add(method.getName());
        // Null args from no-argument methods become an empty array. The null return suits only
        // methods that return void or an object type.
        calls.add(args == null ? new Object[0] : args);
        // Wakes any await that is waiting for a call.
        notifyAll();
        return null;
    }

    /**
     * Takes the first call of that name, waiting for it.
     */
    public synchronized Object[] await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        // The loop is needed because wait can wake for any recorded call, or spuriously. The
        // deadline is fixed on entry.
        while (!names.contains(name)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("no " + name + " among " + names);
            }
            wait(left);
        }
        // Removing only the oldest match leaves later calls of the same name for later awaits:
        // names [a, b, a] become [b, a] after await("a").
        int index = names.indexOf(name);
        names.remove(index);
        return calls.remove(index);
    }

    /**
     * Counts calls not yet taken, without waiting.
     */
    public synchronized int count(String name) {
        int count = 0;
        for (String called : names) {
            count += called.equals(name) ? 1 : 0;
        }
        return count;
    }
}
