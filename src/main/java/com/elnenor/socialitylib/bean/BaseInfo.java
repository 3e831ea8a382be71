package com.elnenor.socialitylib.bean;

import java.io.Serializable;

/**
 * Base of the social API data beans (Serializable, so they travel in intents and caches).
 */
public class BaseInfo implements Serializable {
}
