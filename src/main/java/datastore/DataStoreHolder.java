/*
 * Groups a producer function and a coroutine scope with a DataStore slot and a lock object. The
 * constructor only stores the two arguments, leaving store null.
 */
package datastore;

import androidx.datastore.core.DataStore;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function1;

public final class DataStoreHolder {

    public final Function1 producer;

    public final CoroutineScope scope;

    /**
     * volatile makes a write to store visible to threads that read it without holding lock.
     */
    public volatile DataStore store;
    public final Object lock = new Object();

    public DataStoreHolder(Function1 producer, CoroutineScope scope) {
        this.producer = producer;
        this.scope = scope;
    }
}
