/*
 * Immutable holder of two values. toPairOfLists unzips pairs into a key list and a value list in
 * the same order, as Reflector's invokeStatic does with its (type, value) arguments.
 */
package app.kits.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A 2-tuple of any type.
 */
public class Pair<Key, Value> implements Serializable
{
    public final Key   key;
    public final Value value;

    public Pair(Key key, Value value) {
        this.key   = key;
        this.value = value;
    }

    public static <Key, Value> Pair<List<Key>, List<Value>> toPairOfLists(Pair<Key, Value> ... pairs) {
        List<Key>   keys   = new ArrayList<>(pairs.length);
        List<Value> values = new ArrayList<>(pairs.length);
        for (Pair<Key,Value> pair : pairs) {
            keys.add(pair.key);
            values.add(pair.value);
        }
        return new Pair<>(keys, values);
    }
}
