package com.dravavel.shakeandetch;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Allows for a powder table instance's state to be saved to an xml file
 * and for it to be restored at a later date from a save xml file.
 * 
 * This xml file saves information that includes the device's current
 * specifications and the current table, glass and cursor state.
 * 
 */
public class XMLParser {

	/**
	 * Held statically, so the activity from the most recently built XMLParser is the one every
	 * instance reads the package manager from.
	 */
	private static ShakeAndEtchActivity activity;
	/**
	 * Written into the save tag and read back as an int into Saver.sSaveVersion, so it must stay
	 * parseable by Integer.valueOf.
	 */
	private static final String saveVersion = "1";
	
	public XMLParser(ShakeAndEtchActivity activity) {
		XMLParser.activity = activity;
	}
	
	/**
	 * Creates an XmlSerializer and writes to it all of the current ShakeAndEtchActivity,
	 * Glass, and GameTable's needle values.
	 */
	public String buildXML(String layoutFileName, String glassFileName) throws IllegalArgumentException, 
			IllegalStateException, IOException, PackageManager.NameNotFoundException {		
		// Despite the name this is a serializer; the whole document is built in memory and
		// returned as a string rather than written to a file.
		XmlSerializer parser = Xml.newSerializer();
		StringWriter writer = new StringWriter();
        // Indentation only affects layout; readXML skips the whitespace text nodes it creates
        // because they match no tag name.
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        parser.setOutput(writer);		
		
        parser.startDocument("UTF-8", true);
        
		// ShakeAndEtch tags
        parser.startTag("", "shake-and-etch");
        
		// Metadata tags
        parser.startTag("", "meta");		
		
		// App version tag
        parser.startTag("", "app");
        // Throws NameNotFoundException if the package lookup fails, which propagates out of
        // buildXML before any output is returned.
        parser.attribute("", "version", Integer.toString(activity.getApplicationContext().getPackageManager().
        		getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionCode));
        parser.endTag("", "app");	
        
   	        // Save version tag
        parser.startTag("", "save");
        parser.attribute("", "version", saveVersion);
        parser.endTag("", "save");  	        
                
   	    parser.startTag("", "device");
   	    
        // Device manufacturer tag
        parser.startTag("", "manufacturer");
        parser.attribute("", "name", Build.MANUFACTURER);
        parser.endTag("", "manufacturer");
       
        // Device model tag
        parser.startTag("", "model");
        parser.attribute("", "name", Build.MODEL);
        parser.endTag("", "model");
        
        // Android OS version tag
        parser.startTag("", "os");
        parser.attribute("", "version", Integer.toString(Build.VERSION.SDK_INT));
        parser.endTag("", "os");
 
        // Display resolution and density
        parser.startTag("", "display");
        // The display tag and the layout dimensions tag both take GameTable.displayWidth and
        // displayHeight, so they always hold the same numbers in a fresh save.
        parser.attribute("", "width", Integer.toString(GameTable.displayWidth));
        parser.attribute("", "height", Integer.toString(GameTable.displayHeight));
        parser.attribute("", "density", Float.toString(GameTable.displayDensity));
        parser.endTag("", "display");
        
        parser.endTag("", "device");
        
        parser.endTag("", "meta");     

        // GameTable tags
        parser.startTag("", "game-table");
               
		// GameTable layout tag
        parser.startTag("", "layout");
        
		// Save the dimensions tag of the GameTable layout
        parser.startTag("", "dimensions");
        parser.attribute("", "width", Integer.toString(GameTable.displayWidth));
        parser.attribute("", "height", Integer.toString(GameTable.displayHeight));
        parser.attribute("", "zoom", Float.toString(GameTable.zoom));
        parser.endTag("", "dimensions");
        
        parser.endTag("", "layout");
		
		// Glass Tags
        parser.startTag("", "glass");
               
		// Powder color tag
        parser.startTag("", "color");
        // Written as a signed decimal int, so an opaque ARGB colour such as 0xFF000000 appears as
        // -16777216; readGlass parses it back with Integer.valueOf.
        parser.attribute("", "argb", Integer.toString(Glass.powderColor));
        parser.endTag("", "color");

		// Glass dimension tag
        parser.startTag("", "dimensions");
        parser.attribute("", "width", Integer.toString(GameTable.glass.getWidth()));
        parser.attribute("", "height", Integer.toString(GameTable.glass.getHeight()));
        parser.endTag("", "dimensions");
		
        // Glass position tag
        parser.startTag("", "position");
        parser.attribute("", "left", Integer.toString(GameTable.glass.getLeft()));
        parser.attribute("", "top", Integer.toString(GameTable.glass.getTop()));
        parser.attribute("", "margin", Integer.toString(GameTable.glassMargin));
        parser.endTag("", "position");

        // Glass image file tag
        parser.startTag("", "file");
        // The serializer rejects a null attribute value, so glassFileName must not be null here.
        parser.attribute("", "name", glassFileName);
        parser.endTag("", "file");

        parser.endTag("", "glass");
        
        // Cursor Tags
        parser.startTag("", "cursor");
        
        parser.startTag("", "position");
        // Float.toString output is read back with Float.valueOf in readCursor, so the round trip
        // keeps the exact float value.
        parser.attribute("", "x", Float.toString(Glass.needle.x));
        parser.attribute("", "y", Float.toString(Glass.needle.y));
        parser.attribute("", "width", Float.toString(Glass.needleRadius));
        parser.endTag("", "position");

        parser.endTag("", "cursor");// end cursor tag
              
        // Close tags on document.
        parser.endTag("", "game-table"); // end game-table tag
        parser.endTag("", "shake-and-etch"); // end shake-and-etch tag        
             
        parser.endDocument();

        return writer.toString();
	}
	
	/**
	 * Reads through an XML formatted string and stores all of the information
	 * within static members of the Saver. 
	 * 
	 * @param input an XML formatted string.
	 * @throws ParserConfigurationException Failure to create the document builder.
	 * @throws SAXException Failure to parse the input stream.
	 * @throws IOException Failure to read from the input stream.
	 */
	public void readXML(String input) throws ParserConfigurationException, SAXException, IOException {
		// Every read method below writes into static Saver fields; a tag missing from the input
		// leaves the earlier value of its field untouched.
		Document document = getDomElement(input);
		// Assumes the first child of the document is the root element; a comment or processing
		// instruction before the root would be picked instead.
		Node shakeAndEtch = document.getChildNodes().item(0);
		Node child;
				
		for(child = shakeAndEtch.getFirstChild(); child != null; 
				child = child.getNextSibling()) {
			// Meta tags			
			if(child.getNodeName() != null) {
				// Only meta and game-table are recognised; any other child of the root is ignored.
				if (child.getNodeName().equals("meta")) {
					readMeta(child);
				}
				// GameTable tags
				else if(child.getNodeName().equals("game-table")) {					
					readGameTable(child);
				}		
			}
		}
	}

	
	/**
	 * Stores meta data information into the Saver.
	 * Stored app version, save version, device specs.
	 * 
	 * @param node meta tag nested with app version, device, etc.
	 */
	private void readMeta(Node node) {
		Node metaChild;
		
		for(metaChild = node.getFirstChild(); metaChild != null; 
				metaChild = metaChild.getNextSibling()) {
			
			if(metaChild.getNodeName() != null) {
				if(metaChild.getNodeName().equals("app")) {
					// A missing attribute makes getNamedItem return null, so this throws
					// NullPointerException; a non-numeric value throws NumberFormatException. The
					// same holds for every attribute read below.
					Saver.sAppVersion = Integer.valueOf(metaChild.getAttributes().getNamedItem("version").getNodeValue());
				} 	else if(metaChild.getNodeName().equals("save")) {
					Saver.sSaveVersion = Integer.valueOf(metaChild.getAttributes().getNamedItem("version").getNodeValue());
				} else if(metaChild.getNodeName().equals("device")) {
					readDevice(metaChild);
				}
			}
		}
	}
	
	/**
	 * Stores information regarding the device into the Saver.  
	 * 
	 * @param node XML tag representing device specifications
	 */
	private void readDevice(Node node) {
		Node deviceChild;
		
		for(deviceChild = node.getFirstChild(); deviceChild != null; 
				deviceChild = deviceChild.getNextSibling()) {
			
			if(deviceChild.getNodeName() != null) {
				if(deviceChild.getNodeName().equals("manufacturer")) {
					Saver.sDeviceManufacturer = deviceChild.getAttributes().getNamedItem("name").getNodeValue();
				} 	else if(deviceChild.getNodeName().equals("model")) {
					Saver.sDeviceModel = deviceChild.getAttributes().getNamedItem("name").getNodeValue();
				} else if(deviceChild.getNodeName().equals("os")) {
					Saver.sDeviceOsVersion = Integer.valueOf(deviceChild.getAttributes().getNamedItem("version").getNodeValue());
				} else if(deviceChild.getNodeName().equals("display")) {
					Saver.sDeviceDisplayWidth = Integer.valueOf(deviceChild.getAttributes().getNamedItem("width").getNodeValue());
					Saver.sDeviceDisplayHeight = Integer.valueOf(deviceChild.getAttributes().getNamedItem("height").getNodeValue());
					Saver.sDeviceDisplayDensity = Float.valueOf(deviceChild.getAttributes().getNamedItem("density").getNodeValue());
				}
			}
		}
	}
	
	/**
	 * Reads all of the GameTable children. Stores data
	 * regarding the layout, glass, and cursor on the GameTable.
	 * 
	 * @param node XML tag containing children
	 */
	private void readGameTable(Node node) {	
		Node layoutChild;
		
		for(layoutChild = node.getFirstChild(); layoutChild != null; 
				layoutChild = layoutChild.getNextSibling()) {
			
			if(layoutChild.getNodeName() != null) {
				// The glass and layout tags both contain a dimensions child, which is why each is
				// read by its own method rather than by one flat lookup.
				if(layoutChild.getNodeName().equals("layout")) {					
					readLayout(layoutChild);
				} else if(layoutChild.getNodeName().equals("glass")) {
					readGlass(layoutChild);
				} else if(layoutChild.getNodeName().equals("cursor")) {
					readCursor(layoutChild);
				}
			}	
		}
	}
	
	/**
	 * Stores all of the layout data into the Saver.
	 * 
	 * @param layoutNode XML tag denoting the GameTable layout
	 */
	private void readLayout(Node layoutNode) {
		Node layoutChild;		
	
		for(layoutChild = layoutNode.getFirstChild(); layoutChild != null; layoutChild = layoutChild.getNextSibling()) {			
			if(layoutChild.getNodeName() != null) {				
				if(layoutChild.getNodeName().equals("dimensions")) {
					// Layout dimensions hold the display size at save time, matching the display
					// tag in meta.
					Saver.sLayoutWidth = Integer.valueOf(layoutChild.getAttributes().getNamedItem("width").getNodeValue());
					Saver.sLayoutHeight = Integer.valueOf(layoutChild.getAttributes().getNamedItem("height").getNodeValue());
					Saver.sLayoutZoom = Float.valueOf(layoutChild.getAttributes().getNamedItem("zoom").getNodeValue());
				}
			}
		}
	}
	
	/**
	 * Stores all of the Glass data into the Saver.
	 * 
	 * @param glassNode XML tag denoting the glass on the GameTable
	 */
	private void readGlass(Node glassNode) {
		Node glassChild;
		
		for(glassChild = glassNode.getFirstChild(); glassChild != null; glassChild = glassChild.getNextSibling()) {
			if(glassChild.getNodeName() != null) {
				if(glassChild.getNodeName().equals("color")) {				
					Saver.sGlassArgb = Integer.valueOf(glassChild.getAttributes().getNamedItem("argb").getNodeValue());				
				} else if(glassChild.getNodeName().equals("dimensions")) {
					Saver.sGlassWidth = Integer.valueOf(glassChild.getAttributes().getNamedItem("width").getNodeValue());
					Saver.sGlassHeight = Integer.valueOf(glassChild.getAttributes().getNamedItem("height").getNodeValue());
				} else if(glassChild.getNodeName().equals("position")) {
					Saver.sGlassLeft = Integer.valueOf(glassChild.getAttributes().getNamedItem("left").getNodeValue());
					Saver.sGlassTop = Integer.valueOf(glassChild.getAttributes().getNamedItem("top").getNodeValue());
					// Margin was taken from GameTable.glassMargin, not from the glass object
					// itself.
					Saver.sGlassMargin = Integer.valueOf(glassChild.getAttributes().getNamedItem("margin").getNodeValue());
				} else if(glassChild.getNodeName().equals("file")) {
					Saver.sGlassFileName = glassChild.getAttributes().getNamedItem("name").getNodeValue();
				}
			}
		}
	}
	
	/**
	 * Stores cursor data on the Glass into the Saver.
	 * 
	 * @param cursorNode XML tag denoting the cursor on the glass
	 */
	private void readCursor(Node cursorNode) {
		Node cursorChild;
                      
    	for (cursorChild = cursorNode.getFirstChild(); cursorChild != null; cursorChild = cursorChild.getNextSibling()) {
    		if(cursorChild.getNodeName() != null) {
	    		if (cursorChild.getNodeName().equals("position")) {    			
	    			Saver.sCursorX = Float.valueOf(cursorChild.getAttributes().getNamedItem("x").getNodeValue());
	    			Saver.sCursorY = Float.valueOf(cursorChild.getAttributes().getNamedItem("y").getNodeValue());
	    			// The width attribute carries Glass.needleRadius when saved.
	    			Saver.sCursorWidth = Float.valueOf(cursorChild.getAttributes().getNamedItem("width").getNodeValue());
	    		}
    		}
        }
	}
	
	/**
	 * Parses the xml using a built in class and returns the document
	 * containing all of the nodes.
	 * 
	 * @param xml XML formatted string 
	 * @return returns document containing all nodes
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private Document getDomElement(String xml) throws ParserConfigurationException, 
			SAXException, IOException {
		Document doc;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Save files carry no DTD, so refuse doctypes to keep external entities out
		try {
			// This feature name is specific to Xerces-style parsers; where it is not supported,
			// entity expansion is switched off instead.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Entity expansion is disabled only when the doctype feature could not be set, not in
			// addition to it.
			dbf.setExpandEntityReferences(false);
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource is = new InputSource();
		// A character stream is used so the already decoded string is parsed as is and the
		// declared UTF-8 encoding is not applied again.
		is.setCharacterStream(new StringReader(xml));
		doc = db.parse(is); 
		return doc;
	}
}
