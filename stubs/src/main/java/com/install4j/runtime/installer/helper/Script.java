// Stands in for the install4j runtime base class of installer scripts; call() is the entry for the host.
package com.install4j.runtime.installer.helper;

import java.io.Serializable;

public abstract class Script implements Serializable {
    private static final long serialVersionUID = 1L;

    protected abstract Object evaluate(Object[] args) throws Exception;

    public Object call(Object... args) throws Exception {
        return evaluate(args);
    }
}
