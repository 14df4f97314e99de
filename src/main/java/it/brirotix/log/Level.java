package it.brirotix.log;

/**
 * Levels of the log messages, from the least to the most important.
 */
public enum Level {
	DEBUG, FINE, INFO, WARNING, ERROR
}
