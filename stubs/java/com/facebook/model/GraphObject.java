// Stand-in for the Facebook Android SDK 3.x (closed SDK): a Graph API object, a map of properties that typed
// interfaces (GraphUser, the app's own) read and write through their getX/setX methods ("getFirstName" is the
// property "first_name").
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public interface GraphObject {
	Map<String, Object> asMap();

	Object getProperty(String propertyName);

	void setProperty(String propertyName, Object propertyValue);

	<T extends GraphObject> T cast(Class<T> graphObjectClass);

	final class Factory {
		private Factory() {
		}

		public static GraphObject create() {
			return create(GraphObject.class);
		}

		public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
			return create(new HashMap<String, Object>(), graphObjectClass);
		}

		public static GraphObject create(Map<String, Object> map) {
			return create(map, GraphObject.class);
		}

		@SuppressWarnings("unchecked")
		public static <T extends GraphObject> T create(final Map<String, Object> map, Class<T> graphObjectClass) {
			InvocationHandler handler = new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					String name = method.getName();
					switch (name) {
						case "asMap":
							return map;
						case "getProperty":
							return map.get((String) args[0]);
						case "setProperty":
							map.put((String) args[0], args[1]);
							return null;
						case "cast":
							return create(map, (Class<GraphObject>) args[0]);
						case "toString":
							return "GraphObject" + map;
						case "hashCode":
							return map.hashCode();
						case "equals":
							return proxy == args[0];
						default:
							break;
					}
					if (name.startsWith("get") && (args == null || args.length == 0)) {
						Object value = map.get(propertyName(name.substring(3)));
						if (value instanceof Map && GraphObject.class.isAssignableFrom(method.getReturnType())) {
							return create((Map<String, Object>) value, (Class<GraphObject>) method.getReturnType());
						}
						return value;
					}
					if (name.startsWith("set") && args != null && args.length == 1) {
						Object value = args[0] instanceof GraphObject ? ((GraphObject) args[0]).asMap() : args[0];
						map.put(propertyName(name.substring(3)), value);
						return null;
					}
					throw new UnsupportedOperationException(name);
				}
			};
			return (T) Proxy.newProxyInstance(graphObjectClass.getClassLoader(), new Class<?>[] { graphObjectClass }, handler);
		}

		/** "FirstName" to "first_name". */
		static String propertyName(String camel) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < camel.length(); i++) {
				char c = camel.charAt(i);
				if (Character.isUpperCase(c)) {
					if (i > 0) {
						sb.append('_');
					}
					sb.append(Character.toLowerCase(c));
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}
}
