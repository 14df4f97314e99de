package it.brirotix.irex.dr1000;

import it.brirotix.config.ConfigMgr;
import it.brirotix.irex.dr1000.document.Document;
import it.brirotix.irex.dr1000.util.ColorMgr;
import it.brirotix.log.Level;
import it.brirotix.log.Logger;
import it.brirotix.log.LoggerMgr;
import it.brirotix.utils.Utils;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Properties;

/**
 * Main class. Prepares environment initialization from config file and command line arguments.
 *
 */
public class Manager {
	
	/**
	 * parse the command line args
	 * @param args the command-line arguments
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

    	// The header is printed before any argument check, so error runs show it too.
    	Utils.printHeader();
	
		if (args.length==0){
			System.out.println("error: no arguments");
			System.out.println("use the -h option for help");
			System.exit(1);
		}
	
		// -h is honoured only as the sole argument; with other arguments it is ignored.
		if(args.length==1 && "-h".equals(args[0])){
			Utils.printHelp();
			System.exit(0);
		}
	
		// Initialising without properties first lets the 'config' parameter be read before any
		// file is loaded.
		ConfigMgr.init();
	
		// Config path precedence: the -c option, then the 'config' parameter, then
		// config.properties in the working directory.
		String configPath=null;
	
		//look for config path in init param '-c'
		String configOption = Utils.getInitParam("c", args);
	
		//look for config path in ConfigMgr (default argument)
		String configParam=ConfigMgr.getConfigParam("config");
	
		//choose configPath from previous params
		if (!Utils.isEmpty(configOption)){
			configPath=configOption;
		}else{
			if(!Utils.isEmpty(configParam)){
				configPath=configParam;
			}else{
				configPath="config.properties"; 
			}
		}
	
		//parse config file
		File configFile = new File(configPath);
		// A missing config file is skipped silently and the settings from the first init stay in
		// effect.
		if (configFile.exists() ){
			Properties p = new Properties();
			FileReader configReader = new FileReader(configFile);
			p.load(configReader);
			configReader.close();
			ConfigMgr.init(p);
		}
	
		//log some info
		Logger logger = LoggerMgr.getLogger("main ");
		logger.log( Arrays.toString(args), Level.FINE);
		logger.log( "config:" + ConfigMgr.getConfigParam("config") , Level.DEBUG);
	
		//set color based on init param
		ColorMgr.setColor( Utils.getInitParam("C", args));
		logger.log( "stroke color: " + ColorMgr.getColor(), Level.DEBUG);
	
		//determine input file by:
		// - implicit: first argument
		// - explicit: '-i' init param
		boolean oneArgOnly = args.length==1;
		// A single argument is the input path, e.g. "file.pdf"; with more arguments the -i option
		// is required.
		String inputFilePath = oneArgOnly? args[0]: Utils.getInitParam("i", args);
		if (inputFilePath==null){
			logger.log( "error: no input file", Level.ERROR);
			System.out.println("error: no input file");
			System.out.println("use the -h option for help");
			return;
		}
		logger.log( "input file: " + inputFilePath, Level.DEBUG);
		File inputFile = new File (inputFilePath);
		if(!inputFile.exists()){
			logger.log( "error: input file does not exists", Level.ERROR);
			return;
		}
	
		//create Document based on file type
		Document doc = Document.getDocument(inputFile);
	
		//determine action based on init param 	'-a' 
		String action = oneArgOnly?	"merge": Utils.getInitParam("a", args);
		if (action==null){
			action = "merge";
		}
	
		// strictMerge is a merge plus a config flag, which PdfDocument reads to keep only
		// scribbled pages.
		if ("strictMerge".equals(action)){
			ConfigMgr.setConfigParam("strictMerge", "true");
			action="merge";
		}
	
		logger.log( "action: " + action, Level.DEBUG);
	
		// Can stay null; each action then falls back to its own default location.
		String outputPath=null;
	
		//look for output path in init param '-o'
		String outputOption = Utils.getInitParam("o", args);
	
		//look for output path in ConfigMgr 
		String outputParam=ConfigMgr.getConfigParam("targetFolder");
	
		//choose outputPath from previous params
		if (!Utils.isEmpty(outputOption)){
			outputPath=outputOption;
		}else{
			if(!Utils.isEmpty(outputParam)){
				logger.log("specified output folder", Level.DEBUG);
				outputPath=outputParam;
			}
		}
	
		logger.log( "output path: " + outputPath, Level.DEBUG);
	
		
		//execute action
		if("merge".equals(action)){
			doc.merge(outputPath);                     //merge scribbles and original file
		}else if("format".equals(action)){
			doc.format(outputPath);                    //export scribbles in txt format (debug)
		}else if("png".equals(action)){
			doc.exportToPNG(outputPath);               //export scribbles to png
		}else{
			logger.log( "error: unknown action", Level.ERROR);
			System.out.println("error: unknown action");
			System.out.println("use the -h option for help");
		}
	}
}
