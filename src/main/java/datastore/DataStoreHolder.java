package datastore;

import androidx.lifecycle.r_2;

import coroutines.TaskScope;

import functions.UnaryFunction;

public final class DataStoreHolder {

    public final UnaryFunction producer;

    public final TaskScope scope;

    public volatile r_2 store;
    public final Object lock = new Object();

    public DataStoreHolder(UnaryFunction producer, TaskScope scope) {
        this.producer = producer;
        this.scope = scope;
    }
}
