package cache;

import java.util.HashMap;

/** Stand-in for androidx's array map: a map. */
public final class CacheMap extends HashMap<Object, Object> {
}
