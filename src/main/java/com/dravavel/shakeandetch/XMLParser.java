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
		// The whole document is built in memory and returned as a string rather than written to a
		// file.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
        // Indentation only affects layout; readXML skips the whitespace text nodes it creates
        // because they match no tag name.
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        serializer.setOutput(writer);		
		
        serializer.startDocument("UTF-8", true);
        
		// ShakeAndEtch tags
        serializer.startTag("", "shake-and-etch");
        
		// Metadata tags
        serializer.startTag("", "meta");		
		
		// App version tag
        serializer.startTag("", "app");
        // Throws NameNotFoundException if the package lookup fails, which propagates out of
        // buildXML before any output is returned.
        serializer.attribute("", "version", Integer.toString(activity.getApplicationContext().getPackageManager().
        		getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionCode));
        serializer.endTag("", "app");	
        
   	        // Save version tag
        serializer.startTag("", "save");
        serializer.attribute("", "version", saveVersion);
        serializer.endTag("", "save");  	        
                
   	    serializer.startTag("", "device");
   	    
        // Device manufacturer tag
        serializer.startTag("", "manufacturer");
        serializer.attribute("", "name", Build.MANUFACTURER);
        serializer.endTag("", "manufacturer");
       
        // Device model tag
        serializer.startTag("", "model");
        serializer.attribute("", "name", Build.MODEL);
        serializer.endTag("", "model");
        
        // Android OS version tag
        serializer.startTag("", "os");
        serializer.attribute("", "version", Integer.toString(Build.VERSION.SDK_INT));
        serializer.endTag("", "os");
 
        // Display resolution and density
        serializer.startTag("", "display");
        // The display tag and the layout dimensions tag both take GameTable.displayWidth and
        // displayHeight, so they always hold the same numbers in a fresh save.
        serializer.attribute("", "width", Integer.toString(GameTable.displayWidth));
        serializer.attribute("", "height", Integer.toString(GameTable.displayHeight));
        serializer.attribute("", "density", Float.toString(GameTable.displayDensity));
        serializer.endTag("", "display");
        
        serializer.endTag("", "device");
        
        serializer.endTag("", "meta");     

        // GameTable tags
        serializer.startTag("", "game-table");
               
		// GameTable layout tag
        serializer.startTag("", "layout");
        
		// Save the dimensions tag of the GameTable layout
        serializer.startTag("", "dimensions");
        serializer.attribute("", "width", Integer.toString(GameTable.displayWidth));
        serializer.attribute("", "height", Integer.toString(GameTable.displayHeight));
        serializer.attribute("", "zoom", Float.toString(GameTable.zoom));
        serializer.endTag("", "dimensions");
        
        serializer.endTag("", "layout");
		
		// Glass Tags
        serializer.startTag("", "glass");
               
		// Powder color tag
        serializer.startTag("", "color");
        // Written as a signed decimal int, so an opaque ARGB colour such as 0xFF000000 appears as
        // -16777216; readGlass parses it back with Integer.valueOf.
        serializer.attribute("", "argb", Integer.toString(Glass.powderColor));
        serializer.endTag("", "color");

		// Glass dimension tag
        serializer.startTag("", "dimensions");
        serializer.attribute("", "width", Integer.toString(GameTable.glass.getWidth()));
        serializer.attribute("", "height", Integer.toString(GameTable.glass.getHeight()));
        serializer.endTag("", "dimensions");
		
        // Glass position tag
        serializer.startTag("", "position");
        serializer.attribute("", "left", Integer.toString(GameTable.glass.getLeft()));
        serializer.attribute("", "top", Integer.toString(GameTable.glass.getTop()));
        serializer.attribute("", "margin", Integer.toString(GameTable.glassMargin));
        serializer.endTag("", "position");

        // Glass image file tag
        serializer.startTag("", "file");
        // The serializer rejects a null attribute value, so glassFileName must not be null here.
        serializer.attribute("", "name", glassFileName);
        serializer.endTag("", "file");

        serializer.endTag("", "glass");
        
        // Cursor Tags
        serializer.startTag("", "cursor");
        
        serializer.startTag("", "position");
        // Float.toString output is read back with Float.valueOf in readCursor, so the round trip
        // keeps the exact float value.
        serializer.attribute("", "x", Float.toString(Glass.needle.x));
        serializer.attribute("", "y", Float.toString(Glass.needle.y));
        serializer.attribute("", "width", Float.toString(Glass.needleRadius));
        serializer.endTag("", "position");

        serializer.endTag("", "cursor");// end cursor tag
              
        // Close tags on document.
        serializer.endTag("", "game-table"); // end game-table tag
        serializer.endTag("", "shake-and-etch"); // end shake-and-etch tag        
             
        serializer.endDocument();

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
		return db.parse(is);
	}
}
