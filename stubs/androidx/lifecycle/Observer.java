// Stand-in for androidx.lifecycle.Observer (lifecycle-livedata is not served as a jar here).
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
