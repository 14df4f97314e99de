package it.brirotix.log;

import it.brirotix.config.ConfigMgr;

/**
 * Writes the level, the name and the message to standard error. A message below the level set
 * by the config parameter <code>logLevel</code> (INFO when it is not set) is not written.
 */
public class Logger {
	private String name;

	Logger(String name){
		this.name=name;
	}

	public void log(String message, Level level){
		if(level.compareTo(getLevel()) >= 0)
			System.err.println(level + "\t" + name + "\t" + message);
	}

	public void log(String message){
		log(message, Level.INFO);
	}

	public void log(Exception e, Level level){
		log(e.toString(), level);
	}

	public void log(Exception e){
		log(e, Level.ERROR);
	}

	private static Level getLevel(){
		String logLevel=ConfigMgr.getConfigParam("logLevel");
		try {
			return logLevel == null? Level.INFO: Level.valueOf(logLevel.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			return Level.INFO;
		}
	}
}
