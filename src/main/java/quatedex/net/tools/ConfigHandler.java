package quatedex.net.tools;

import quatedex.net.msg.XmlPara;
import quatedex.net.msg.XmlParaSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * 	ConfigHandler 
 * 
 *  Reads, queries and rewrites the key=value contents of a config file
 */
public class ConfigHandler {
	/**
	 * Keys are stored upper-cased, so lookups ignore case; a later line with the same key
	 * overwrites an earlier one.
	 */
	private Hashtable myTable = new Hashtable();
	private XmlParaSet myPset;
	private String myFile;
	
    /**
     * Constructor
     * 
     * @param path	: file directory
     * @param name 	: file name
     */
	public ConfigHandler(String path, String name) {
		this(path+"/"+name);
	}

    /**
     * Constructor - 
     * @param name : 파일의 절대 경로
     */
	public ConfigHandler(String name) {
		myFile = name;
		reload();
	}

	/**
	 * 	Config contents from array of string (read-only, no file)
	 * @param lines
	 */
	public ConfigHandler(String[] lines) {
		// myFile stays null, which setValue checks to refuse writes; myPset also stays null here.
		myTable.clear();
		for(int i=0; i<lines.length; i++) {
			parse(lines[i]);
		}
	}
		
	/**
	 * 	Re-reads the config file into the table and the XmlParaSet
	 */
	public synchronized void reload() {
        // A new set is made on every reload; a read error leaves the table and set holding only
        // the lines read before it, and the file is still closed.
        myPset = new XmlParaSet(myFile);
		myTable.clear();
		try (BufferedReader bufferedReader = new BufferedReader(new FileReader(myFile))) {
			String aString;
			while ((aString = bufferedReader.readLine()) != null) {
				XmlPara para = parse(aString);
                if(para != null) myPset.addPara(para);
			}
		} catch(Exception e) {
			Logger.error(e);
		}
	}

    /**
     * 	Splits a key=value line, stores it in the table and returns it as an XmlPara.
     * 	Comment lines and lines without a key return null.
     */
	private XmlPara parse(String aString) {
		// indexOf <= 0 also rejects lines starting with '=', which would have an empty key. Lines
		// are not trimmed here, so an indented '#' is not treated as a comment.
		if(aString.startsWith("#") || aString.indexOf('=') <= 0) {
			return null;
		} else {
			StringTokenizer stringTokenizer = new StringTokenizer(aString, "=");
			String key = stringTokenizer.nextToken().trim();
			// Only the text up to a second '=' is kept, so "a=b=c" gives "b". A line with nothing
			// after '=' gives an empty value.
			String value = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken().trim() : "";
			myTable.put(key.toUpperCase(), value);
            XmlPara para = new XmlPara(key);
            para.setValue(value);
			return para;
		}
	}

	/**
	 * 	Get XmlParaSet
	 */
    public synchronized XmlParaSet getXmlParaSet() {
        return myPset;
    }

	
	
	/**
	 * 	Check value exist
	 */
	public boolean hasValue(String key) {
		// Throws on a null key, unlike getValue.
		if(myTable.containsKey(key.toUpperCase()))	return true;
		else 										return false;
	}
	
	/**
	 * 	Get the value of a key (case-insensitive)
	 * @param key
	 * @return value
	 */
	public String getValue(String key) {
		if(key==null) {
			Logger.trace("ConfigHandler.getValue: null key");
			return null;
		}
		if(myTable.containsKey(key.toUpperCase()))
				return (String)(myTable.get(key.toUpperCase()));
		else {
			Logger.trace("ConfigHandler.getValue: Invalid key=" + key);
			return null;
		}
	}

	/**
	 * 	Get the value of a key as int
	 * @param key
	 * @return value
	 */
	public int getIntValue(String key) {
		// The cast keeps only the low 32 bits of larger values.
		return (int)getLongValue(key);
	}

	/**
	 * 	Get the value of a key as long
	 * @param key
	 * @return value
	 */
	public long getLongValue(String key) {
		if(key==null) {
			Logger.trace("ConfigHandler.getValue: null key");
			return 0;
		}
		String value = getValue(key.toUpperCase());
		if(value==null) return 0L;
		// A non-numeric value throws NumberFormatException to the caller; a missing key gives 0.
		return Long.parseLong(value);
	}
	
	/**
	 * 	Get value, using key integer
	 * @param key
	 * @return value
	 */
	public String getValue(int key) {
		return getValue(Integer.toString(key));
	}
	
	/**
	 * 	Get value, using key integer
	 * @param key
	 * @return value in integer type
	 */
	public int getIntValue(int key) {
		return getIntValue(Integer.toString(key));
	}

	/**
	 * 	Get value, using key integer
	 * @param key
	 * @return value in long type
	 */
	public long getLongValue(int key) {
		return getLongValue(Integer.toString(key));
	}
	
	
	/**
	 * 	Rewrite the value of a key in the file and reload
	 * @param key
	 * @param value
	 */
	public synchronized boolean setValue(String key, String value) {
		if(myFile==null) {
			Logger.print(this, "Read-only CFG cannot be updated");
			return false;
		}
		boolean upd = false;
		String tmp = myFile + ".tmp";
		try {
			PrintStream stream = new PrintStream(new FileOutputStream(tmp));
			BufferedReader reader = new BufferedReader(new FileReader(myFile));
			String aString;
			while ((aString = reader.readLine()) != null) {
				// Every line is written back trimmed, so indentation in the file is lost.
				aString = aString.trim();
				if(aString.startsWith("#") || aString.indexOf('=') <= 0) {
					stream.println(aString);
				} else {
					StringTokenizer stringTokenizer = new StringTokenizer(aString, "=");
					String k = stringTokenizer.nextToken().trim();
					if(k.equalsIgnoreCase(key))	{
						// Every line whose key matches is rewritten as key, tab, "= ", value,
						// keeping the key's casing from the file.
						stream.println(k + "\t= " + value);
						upd = true;
					} else stream.println(aString);
				}
			}
			reader.close();
			stream.close();
			File fromFile = new File(tmp);
			File	toFile = new File(myFile);
			// The temp file replaces the original in one step, so a failed move throws and leaves
			// the original in place.
			Files.move(fromFile.toPath(), toFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			reload(); // file updated then to re-load
			// False when no line held the key: the key is not appended, though the file is
			// still rewritten and reloaded.
			return upd;
		} catch(Exception e) {
			Logger.error(e);
			return false;
		}
	}
	
	/**
	 * 	Rewrite key and value to file
	 * @param key
	 * @param value	: key에 정수값을 준다
	 */
	public synchronized boolean setValue(String key, int value) {
		return setValue(key, Integer.toString(value));
	}

	/**
	 * 	Rewrite key and value to file
	 * @param key
	 * @param value	: key에 156412L <- 이런식으로 값을 주어도 된다
	 */
	public synchronized boolean setValue(String key, long value) {
		return setValue(key, Long.toString(value));
	}
	
}
