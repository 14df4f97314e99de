package it.brirotix.log;

public class LoggerMgr {
	private LoggerMgr() {}

	/**
	 * @param name the name written on every line of the logger
	 * @return a Logger writing to standard error
	 */
	public static Logger getLogger(String name){
		return new Logger(name);
	}
}
