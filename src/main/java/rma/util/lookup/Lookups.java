package rma.util.lookup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes Lookups. A path's lookup holds one instance of each class named in the class path
 * resources META-INF/lookups/&lt;path&gt;, one fully qualified class name a line ('#' starts a
 * comment); each class needs a constructor without arguments, which may be non-public.
 */
public final class Lookups
{
	private static final String ROOT = "META-INF/lookups/";
	private static final Map<String, Lookup> PATHS = new ConcurrentHashMap<>();

	private Lookups()
	{
	}

	public static Lookup fixed(Object... instances)
	{
		return new Lookup(Arrays.asList(instances.clone()));
	}

	/**
	 * @return the lookup registered under the path, built on first use; empty when nothing is registered
	 */
	public static Lookup forPath(String path)
	{
		return PATHS.computeIfAbsent(path, Lookups::load);
	}

	private static Lookup load(String path)
	{
		List<Object> instances = new ArrayList<>();
		try
		{
			Enumeration<URL> resources = Lookups.class.getClassLoader().getResources(ROOT + path);
			while (resources.hasMoreElements())
			{
				URL url = resources.nextElement();
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)))
				{
					String line;
					while ((line = reader.readLine()) != null)
					{
						line = line.replaceFirst("#.*", "").trim();
						if (!line.isEmpty())
						{
							Constructor<?> constructor = Class.forName(line).getDeclaredConstructor();
							constructor.setAccessible(true);
							instances.add(constructor.newInstance());
						}
					}
				}
			}
		}
		catch (IOException | ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot load lookup " + path, e);
		}
		return new Lookup(instances);
	}
}
