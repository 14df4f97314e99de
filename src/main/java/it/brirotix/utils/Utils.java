package it.brirotix.utils;

public class Utils {
	private Utils() {}

	public static void printHeader(){
		System.out.println("DR1000 scribbles: draws the strokes of metadata.db onto PDF, text or PNG");
	}

	public static void printHelp(){
		System.out.println("usage: java -jar <jar> <file.pdf | file.note>");
		System.out.println("       java -jar <jar> -i <file> [-a <action>] [-o <output>] [-c <config>] [-C <color>]");
		System.out.println("  -i  input file, a pdf (with metadata.db in its folder) or a .note");
		System.out.println("  -a  action: merge (default), strictMerge (only the scribbled pages), format, png");
		System.out.println("  -o  output file or folder");
		System.out.println("  -c  config file (default: config.properties in the working folder)");
		System.out.println("  -C  stroke colour, hex (e.g. ff0000)");
		System.out.println("  -h  this help");
		System.out.println("config keys: config (also -Dconfig=<file>), targetFolder, color, logLevel");
	}

	/**
	 * @param name the option without its '-', e.g. "i" for "-i"; case matters
	 * @param args the command-line arguments
	 * @return the argument after the option, or <code>null</code> when there is none
	 */
	public static String getInitParam(String name, String[] args){
		for (int i = 0; i < args.length - 1; i++)
			if (("-" + name).equals(args[i]))
				return args[i + 1];
		return null;
	}

	public static boolean isEmpty(String s){
		return s == null || s.isEmpty();
	}

	/**
	 * @return the number in <code>s</code>, or 0 when it holds none
	 */
	public static int parseInt(String s){
		if (s == null)
			return 0;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
