package it.brirotix.config;

import java.util.Properties;

/**
 * Holds the configuration parameters of the program: the JVM's system properties, with the
 * entries of the config file laid over them.
 */
public class ConfigMgr {
	private static Properties params = new Properties();

	private ConfigMgr() {}

	/**
	 * Starts again from the system properties, so <code>-Dconfig=file</code> names the config file.
	 */
	public static void init(){
		params = new Properties();
		params.putAll(System.getProperties());
	}

	/**
	 * Lays the entries of <code>p</code> over the parameters already held.
	 * @param p the entries of the config file
	 */
	public static void init(Properties p){
		params.putAll(p);
	}

	/**
	 * @param key name of the parameter
	 * @return the value of the parameter, or <code>null</code> when it is not set
	 */
	public static String getConfigParam(String key){
		return params.getProperty(key);
	}

	public static void setConfigParam(String key, String value){
		params.setProperty(key, value);
	}
}
