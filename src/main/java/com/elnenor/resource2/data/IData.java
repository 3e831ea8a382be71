package com.elnenor.resource2.data;

import java.io.Serializable;

/** A resource item of the new generation; kept in the caches by serialisation. */
public interface IData extends Serializable {
}
