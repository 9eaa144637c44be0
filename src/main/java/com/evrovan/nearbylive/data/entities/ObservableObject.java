/*
 * Empty abstract base whose only effect is making subclasses Java-serializable.
 */
package com.evrovan.nearbylive.data.entities;

import java.io.Serializable;

public abstract class ObservableObject implements Serializable {
}
