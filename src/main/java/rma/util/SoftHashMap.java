package rma.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A Map whose values are held softly: the garbage collector may clear a value under memory
 * pressure, and its entry then disappears from the map.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V>
{
	private final Map<K, SoftValue<K, V>> _map = new HashMap<>();
	private final ReferenceQueue<V> _cleared = new ReferenceQueue<>();

	@Override
	public V get(Object key)
	{
		purge();
		SoftValue<K, V> ref = _map.get(key);
		return ref == null ? null : ref.get();
	}

	@Override
	public V put(K key, V value)
	{
		purge();
		SoftValue<K, V> old = _map.put(key, new SoftValue<>(key, value, _cleared));
		return old == null ? null : old.get();
	}

	/**
	 * @return a snapshot of the entries whose values are still held
	 */
	@Override
	public Set<Entry<K, V>> entrySet()
	{
		purge();
		Map<K, V> live = new HashMap<>();
		_map.forEach((k, ref) -> {
			V value = ref.get();
			if (value != null)
			{
				live.put(k, value);
			}
		});
		return Collections.unmodifiableSet(live.entrySet());
	}

	@SuppressWarnings("unchecked")
	private void purge()
	{
		SoftValue<K, V> ref;
		while ((ref = (SoftValue<K, V>) _cleared.poll()) != null)
		{
			_map.remove(ref._key, ref);
		}
	}

	private static final class SoftValue<K, V> extends SoftReference<V>
	{
		private final K _key;

		private SoftValue(K key, V value, ReferenceQueue<V> queue)
		{
			super(value, queue);
			_key = key;
		}
	}
}
