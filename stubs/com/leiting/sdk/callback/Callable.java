// Stand-in for the LeiTing SDK's one-value callback.
package com.leiting.sdk.callback;

public interface Callable<T>
{
    void call(T value);
}
