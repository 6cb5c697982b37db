package android.support.v4.g;

/**
 * Stand-in under the obfuscated name that android.support.transition.w uses for the support
 * library's array map. It hands on to android.support.v4.util.ArrayMap.
 */
public class a<K, V> extends android.support.v4.util.ArrayMap<K, V> {
}
